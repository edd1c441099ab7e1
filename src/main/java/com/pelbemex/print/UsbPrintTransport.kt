/*
 * Writes a raw byte payload, as a PrintTransport, to the USB device whose system name matches.
 * send finds the device, checks permission and opens a fresh connection on each call.
 * writeToUsbDevice then streams the bytes in chunks through the first printer-class or
 * vendor-specific interface that can be claimed and has a bulk OUT endpoint.
 */
package com.pelbemex.print

import android.content.Context
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager

class UsbPrintTransport(
    private val context: Context,
    private val deviceName: String
) : PrintTransport {

    override fun send(data: ByteArray): Boolean {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
        // Returns false when the device is not attached or not permitted; no permission request is
        // made here.
        val device = usbManager.deviceList.values.firstOrNull { it.deviceName == deviceName } ?: return false
        if (!usbManager.hasPermission(device)) return false

        val connection = usbManager.openDevice(device) ?: return false
        // The finally block closes the connection even if the write throws.
        return try {
            writeToUsbDevice(connection, device, data)
        } finally {
            connection.close()
        }
    }

    private fun writeToUsbDevice(connection: UsbDeviceConnection, device: UsbDevice, data: ByteArray): Boolean {
        for (i in 0 until device.interfaceCount) {
            val iface = device.getInterface(i)
            if (iface.interfaceClass != UsbConstants.USB_CLASS_PRINTER && iface.interfaceClass != UsbConstants.USB_CLASS_VENDOR_SPEC) continue

            // Force-claiming detaches any bound kernel driver; an interface that cannot be claimed
            // is skipped.
            if (!connection.claimInterface(iface, true)) continue

            val endpoint = findBulkOutEndpoint(iface) ?: continue
            // Chunk size is the endpoint's max packet size, but never below 64: 3000 bytes on a
            // 64-byte endpoint take 47 transfers.
            val maxPacket = endpoint.maxPacketSize.coerceAtLeast(64)
            var offset = 0
            while (offset < data.size) {
                val count = minOf(maxPacket, data.size - offset)
                // Each chunk has a five-second timeout, and a zero or negative result aborts the
                // whole send.
                val sent = connection.bulkTransfer(endpoint, data, offset, count, 5000)
                if (sent <= 0) {
                    connection.releaseInterface(iface)
                    return false
                }
                // Advancing by the bytes actually sent lets a short write resume from that point.
                offset += sent
            }
            connection.releaseInterface(iface)
            return true
        }
        return false
    }

    private fun findBulkOutEndpoint(usbInterface: UsbInterface): UsbEndpoint? {
        for (i in 0 until usbInterface.endpointCount) {
            val ep = usbInterface.getEndpoint(i)
            if (ep.type == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.direction == UsbConstants.USB_DIR_OUT) {
                return ep
            }
        }
        return null
    }
}
