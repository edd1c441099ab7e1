/*
 * Lays out a sale as printer command bytes for either a KOT ticket or a customer bill by chaining
 * EscPosBuilder calls from top to bottom. A shared header block names the branch, payment mode,
 * customer and bill number. The item block then differs: KOT lists only names and quantities,
 * while a bill adds rate and amount columns, totals, tax lines and footer text. Fields are padded
 * to fixed widths so values line up under the column titles, and every receipt ends with a feed
 * and a cut.
 */
package com.pelbemex.print

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.math.roundToLong

/**
 * Drawn between sections; the label-and-amount rows below fill 37 + 11 = 48 columns.
 */
private const val REPORT_DIVIDER = "------------------------------------------------"

object ReceiptBuilder {
    private val amountFormat = DecimalFormat("0.00")
    private val dateFormat = SimpleDateFormat("dd-MM-yyyy", Locale.getDefault())

    fun buildBillReceipt(
        header: SalesHeader,
        items: List<SalesItem>,
        branch: BranchContext,
        printDetails: PrintDetails?,
        isKot: Boolean,
    ): ByteArray {
        val builder = EscPosBuilder()
            .initialize()

        // Date treats transactionDate as epoch milliseconds; salesTime is appended exactly as
        // stored.
        val saleDate = dateFormat.format(Date(header.transactionDate))
        val modeOfPayment = resolvePaymentMode(header)

        // On a KOT the title replaces the configured header text, which prints only on bills and
        // only when it is non-blank.
        if (isKot) {
            builder.alignCenter()
                .bold(true)
                .doubleHeight(true)
                .line("KOT")
                .bold(false)
                .doubleHeight(false)
        } else if (!printDetails?.headerText.isNullOrBlank()) {
            builder.alignCenter()
                .bold(true)
                .line(printDetails?.headerText.orEmpty())
                .bold(false)
        }

        builder.alignLeft()
            .line("Branch : ${branch.branchName}")

        if (modeOfPayment.isNotBlank()) {
            builder.line("Mode of Payment : $modeOfPayment")
        }

        if (header.customerName.isNotBlank()) {
            builder.line("Customer : ${header.customerName}")
        }

        if (header.customerMobile.isNotBlank()) {
            builder.line("Mobile : ${header.customerMobile}")
        }

        builder
            .line(REPORT_DIVIDER)
            .line("Bill No. : ${header.voucherNo}    Date : $saleDate ${header.salesTime}")
            .line(REPORT_DIVIDER)

        if (isKot) {
            builder.bold(true)
                .line("Item Name                                  Qty")
                .bold(false)
                .line(REPORT_DIVIDER)

            // Each item takes two lines: the name padded to 40 columns, then the quantity in a
            // 6-column field on a right-aligned line, after which alignment goes back to left for
            // the next item.
            items.forEach { item ->
                builder
                    .line(item.itemName.padString(40, padLeft = false))
                    .alignRight()
                    .line(formatQty(item.qty).padString(6, padLeft = true))
                    .alignLeft()
            }
        } else {
            builder.bold(true)
                .line("Item Name                    Qty   Rate   Amount")
                .bold(false)
                .line(REPORT_DIVIDER)

            items.forEach { item ->
                builder.line(item.itemName.padString(26, padLeft = false))

                // Inclusive-tax branches print basicRate and basicAmount, and any other tax type
                // prints price and amount; qty, rate and amount fill 6, 8 and 8 columns, so qty
                // 2.0 and rate 45.0 become "2" and "45.00" in their fields.
                val row = if (branch.taxType.equals("inclusive", ignoreCase = true)) {
                    formatQty(item.qty).padString(6, padLeft = true) +
                        amountFormat.format(item.basicRate).padString(8, padLeft = true) +
                        amountFormat.format(item.basicAmount).padString(8, padLeft = true)
                } else {
                    formatQty(item.qty).padString(6, padLeft = true) +
                        amountFormat.format(item.price).padString(8, padLeft = true) +
                        amountFormat.format(item.amount).padString(8, padLeft = true)
                }

                builder.alignRight().line(row).alignLeft()
            }

            builder.line(REPORT_DIVIDER)
                .line(
                    "Sub Total".padString(37, padLeft = false) +
                        amountFormat.format(header.subtotal).padString(11, padLeft = true),
                )

            // A positive discAmount alone does not print this line; discounting must be enabled
            // for the branch and discPer must be above zero.
            if (branch.discountEnabled && header.discPer > 0) {
                builder.line(
                    "Discount(${header.discPer}%)".padString(37, padLeft = false) +
                        "( - ) ${amountFormat.format(header.discAmount)}".padString(11, padLeft = true),
                )
            }

            // A base-currency branch with an inclusive or exclusive tax type gets two lines with
            // fixed labels that carry the header's cgstAmount and sgstAmount. Other currencies get
            // one line, named by taxName at the branch percentage, only when isTaxable is set. A
            // base-currency branch with any other tax type gets no tax line.
            if (branch.isBaseCurrency && (branch.taxType.equals("inclusive", true) || branch.taxType.equals("exclusive", true))) {
                builder.line(
                    "CGST @2.50%".padString(37, padLeft = false) +
                        amountFormat.format(header.cgstAmount).padString(11, padLeft = true),
                )
                builder.line(
                    "SGST @2.50%".padString(37, padLeft = false) +
                        amountFormat.format(header.sgstAmount).padString(11, padLeft = true),
                )
            } else if (!branch.isBaseCurrency && branch.isTaxable) {
                builder.line(
                    "${header.taxName} @${branch.taxPercentage}%".padString(37, padLeft = false) +
                        amountFormat.format(header.taxAmount).padString(11, padLeft = true),
                )
            }

            // The grand total is rounded to a whole number before formatting, so 245.5 prints as
            // "246.00" and 245.49 as "245.00".
            builder.line(REPORT_DIVIDER)
                .bold(true)
                .line(
                    "Total Items : ${header.noOfItems}".padString(37, padLeft = false) +
                        amountFormat.format(header.grandTotal.roundToLong()).padString(11, padLeft = true),
                )
                .bold(false)
        }

        builder.line(REPORT_DIVIDER)

        // Footer text prints only on bills, below the closing divider.
        if (!isKot && !printDetails?.footerText.isNullOrBlank()) {
            builder.line(printDetails?.footerText.orEmpty())
        }

        return builder
            .feed(2)
            .cut()
            .toByteArray()
    }

    /**
     * Whole quantities print without decimals, so 3.0 gives "3", while others use two decimals, so
     * 2.5 gives "2.50".
     */
    private fun formatQty(qty: Double): String {
        return if (qty % 1.0 == 0.0) qty.toInt().toString() else amountFormat.format(qty)
    }

    /**
     * Recorded amounts take precedence: each kind with a positive amount is listed and the list is
     * comma-joined, so cash 100 and online 50 with blank onlineOrders give "Cash,Online". Only
     * when no amount is positive does the numeric modeOfPayment code pick one label, and unknown
     * codes give "Sales".
     */
    private fun resolvePaymentMode(header: SalesHeader): String {
        val methods = buildList {
            if (header.cashAmount > 0) add("Cash")
            if (header.creditAmount > 0 || header.creditCustomerAmount > 0) add("Credit")
            if (header.onlineAmount > 0 || header.onlineOrderAmount > 0) {
                add(header.onlineOrders.ifBlank { "Online" })
            }
        }

        if (methods.isNotEmpty()) {
            return methods.joinToString(",")
        }

        return when (header.modeOfPayment) {
            1 -> "Cash"
            2 -> "Card"
            3 -> "UPI"
            4 -> "Credit"
            else -> "Sales"
        }
    }
}
