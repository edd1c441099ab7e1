/*
 * The printer connection contract; PrintEngine passes each send result straight back to its
 * callers.
 */
package com.pelbemex.print

interface PrintTransport {
    fun send(data: ByteArray): Boolean
}
