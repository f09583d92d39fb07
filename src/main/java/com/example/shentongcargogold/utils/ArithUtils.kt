package com.example.shentongcargogold.utils

import java.math.BigDecimal

/**
 * Exact decimal arithmetic on amounts given as text.
 */
object ArithUtils {
    fun add(v1: String, v2: String): String = BigDecimal(v1).add(BigDecimal(v2)).toPlainString()
}
