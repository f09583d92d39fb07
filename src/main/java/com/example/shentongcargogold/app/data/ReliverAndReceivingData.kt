/*
 * Holds one party's id, category, name, phone, ID number and default flag, all as strings that
 * default to empty.
 */
package com.example.shentongcargogold.app.data

data class ReliverAndReceivingData(
    var id: String = "",
    var category: String = "",
    var name: String = "",
    var phone: String = "",
    var idNo: String = "",
    var isDefault: String = ""
)
