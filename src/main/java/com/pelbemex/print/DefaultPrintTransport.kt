/*
 * Turns optional PrintDetails into a network target and delegates sending to WifiPrintTransport.
 */
package com.pelbemex.print

import android.content.Context

class DefaultPrintTransport(
    private val context: Context,
    private val details: PrintDetails?,
) : PrintTransport {

    override fun send(data: ByteArray): Boolean {
        val printDetails = details ?: return false
        val ip = printDetails.printerIp.takeIf { it.isNotBlank() } ?: return false
        // An empty or non-numeric port, such as "abc", falls back to 9100.
        val port = printDetails.printerPort.toIntOrNull() ?: PrintConstants.DEFAULT_PORT
        return WifiPrintTransport(ip, port).send(data)
    }
}
