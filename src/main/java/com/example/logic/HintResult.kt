/*
 * A single cell, by row and column, and the value for it.
 */
package com.example.logic

data class HintResult(val row: Int, val col: Int, val value: Int)
