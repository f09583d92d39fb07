/*
 * Holds one saved address pair, a start and a destination each with province, city, area, codes
 * and detail, plus coordinates, as an immutable record.
 */
package com.example.shentongcargogold.app.data

/**
 * Every field defaults to an empty string, so partial records can be built. Equality compares all
 * 24 fields, so records differing only in updateTime are unequal.
 */
data class UsualAddressData(
    val destProvince: String = "",//目的地省份
    val destCity: String = "",//目的地市
    val stProvince: String ="",
    val updateTime: String= "",
    val destAreaCode: String = "",
    val destProvinceCode: String = "",
    val customerId: String = "",
    val companyId: String = "",
    val stAddress: String = "",//起始地详细地址
    val stCity: String = "",
    val destArea: String = "",//目的地区县
    val destAddress: String = "",//目的地详细地址
    val isDel: String = "",
    val id: String = "",
    val stAreaCode: String = "",
    val stCityCode: String = "",
    val stProvinceCode: String = "",
    val destCityCode: String = "",
    val createTime: String = "",
    val stArea: String ="",//起始地区县
    val startLon: String ="",
    val startLat: String ="",
    val endLon: String ="",
    val endLat: String =""
)
