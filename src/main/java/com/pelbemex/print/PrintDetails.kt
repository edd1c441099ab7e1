/*
 * Holds the printer address, port and receipt header and footer text.
 */
package com.pelbemex.print

data class PrintDetails(
    val printerIp: String,
    val printerPort: String,
    val headerText: String,
    val footerText: String
)
