/*
 * Immutable state of one grid square: position, digit, pencil notes and display flags.
 */
package com.example.data.model

data class Cell(
    val row: Int,
    val col: Int,
    val value: Int = 0,
    val isGiven: Boolean = false,
    val notes: Set<Int> = emptySet(),
    val isError: Boolean = false,
    val isHinted: Boolean = false
)
