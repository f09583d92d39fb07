package com.example.shentongcargogold.app.main.home.information

import com.example.shentongcargogold.parser.ResponseParser

/**
 *
 * 托运人、承运人组合查询
 */
class GetDefaultListParser : ResponseParser<List<String>>() {

}
