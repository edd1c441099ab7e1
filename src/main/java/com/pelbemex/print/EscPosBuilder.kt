package com.pelbemex.print

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

class EscPosBuilder {

    private val buffer = ByteArrayOutputStream()
    private val charset: Charset = Charset.forName("ISO-8859-1")

    fun initialize(): EscPosBuilder {
        buffer.write(byteArrayOf())
        return this
    }

    fun alignLeft(): EscPosBuilder {
        buffer.write(byteArrayOf())
        return this
    }

    fun alignCenter(): EscPosBuilder {
        buffer.write(byteArrayOf())
        return this
    }

    fun alignRight(): EscPosBuilder {
        buffer.write(byteArrayOf())
        return this
    }

    fun bold(on: Boolean): EscPosBuilder {
        buffer.write(byteArrayOf())
        return this
    }

    fun doubleHeight(on: Boolean): EscPosBuilder {
        buffer.write(byteArrayOf())
        return this
    }

    fun text(value: String): EscPosBuilder {
        buffer.write(value.toByteArray(charset))
        return this
    }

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
        buffer.write(byteArrayOf())
        return this
    }

    fun toByteArray(): ByteArray = buffer.toByteArray()
}
