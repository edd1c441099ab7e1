/*
 * Writes a print job's raw bytes over one new TCP connection per call, returning false instead of
 * throwing when anything fails.
 */
package com.pelbemex.print

import android.util.Log
import java.net.InetSocketAddress
import java.net.Socket

/**
 * Sends raw bytes directly to a printer over TCP.
 */
class WifiPrintTransport(
    private val ip: String,
    private val port: Int
) : PrintTransport {
    override fun send(data: ByteArray): Boolean {
        return try {
            // Connecting waits at most 8,000 ms, and use closes the socket even if connecting or
            // writing throws.
            Socket().use { socket ->
                socket.connect(InetSocketAddress(ip, port), 8_000)
                socket.getOutputStream().use { out ->
                    out.write(data)
                    out.flush()
                }
            }
            true
        } catch (e: Exception) {
            Log.e("WifiPrintTransport", "Failed to print over WiFi", e)
            false
        }
    }
}
