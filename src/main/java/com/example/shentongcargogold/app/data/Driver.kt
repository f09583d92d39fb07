/*
 * Holds a driver's name and mobile, both defaulting to null.
 */
package com.example.shentongcargogold.app.data

data class Driver(
    val name: String? = null,
    val mobile: String? = null
)
