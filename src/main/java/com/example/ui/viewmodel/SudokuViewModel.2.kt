package com.example.ui.viewmodel

import com.example.ui.model.Cell

/**
 * Функция для создания пустой доски 9x9.
 */
fun createEmptyBoard(): List<List<Cell>> {
    // Outer list is rows, inner is columns, so board[r][c] is Cell(r, c).
    return List(9) { row ->
        List(9) { col ->
            Cell(row = row, col = col)
        }
    }
}
