/*
 * An immutable record of one printer's id, name, type code, address and status.
 */
package com.pelbemex.print

data class DiscoveredPrinter(
    val deviceId: String,
    val deviceName: String,
    val printerType: Int,
    val printerAddress: String,
    val status: String,
)
