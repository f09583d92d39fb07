package com.example.shentongcargogold.utils

/**
 * One page of a list: len is the page count, content the rows of the page asked for.
 */
data class ObjectList<T>(
    val len: Int = 0,
    val content: MutableList<T> = mutableListOf()
)
