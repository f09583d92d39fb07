package com.example.shentongcargogold.app.data

/**
 * One region level: a province holds cities, a city holds areas.
 */
data class ProvinceInfo(
    var name: String = "",
    var code: String = "",
    var list: MutableList<ProvinceInfo>? = null
)
