package com.example.shentongcargogold.app.data

/**
 * A frequent line: Api.API_LINE_GETLIST and Api.API_USUAL_ADDRESS are the same address.
 */
typealias LineListData = UsualAddressData
