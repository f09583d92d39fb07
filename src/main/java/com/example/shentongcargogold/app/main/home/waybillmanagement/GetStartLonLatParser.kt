/*
 * Fixes the shared response parser's result type to a list of strings.
 */
package com.example.shentongcargogold.app.main.home.waybillmanagement

import com.example.shentongcargogold.parser.ResponseParser

class GetStartLonLatParser : ResponseParser<List<String>>()
