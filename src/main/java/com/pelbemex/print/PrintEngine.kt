/*
 * Turns a stored sale into printer bytes and sends them to whichever printer the active settings
 * select. printBill loads the sale header, branch and items from PrintDatabase, has ReceiptBuilder
 * lay them out, then hands the bytes to sendWithConfiguredTransport, which reads the settings
 * again to pick a transport. reconnect skips the sale data and pushes a short test page straight
 * to a network address. Every path returns false when data or an address is missing, and otherwise
 * returns the transport's own send result.
 */
package com.pelbemex.print

import android.content.Context

object PrintEngine {

    fun printBill(
        context: Context,
        transactionNo: String,
        voucherNo: String,
        isKot: Boolean,
    ): Boolean {
        val header = PrintDatabase.getSalesHeader(context, transactionNo, voucherNo) ?: return false
        val branch = PrintDatabase.getBranchContext(context, header.branchCode)
        val items = PrintDatabase.getSalesItems(context, transactionNo, voucherNo, isKot)
        // An empty item list returns false before any layout or printer connection happens; isKot
        // is also passed to the item query.
        if (items.isEmpty()) return false

        val printDetails = PrintDatabase.getPrintDetails(context)
        val payload = ReceiptBuilder.buildBillReceipt(header, items, branch, printDetails, isKot)

        return sendWithConfiguredTransport(context, payload)
    }

    fun reconnect(context: Context): Boolean {
        val printSetting = PrintDatabase.getActivePrintSettings(context)
        val printDetails = PrintDatabase.getPrintDetails(context)
        // Address priority: a non-blank address in the active settings wins, then the printer IP
        // from print details; if both are blank or missing there is nothing to reach.
        val ip = printSetting?.printIpAddress?.takeIf { it.isNotBlank() }
            ?: printDetails?.printerIp?.takeIf { it.isNotBlank() }
            ?: return false
        val port = printDetails?.printerPort?.toIntOrNull() ?: PrintConstants.DEFAULT_PORT

        val ping = EscPosBuilder()
            .initialize()
            .alignCenter()
            .line("Printer Connected")
            .feed(2)
            .toByteArray()

        // The network transport is used here whatever printer type is configured.
        return WifiPrintTransport(ip, port).send(ping)
    }

    // Printer types: 2 = USB, 3 = Wi-Fi, 4 = Bluetooth, anything else = built-in printer.
    private fun sendWithConfiguredTransport(context: Context, payload: ByteArray): Boolean {
        val printSetting = PrintDatabase.getActivePrintSettings(context)
        val printDetails = PrintDatabase.getPrintDetails(context)
        val printerType = printSetting?.printerType ?: PrintConstants.TYPE_DEFAULT
        val printerAddress = printSetting?.printIpAddress?.trim().orEmpty()
        // A missing or non-numeric port string such as "abc" falls back to the default port.
        val port = printDetails?.printerPort?.toIntOrNull() ?: PrintConstants.DEFAULT_PORT

        return when (printerType) {
            PrintConstants.TYPE_USB -> {
                if (printerAddress.isBlank()) return false
                UsbPrintTransport(context, printerAddress).send(payload)
            }

            PrintConstants.TYPE_WIFI -> {
                // Only Wi-Fi falls back to the print-details IP; the USB and Bluetooth branches
                // need the settings address.
                val host = printerAddress.ifBlank { printDetails?.printerIp.orEmpty() }
                if (host.isBlank()) return false
                WifiPrintTransport(host, port).send(payload)
            }

            PrintConstants.TYPE_BLUETOOTH -> {
                if (printerAddress.isBlank()) return false
                BluetoothPrintTransport(printerAddress).send(payload)
            }

            else -> {
                DefaultPrintTransport(context, printDetails).send(payload)
            }
        }
    }
}
