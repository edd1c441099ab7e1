/*
 * Holds one sale's header figures as plain values, with data-class equality and copy; amounts are
 * Doubles, while the item count and sales time are kept as Strings.
 */
package com.pelbemex.print

/**
 * Every field is required, with no defaults or validation.
 */
data class SalesHeader(
    val transactionNo: String,
    val voucherNo: String,
    val branchCode: String,
    val transactionDate: Long,
    val grandTotal: Double,
    val noOfItems: String,
    val salesTime: String,
    val cgstAmount: Double,
    val sgstAmount: Double,
    val discAmount: Double,
    val netAmount: Double,
    val discPer: Double,
    val subtotal: Double,
    val taxAmount: Double,
    val taxName: String,
    val cashAmount: Double,
    val creditAmount: Double,
    val onlineAmount: Double,
    val onlineOrders: String,
    val onlineOrderAmount: Double,
    val creditCustomerAmount: Double,
    val modeOfPayment: Int,
    val customerName: String,
    val customerMobile: String
)
