/*
 * Pairs a start party and an end party, each with name, mobile and ID number, plus a category and
 * its text form; every field defaults to an empty string.
 */
package com.example.shentongcargogold.app.data

data class InformationMaintainData(
    var category: String = "",
    var categoryStr: String = "",
    var endIdNo: String = "",
    var endMobile: String = "",
    var endName: String = "",
    var startIdNo: String = "",
    var startMobile: String = "",
    var startName: String = ""
)
