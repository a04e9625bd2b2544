/*
 * Draws a 9x9 Sudoku board in Compose and highlights cells based on the current selection.
 * SudokuGridView checks the board's shape and finds the digit in the selected cell. It then lays
 * out nine equal rows of nine equal cells and works out three flags for each cell. SudokuCellView
 * turns those flags and the cell's own state into an animated background, thick box borders, and
 * either the digit or a pencil-mark grid. Taps go back to the caller as a (row, col) pair through
 * onCellClick.
 */
package com.example.ui.components

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.model.Cell
import com.example.ui.theme.CellErrorText
import com.example.ui.theme.CellNoteText
import com.example.ui.theme.LocalThemePalette
import com.example.ui.theme.ObsidianBorderStrong
import com.example.ui.theme.ObsidianCard
import com.example.ui.theme.ObsidianErrorBg
import com.example.ui.theme.ObsidianSurface

@Composable
fun SudokuGridView(
    board: List<List<Cell>>,
    selectedRow: Int?,
    selectedCol: Int?,
    onCellClick: (Int, Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // A board that is not exactly 9x9 gets a placeholder, and the early return stops the
    // board[row][col] lookups below from going out of range.
    if (board.size != 9 || board.any { it.size != 9 }) {
        Box(
            modifier = modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .background(ObsidianCard, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center
        ) {
            Text("Preparing Board...", color = Color.White)
        }
        return
    }

    // This is 0 when nothing is selected or the selected cell is empty, and the isSameNumber check
    // skips 0 so empty cells are never marked as matching.
    val selectedNumber = if (selectedRow != null && selectedCol != null) {
        board[selectedRow][selectedCol].value
    } else 0

    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .aspectRatio(1f)
            .clip(RoundedCornerShape(12.dp))
            .background(ObsidianSurface)
            .border(2.dp, ObsidianBorderStrong, RoundedCornerShape(12.dp))
            .padding(2.dp)
            .testTag("sudoku_grid")
    ) {
        Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            for (row in 0..8) {
                // Giving each row weight(1f) splits the square's height into nine equal parts, and
                // each cell's weight(1f) does the same for the width.
                Row(modifier = Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                    for (col in 0..8) {
                        val cell = board[row][col]
                        val isSelected = selectedRow == row && selectedCol == col
                        // Box test example: selecting (4,7) gives 4/3=1 and 7/3=2, so rows 3 to 5
                        // and columns 6 to 8 count as related, along with all of row 4 and column
                        // 7. The selected cell is related too, but isSelected wins in the
                        // background order.
                        val isRelated = (selectedRow == row) || (selectedCol == col) || 
                                      (selectedRow != null && selectedCol != null && row / 3 == selectedRow / 3 && col / 3 == selectedCol / 3)
                        val isSameNumber = selectedNumber != 0 && cell.value == selectedNumber

                        SudokuCellView(
                            cell = cell,
                            isSelected = isSelected,
                            isRelated = isRelated,
                            isSameNumber = isSameNumber,
                            onClick = { onCellClick(row, col) },
                            modifier = Modifier.weight(1f).fillMaxHeight()
                        )
                    }
                }
            }
        }
    }
}

@Composable
fun SudokuCellView(
    cell: Cell,
    isSelected: Boolean,
    isRelated: Boolean,
    isSameNumber: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val palette = LocalThemePalette.current

    // Order sets priority: an error colour shows even on a selected cell, and a hint colour beats
    // the related highlight but not selection or same-number.
    val bgColor = when {
        cell.isError -> ObsidianErrorBg
        isSelected -> palette.cellSelected
        isSameNumber -> palette.cellSameNumber
        cell.isHint -> palette.secondary.copy(alpha = 0.35f)
        isRelated -> palette.cellRelated
        else -> Color.Transparent
    }

    // Background changes fade over 150 ms instead of switching at once.
    val animatedBg by animateColorAsState(
        targetValue = bgColor,
        animationSpec = tween(150),
        label = "cellBg"
    )

    // Bold thicker borders for subgrids
    val isThickRight = (cell.col % 3 == 2) && (cell.col != 8)
    // The thick lines fall after columns and rows 2 and 5. Index 8 is skipped because the grid's
    // own 2.dp border already draws the outer edge.
    val isThickBottom = (cell.row % 3 == 2) && (cell.row != 8)

    val baseBorderColor = palette.border
    val strongBorderColor = palette.borderStrong

    // Each cell draws its own 0.5.dp border, so neighbouring cells together form the thin grid
    // lines.
    Box(
        modifier = modifier
            .background(animatedBg)
            .border(0.5.dp, baseBorderColor)
            .clickable(onClick = onClick)
            .testTag("cell_${cell.row}_${cell.col}"),
        contentAlignment = Alignment.Center
    ) {
        // Draw custom thick right border
        if (isThickRight) {
            // fillMaxHeight comes before size, so its height constraint binds the 0.dp height and
            // the strip runs the full cell height at 2.dp wide on the right edge.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterEnd)
                    .fillMaxHeight()
                    .size(width = 2.dp, height = 0.dp)
                    .background(strongBorderColor)
            )
        }
        // Draw custom thick bottom border
        if (isThickBottom) {
            // Same method as the right strip with the axes swapped: fillMaxWidth sets the width
            // and size gives 2.dp of height along the bottom.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .size(width = 0.dp, height = 2.dp)
                    .background(strongBorderColor)
            )
        }

        // A value of 0 means the cell is empty, and only then can notes show.
        if (cell.value != 0) {
            // Error text beats given, and given beats hint. Given digits are also drawn bold.
            val textColor = when {
                cell.isError -> CellErrorText
                cell.isGiven -> palette.cellGivenText
                cell.isHint -> palette.primary
                else -> palette.cellUserText
            }
            Text(
                text = cell.value.toString(),
                color = textColor,
                fontSize = 20.sp,
                fontWeight = if (cell.isGiven) FontWeight.Bold else FontWeight.SemiBold,
                textAlign = TextAlign.Center
            )
        } else if (cell.notes.isNotEmpty()) {
            NotesGridView(notes = cell.notes)
        }
    }
}

/**
 * Pencil marks sit in a 3x3 layout, with digit nRow*3+nCol+1 in each slot. For example, nRow=1 and
 * nCol=2 gives 6. A digit missing from notes prints a space, so the others keep their places.
 */
@Composable
fun NotesGridView(notes: Set<Int>) {
    Column(
        modifier = Modifier.fillMaxSize().padding(1.dp),
        verticalArrangement = Arrangement.SpaceEvenly,
        horizontalAlignment = Alignment.Start
    ) {
        for (nRow in 0..2) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceEvenly,
                verticalAlignment = Alignment.Top
            ) {
                for (nCol in 0..2) {
                    val noteVal = nRow * 3 + nCol + 1
                    Text(
                        text = if (noteVal in notes) noteVal.toString() else " ",
                        color = CellNoteText,
                        fontSize = 8.sp,
                        fontWeight = FontWeight.Medium,
                        textAlign = TextAlign.Center
                    )
                }
            }
        }
    }
}
