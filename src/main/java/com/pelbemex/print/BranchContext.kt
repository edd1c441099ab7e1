/*
 * Holds a branch's name, tax, currency, discount and kotEnabled settings as one immutable value.
 */
package com.pelbemex.print

data class BranchContext(
    val branchName: String,
    val taxType: String,
    val isBaseCurrency: Boolean,
    val isTaxable: Boolean,
    val taxPercentage: Double,
    val discountEnabled: Boolean,
    val kotEnabled: Boolean,
)
