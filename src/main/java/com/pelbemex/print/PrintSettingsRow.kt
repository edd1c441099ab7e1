/*
 * A printer setting row; PrintEngine also reads printIpAddress as USB and Bluetooth addresses.
 */
package com.pelbemex.print

data class PrintSettingsRow(
    val printerType: Int,
    val printerTypeName: String,
    val printIpAddress: String,
)
