/*
 * Shared printer type codes, the default raw TCP print port and the Bluetooth serial-port UUID.
 */
package com.pelbemex.print

import java.util.UUID

object PrintConstants {
    const val TYPE_DEFAULT = 1
    const val TYPE_USB = 2
    const val TYPE_WIFI = 3
    const val TYPE_BLUETOOTH = 4
    const val DEFAULT_PORT = 9100
    val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
}
