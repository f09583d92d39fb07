package com.example.shentongcargogold.app.data

/**
 * Prepayment figures: freight, the total with tax and the account balance.
 */
data class WaybillModifyPaymentData(
    val price: Double = 0.0,
    val money: Double = 0.0,
    val balance: Double? = null
)
