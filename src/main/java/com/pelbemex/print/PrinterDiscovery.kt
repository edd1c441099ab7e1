/*
 * Lists candidate printers for one printer type. discover dispatches on the type, and each helper
 * returns DiscoveredPrinter entries whose printerAddress is the kind of value PrintEngine reads
 * from printIpAddress to build the matching transport: a USB device name, a Bluetooth hardware
 * address or a network IP. Only the USB and Bluetooth helpers query the system. The Wi-Fi helper
 * echoes the address that is already configured, and the default helper describes the device
 * itself. Unknown types produce an empty list.
 */
package com.pelbemex.print

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build

object PrinterDiscovery {

    fun discover(context: Context, printerType: Int): List<DiscoveredPrinter> {
        return when (printerType) {
            PrintConstants.TYPE_DEFAULT -> discoverDefault()
            PrintConstants.TYPE_USB -> discoverUsb(context)
            PrintConstants.TYPE_WIFI -> discoverWifi(context)
            PrintConstants.TYPE_BLUETOOTH -> discoverBluetooth()
            else -> emptyList()
        }
    }

    private fun discoverDefault(): List<DiscoveredPrinter> {
        // The model name supplies the label and the address, and its lowercase form makes the id,
        // so model "X1" gives id "default-x1".
        val label = Build.MODEL ?: "Android Device"
        return listOf(
            DiscoveredPrinter(
                deviceId = "default-${label.lowercase()}",
                deviceName = "Built-in Printer ($label)",
                printerType = PrintConstants.TYPE_DEFAULT,
                printerAddress = label,
                status = "Available",
            ),
        )
    }

    private fun discoverWifi(context: Context): List<DiscoveredPrinter> {
        val setting = PrintDatabase.getActivePrintSettings(context)
        val details = PrintDatabase.getPrintDetails(context)
        // Uses the same address priority as PrintEngine.reconnect and does no network scan; it
        // returns nothing when neither address is set.
        val ip = setting?.printIpAddress?.takeIf { it.isNotBlank() }
            ?: details?.printerIp?.takeIf { it.isNotBlank() }
            ?: return emptyList()

        return listOf(
            DiscoveredPrinter(
                deviceId = "wifi-$ip",
                deviceName = "Network Printer",
                printerType = PrintConstants.TYPE_WIFI,
                printerAddress = ip,
                status = "Configured",
            ),
        )
    }

    private fun discoverUsb(context: Context): List<DiscoveredPrinter> {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // Every attached USB device is listed without filtering for printers; its system device
        // name serves as the address.
        return usbManager.deviceList.values.map { device ->
            DiscoveredPrinter(
                deviceId = "usb-${device.deviceName}",
                deviceName = usbLabel(device),
                printerType = PrintConstants.TYPE_USB,
                printerAddress = device.deviceName,
                status = "Detected",
            )
        }
    }

    private fun discoverBluetooth(): List<DiscoveredPrinter> {
        // A missing adapter gives an empty list, and only devices already bonded are returned,
        // without a scan; a device with no name is shown by its address.
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return emptyList()
        return adapter.bondedDevices.map { device ->
            DiscoveredPrinter(
                deviceId = "bt-${device.address}",
                deviceName = device.name ?: device.address,
                printerType = PrintConstants.TYPE_BLUETOOTH,
                printerAddress = device.address,
                status = "Paired",
            )
        }
    }

    /**
     * Known vendor or product IDs map to fixed labels; any other device is labelled with its
     * device name.
     */
    private fun usbLabel(device: UsbDevice): String {
        return when {
            device.vendorId == 0x0FE6 -> "Rugtek USB Printer"
            device.vendorId == 0x0483 || device.productId == 0x5743 -> "NGX USB Printer"
            else -> "USB Printer (${device.deviceName})"
        }
    }
}
