/*
 * Holds a truck's code, nullable and null by default.
 */
package com.example.shentongcargogold.app.data

data class Truck(
    val code: String? = null
)
