/*
 * Carries one stored address record as plain strings, each defaulting to empty so an instance can
 * be built when a value is absent; as a data class, its equality, hashing and copy cover all
 * twenty fields.
 */
package com.example.shentongcargogold.app.data

data class HistoryAddressData(
    val id: String="",
    val updateTime: String="",
    val phone: String="",
    val province: String="",
    val isDel: String="",
    val area: String="",
    val customerId: String="",
    val address: String="",
    val cc: String="",
    val city: String="",
    val createTime: String="",
    val idNo: String="",
    val ac: String="",
    val pc: String="",
    val companyId: String="",
    val name: String="",
    val startLon: String="",//经度
    val startLat: String="",//纬度
    val endLon: String="",//经度
    val endLat: String=""//纬度
)
