/*
 * Sends a finished byte payload to an already paired Bluetooth printer over an RFCOMM socket and
 * reports the outcome as a boolean instead of throwing.
 */
package com.pelbemex.print

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothSocket
import android.util.Log

class BluetoothPrintTransport(private val address: String) : PrintTransport {

    @SuppressLint("MissingPermission")
    override fun send(data: ByteArray): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter() ?: return false
        // Only bonded devices are searched, so an unpaired or mismatched address returns false
        // without trying to connect.
        val device = adapter.bondedDevices.firstOrNull { it.address == address } ?: return false
        var socket: BluetoothSocket? = null
        return try {
            socket = device.createRfcommSocketToServiceRecord(PrintConstants.SPP_UUID)
            // Device discovery is cancelled before connecting because an active scan slows or
            // disrupts RFCOMM connections.
            adapter.cancelDiscovery()
            socket.connect()
            socket.outputStream.use { stream ->
                stream.write(data)
                stream.flush()
            }
            true
        } catch (ex: Exception) {
            Log.e("BluetoothPrintTransport", "Failed to print over Bluetooth", ex)
            false
        } finally {
            // Closes the socket after both success and failure, and ignores errors while closing
            // so they cannot change the returned result.
            try {
                socket?.close()
            } catch (ignored: Exception) {
            }
        }
    }
}
