package com.example.shentongcargogold.app.data

/**
 * The signed-in user; rate is the company's tax rate in percent, isDirect "1" allows direct payment.
 */
data class LoginData(
    val token: String = "",
    val name: String = "",
    val phone: String = "",
    val company: Company = Company()
) {
    data class Company(
        val name: String = "",
        val rate: Double? = null,
        val isDirect: String = ""
    )
}
