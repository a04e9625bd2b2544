/*
 * Carries one hinted cell's position, the value to place there, and an explanation.
 */
package com.example.data.model

data class HintResult(
    val row: Int,
    val col: Int,
    val targetValue: Int,
    val explanation: String
)
