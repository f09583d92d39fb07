/*
 * Holds a payee's name, phone and ID number, all nullable.
 */
package com.example.shentongcargogold.app.data

data class Payee(
    val name: String? = null,
    val phone: String? = null,
    val idNo: String? = null
)
