@file:JvmName("EscPosBuilderKt")

package com.pelbemex.print

fun padString(value: String, width: Int, rightAlign: Boolean): String {
    if (value.length >= width) {
        return value.substring(0, width)
    }
    val padding = " ".repeat(width - value.length)
    return if (rightAlign) padding + value else value + padding
}
