/*
 * Holds one sale line as plain values: code, name, quantity, prices, amounts.
 */
package com.pelbemex.print

data class SalesItem(
    val itemCode: String,
    val itemName: String,
    val qty: Double,
    val price: Double,
    val amount: Double,
    val basicRate: Double,
    val basicAmount: Double
)
