package com.pelbemex.print

data class DiscoveredPrinter(
    val id: String,
    val name: String,
    val type: Int,
    val address: String,
    val status: String,
)
