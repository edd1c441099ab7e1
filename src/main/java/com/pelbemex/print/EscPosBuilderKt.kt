@file:JvmName("EscPosBuilderKt")

package com.pelbemex.print

fun String.padString(width: Int, leftAlign: Boolean): String {
    if (length >= width) {
        return substring(0, width)
    }
    val padding = " ".repeat(width - length)
    return if (leftAlign) padding + this else this + padding
}
