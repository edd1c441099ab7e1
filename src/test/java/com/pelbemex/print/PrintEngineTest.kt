package com.pelbemex.print

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.database.sqlite.SQLiteDatabase
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbDeviceConnection
import android.hardware.usb.UsbEndpoint
import android.hardware.usb.IUsbSerialReader
import android.hardware.usb.UsbInterface
import android.hardware.usb.UsbManager
import com.pelbemex.NetworkPrinter
import com.pelbemex.sql
import com.pelbemex.writeSale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowUsbDeviceConnection
import java.io.ByteArrayOutputStream
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit

/** Robolectric's USB connection, keeping every bulk transfer that it is handed. */
@Implements(UsbDeviceConnection::class)
class RecordingUsbDeviceConnection : ShadowUsbDeviceConnection() {
    /**
     * Every byte is reported as sent, so the print code sees a complete transfer.
     */
    @Implementation
    override fun bulkTransfer(endpoint: UsbEndpoint, buffer: ByteArray, offset: Int, length: Int, timeout: Int): Int {
        sent.write(buffer, offset, length)
        return length
    }

    companion object {
        /**
         * This buffer is shared by all instances and tests; setUp resets it so each test sees only
         * its own transfers.
         */
        val sent = ByteArrayOutputStream()
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingUsbDeviceConnection::class])
class PrintEngineTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Bill rows are 48 columns wide: a 37-wide label, then an 11-wide right-aligned amount.
     */
    private val billRow = "Total Items : 2".padEnd(37) + "150.00".padStart(11)

    @Before
    fun setUp() {
        // Tests that print over the network first point printerport at a live socket (see
        // printed).
        writeSale(app, 9100)
        RecordingUsbDeviceConnection.sent.reset()
        // Bluetooth discovery and printing need these runtime permissions on newer Android
        // versions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    }

    /** Prints T1/V1 on a network printer reached through the printer details, and returns what reached it. */
    private fun printed(isKot: Boolean = false): String = NetworkPrinter().use { printer ->
        sql(app, "UPDATE tblprintdetails SET printerport = ?", printer.port.toString())
        assertTrue(PrintEngine.printBill(app, "T1", "V1", isKot))
        printer.received()
    }

    private fun usbPrinter(): UsbDevice {
        // Endpoint 0x01 is bulk OUT: bit 7 clear means host-to-device.
        val endpoint = UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)
        val printerInterface = UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2).apply { setEndpoints(arrayOf(endpoint)) }
        val config = UsbConfiguration(1, "default", 0, 50).apply { setInterfaces(arrayOf(printerInterface)) }
        val device = UsbDevice.Builder("/dev/bus/usb/001/002", 0x0FE6, 0x811E, 7, 1, 2, "Rugtek", "Printer", "1.0", arrayOf(config), "SN1", false, false, false, false, false)
            .build(IUsbSerialReader.Default())
        // true grants the app permission up front; a test revokes it later.
        shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
        return device
    }

    private fun bondedPrinter(address: String) = ShadowBluetoothDevice.newInstance(address).also {
        shadowOf(it).setName("BT Printer")
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(setOf(it))
    }

    @Test
    fun printsTheBillOverWifi() {
        NetworkPrinter().use { printer ->
            sql(app, "UPDATE tblprintdetails SET printerip = '', printerport = ?", printer.port.toString())
            // printerip is blanked, so the address has to come from the saved WiFi settings.
            assertTrue(PrintDatabase.savePrintSettings(app, 3, "WiFi", "127.0.0.1"))
            assertTrue(PrintEngine.printBill(app, "T1", "V1", false))

            val bill = printer.received()
            // The bill starts with ESC @ (initialise) and ends with GS V 0 (full cut).
            assertTrue(bill.startsWith("\u001B@"))
            listOf("Pelbemex Cafe", "Branch : Main Branch", "Bill No. : V1", "Masala Dosa", "Filter Coffee", billRow, "Thank you")
                .forEach { assertTrue(it, bill.contains(it)) }
            assertTrue(bill.endsWith("\u001DV\u0000"))
        }
    }

    @Test
    fun printsAKotSlipOfTheKitchenItems() {
        val kot = printed(isKot = true)
        // GS ! 1 doubles the height of the KOT heading.
        assertTrue(kot.contains("\u001D!\u0001KOT"))
        assertTrue(kot.contains("Masala Dosa"))
        // A KOT slip holds only kitchen items, with no header, rates, totals or footer.
        listOf("Filter Coffee", "Pelbemex Cafe", "57.14", "Sub Total", "Total Items", "Thank you").forEach { assertFalse(it, kot.contains(it)) }
    }

    @Test
    fun printsTheSameBillOverUsbBluetoothAndTheDefaultPrinter() {
        val bill = printed()

        val usb = usbPrinter()
        assertTrue(PrintDatabase.savePrintSettings(app, 2, "USB", usb.deviceName))
        assertTrue(PrintEngine.printBill(app, "T1", "V1", false))
        // USB must send exactly the bytes the network printer received.
        assertEquals(bill, RecordingUsbDeviceConnection.sent.toString(Charsets.ISO_8859_1.name()))
        // Without the USB permission the bill is not sent.
        shadowOf(app.getSystemService(UsbManager::class.java)).revokePermission(usb, app.packageName)
        assertFalse(PrintEngine.printBill(app, "T1", "V1", false))

        val device = bondedPrinter("00:11:22:33:44:55")
        // Reading runs on another thread, because readBytes waits for the stream to end.
        val sink = shadowOf(device.createRfcommSocketToServiceRecord(PrintConstants.SPP_UUID)).outputStreamSink
        val received = CompletableFuture.supplyAsync { sink.readBytes() }
        assertTrue(PrintDatabase.savePrintSettings(app, 4, "Bluetooth", device.address))
        assertTrue(PrintEngine.printBill(app, "T1", "V1", false))
        assertEquals(bill, String(received.get(10, TimeUnit.SECONDS), Charsets.ISO_8859_1))
    }

    @Test
    fun reconnectPingsTheConfiguredAddress() {
        NetworkPrinter().use { printer ->
            sql(app, "UPDATE tblprintdetails SET printerip = '127.0.0.2', printerport = ?", printer.port.toString())
            PrintDatabase.savePrintSettings(app, 3, "WiFi", "127.0.0.1")
            assertTrue(PrintEngine.reconnect(app))
            assertTrue(printer.received().contains("Printer Connected"))
        }
    }

    @Test
    fun discoversPrintersOfEachType() {
        ShadowBuild.setModel("Z100")
        PrintDatabase.savePrintSettings(app, 3, "WiFi", "127.0.0.3")
        val usb = usbPrinter()
        bondedPrinter("00:11:22:33:44:55")

        // Type codes are 1 built-in, 2 USB, 3 WiFi and 4 Bluetooth, the same as in
        // savePrintSettings; an unknown type gives an empty list.
        assertEquals(listOf(DiscoveredPrinter("default-z100", "Built-in Printer (Z100)", 1, "Z100", "Available")), PrinterDiscovery.discover(app, 1))
        assertEquals(listOf(DiscoveredPrinter("usb-${usb.deviceName}", "Rugtek USB Printer", 2, usb.deviceName, "Detected")), PrinterDiscovery.discover(app, 2))
        assertEquals(listOf(DiscoveredPrinter("wifi-127.0.0.3", "Network Printer", 3, "127.0.0.3", "Configured")), PrinterDiscovery.discover(app, 3))
        assertEquals(
            listOf(DiscoveredPrinter("bt-00:11:22:33:44:55", "BT Printer", 4, "00:11:22:33:44:55", "Paired")),
            PrinterDiscovery.discover(app, 4),
        )
        assertEquals(emptyList<DiscoveredPrinter>(), PrinterDiscovery.discover(app, 9))
    }

    @Test
    fun savingPrintSettingsSoftDeletesTheOlderRow() {
        assertTrue(PrintDatabase.savePrintSettings(app, 3, "WiFi", "127.0.0.3"))
        assertTrue(PrintDatabase.savePrintSettings(app, 4, "Bluetooth", "00:11:22:33:44:55"))

        // Each save marks older rows deleteflag 1, and only the newest row, with deleteflag 0, is
        // returned as active.
        assertEquals(PrintSettingsRow(4, "Bluetooth", "00:11:22:33:44:55"), PrintDatabase.getActivePrintSettings(app))
        SQLiteDatabase.openDatabase(app.getDatabasePath("dbMPOS.db").path, null, SQLiteDatabase.OPEN_READONLY).use { db ->
            db.rawQuery("SELECT print_ip_address, deleteflag FROM tblprintsettings ORDER BY id", null).use { c ->
                val rows = generateSequence { if (c.moveToNext()) c.getString(0) to c.getInt(1) else null }.toList()
                assertEquals(listOf("127.0.0.3" to 1, "00:11:22:33:44:55" to 0), rows)
            }
        }
    }

    @Test
    fun printsNothingWithoutASaleOrItems() {
        // There is no sale T9/V9.
        assertFalse(PrintEngine.printBill(app, "T9", "V9", false))
        // Only '1' counts as kitchen-enabled, so after this a KOT has no items.
        sql(app, "UPDATE tblbranchitemmapping SET kot_enabled = 'no'")
        assertFalse(PrintEngine.printBill(app, "T1", "V1", true))
        sql(app, "DELETE FROM tblsalesitemdetails")
        assertFalse(PrintEngine.printBill(app, "T1", "V1", false))
    }

    @Test
    fun itemRowsFollowTheBranchTaxType() {
        // An inclusive branch prints basicrate and basicamount (57.14, 114.29); an exclusive
        // branch prints price and amount (60.00, 120.00).
        assertTrue(printed().contains("     2   57.14  114.29"))
        sql(app, "UPDATE tblbranchmaster SET taxtype = 'exclusive'")
        assertTrue(printed().contains("     2   60.00  120.00"))
    }

    @Test
    fun taxLinesFollowTheBranchCurrency() {
        val base = printed()
        // In base currency the 5% rate splits into 2.50% CGST and 2.50% SGST; otherwise one line
        // uses taxname at the full rate.
        assertTrue(base.contains("CGST @2.50%".padEnd(37) + "3.57".padStart(11)))
        assertTrue(base.contains("SGST @2.50%".padEnd(37) + "3.57".padStart(11)))

        sql(app, "UPDATE tblbranchmaster SET is_base_currency = '0'")
        val foreign = printed()
        assertTrue(foreign.contains("VAT @5.0%".padEnd(37) + "7.14".padStart(11)))
        assertFalse(foreign.contains("CGST"))
    }

    @Test
    fun paymentModeComesFromTheAmountsThenTheCode() {
        // Each non-zero amount adds its mode in turn: cash, credit, then the online order name.
        sql(app, "UPDATE tblsales SET creditcustomeramount = 20, onlineorderamount = 30, onlineorders = 'Swiggy'")
        assertTrue(printed().contains("Mode of Payment : Cash,Credit,Swiggy\r\n"))

        // With every amount zero, the mode comes from modeofpayment: 3 gives UPI, and an unknown
        // code such as 7 gives Sales.
        sql(app, "UPDATE tblsales SET cashamount = 0, creditcustomeramount = 0, onlineorderamount = 0, modeofpayment = 3")
        assertTrue(printed().contains("Mode of Payment : UPI\r\n"))
        sql(app, "UPDATE tblsales SET modeofpayment = 7")
        assertTrue(printed().contains("Mode of Payment : Sales\r\n"))
    }

    @Test
    fun aBlankAddressPrintsNothing() {
        // A blank or whitespace address makes printBill, and reconnect, return false.
        PrintDatabase.savePrintSettings(app, 2, "USB", " ")
        assertFalse(PrintEngine.printBill(app, "T1", "V1", false))
        PrintDatabase.savePrintSettings(app, 4, "Bluetooth", "")
        assertFalse(PrintEngine.printBill(app, "T1", "V1", false))
        sql(app, "UPDATE tblprintdetails SET printerip = ''")
        PrintDatabase.savePrintSettings(app, 3, "WiFi", "")
        assertFalse(PrintEngine.printBill(app, "T1", "V1", false))
        assertFalse(PrintEngine.reconnect(app))
    }
}
