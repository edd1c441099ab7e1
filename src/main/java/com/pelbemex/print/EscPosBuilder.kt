/*
 * Builds an ESC/POS byte payload through chainable calls that each append to one in-memory buffer,
 * so the call order is the order the printer executes them. Alignment, bold and size commands
 * affect the text appended after them until they are changed again. toByteArray returns everything
 * accumulated so far.
 */
package com.pelbemex.print

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

class EscPosBuilder {

    private val buffer = ByteArrayOutputStream()
    /**
     * ISO-8859-1 encodes each character as one byte, and characters outside that set are written
     * as '?'.
     */
    private val charset: Charset = Charset.forName("ISO-8859-1")

    fun initialize(): EscPosBuilder {
        buffer.write(byteArrayOf(0x1B, 0x40))
        return this
    }

    fun alignLeft(): EscPosBuilder {
        buffer.write(byteArrayOf(0x1B, 0x61, 0))
        return this
    }

    fun alignCenter(): EscPosBuilder {
        buffer.write(byteArrayOf(0x1B, 0x61, 1))
        return this
    }

    fun alignRight(): EscPosBuilder {
        buffer.write(byteArrayOf(0x1B, 0x61, 2))
        return this
    }

    fun bold(on: Boolean): EscPosBuilder {
        buffer.write(byteArrayOf(0x1B, 0x45, if (on) 1 else 0))
        return this
    }

    fun doubleHeight(on: Boolean): EscPosBuilder {
        buffer.write(byteArrayOf(0x1D, 0x21, if (on) 1 else 0))
        return this
    }

    fun text(value: String): EscPosBuilder {
        buffer.write(value.toByteArray(charset))
        return this
    }

    /**
     * With no argument this writes only CRLF, which gives a blank line.
     */
    fun line(value: String = ""): EscPosBuilder {
        text(value)
        buffer.write("\r\n".toByteArray(charset))
        return this
    }

    fun feed(lines: Int = 2): EscPosBuilder {
        repeat(lines) {
            buffer.write("\r\n".toByteArray(charset))
        }
        return this
    }

    fun cut(): EscPosBuilder {
        buffer.write(byteArrayOf(0x1D, 0x56, 0))
        return this
    }

    fun toByteArray(): ByteArray = buffer.toByteArray()
}

/**
 * Fixes a string to exactly width characters for columns: "Coffee".padString(4, false) gives
 * "Coff" and "12".padString(5, true) gives "   12". A negative width makes substring throw.
 */
fun String.padString(width: Int, padLeft: Boolean): String {
    if (length >= width) {
        return substring(0, width)
    }
    val padding = " ".repeat(width - length)
    return if (padLeft) padding + this else this + padding
}
