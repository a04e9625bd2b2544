/*
 * Records one cell edit with its value and notes before and after.
 */
package com.example.data.model

data class GameMove(
    val row: Int,
    val col: Int,
    val oldValue: Int,
    val newValue: Int,
    val oldNotes: Set<Int>,
    val newNotes: Set<Int>
)
