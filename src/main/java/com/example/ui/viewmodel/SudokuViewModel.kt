/*
 * Holds one Sudoku game as an immutable SudokuUiState in a StateFlow and changes it through the
 * player's actions. At construction it builds an easy board at once, then loads any saved session
 * from SudokuRepository and replaces that board with it, seeds stickers and starts a one-second
 * timer. Every action copies the state with a rebuilt board, recomputes the per-digit remaining
 * counts and checks for a win. Most actions then write the session back as comma-separated
 * strings, which restoreSession parses in the same layout. An undo stack of up to 20 snapshots of
 * board and mistake count sits beside the flow, outside the UI state.
 */
package com.example.ui.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.model.GameSessionEntity
import com.example.data.repository.SudokuRepository
import com.example.logic.Difficulty
import com.example.logic.SudokuEngine
import com.example.logic.SudokuEngine.BOX_SIZE
import com.example.logic.SudokuEngine.GRID_SIZE
import com.example.ui.model.Cell
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

class SudokuViewModel(private val repository: SudokuRepository) : ViewModel() {

    /**
     * Single source of truth; every mutation below goes through update or value, and readers get
     * the read-only view exposed next.
     */
    private val _uiState = MutableStateFlow(SudokuUiState())
    val uiState: StateFlow<SudokuUiState> = _uiState.asStateFlow()

    /**
     * Kept so startTimerLoop can cancel an earlier loop before starting another, leaving at most
     * one ticking coroutine from this method.
     */
    private var timerJob: Job? = null

    // Stack of snapshots for Undo
    private val undoStack = mutableListOf<BoardSnapshot>()

    /**
     * Order matters: the synchronous board means uiState holds a playable grid before the restore
     * coroutine finishes, and a restored session later overwrites it field by field.
     */
    init {
        // Populate a board synchronously before any saved session is restored
        populateInitialBoardSynchronously(Difficulty.EASY)

        viewModelScope.launch {
            // Restore the active session if one was saved
            try {
                val activeSession = repository.getActiveSessionOnce()
                // A missing session or an empty boardData leaves the freshly generated easy board
                // in place.
                if (activeSession != null && activeSession.boardData.isNotEmpty()) {
                    restoreSession(activeSession)
                }
            } catch (e: Exception) {
                // Ignore
            }
        }

        // Seed default stickers on load
        viewModelScope.launch {
            try {
                // Runs in its own coroutine, so a failure here does not stop the session restore
                // or the timer.
                repository.initDefaultStickers()
            } catch (e: Exception) {
                // Safe skip
            }
        }

        startTimerLoop()
    }

    private fun populateInitialBoardSynchronously(difficulty: Difficulty) {
        // Seeded with the clock, so each launch without a saved session gets its own puzzle.
        val generated = SudokuEngine.generatePuzzle(difficulty, System.currentTimeMillis())
        val newBoard = List(GRID_SIZE) { r ->
            List(GRID_SIZE) { c ->
                val value = generated.initialBoard[r][c]
                Cell(
                    row = r,
                    col = c,
                    value = value,
                    isGiven = value != 0,
                    notes = emptySet()
                )
            }
        }
        // Replaces the whole state rather than copying, so every field not listed takes its
        // SudokuUiState default.
        _uiState.value = SudokuUiState(
            board = newBoard,
            solution = generated.solution,
            difficulty = difficulty,
            maxMistakes = difficulty.maxMistakes,
            feedbackMessage = "${difficulty.displayName} Game Started",
            remainingCounts = calculateRemainingCounts(newBoard),
            totalScore = repository.getUserTotalScore()
        )
    }

    /**
     * Ticks once a second but counts only seconds while the game is active; every fifth such
     * second it saves the session. Paused seconds add neither to timerSeconds nor to the five-tick
     * counter.
     */
    private fun startTimerLoop() {
        timerJob?.cancel()
        timerJob = viewModelScope.launch {
            var tickCounter = 0
            while (true) {
                // The loop lives in viewModelScope, so it ends when the ViewModel is cleared or
                // when timerJob is cancelled.
                delay(1000L)
                val currentState = _uiState.value
                if (!currentState.isPaused && !currentState.isGameOver && !currentState.isGameWon) {
                    _uiState.update { it.copy(timerSeconds = it.timerSeconds + 1L) }
                    tickCounter++
                    if (tickCounter >= 5) {
                        tickCounter = 0
                        persistCurrentSession()
                    }
                }
            }
        }
    }

    /**
     * State is captured before launching, so the save writes the values of the moment of the call
     * even if the state changes before the write runs.
     */
    private fun persistCurrentSession() {
        val state = _uiState.value
        // Finished games are skipped, so a session cleared after a win or loss is not written back
        // by a later tick or action.
        if (state.isGameOver || state.isGameWon) return

        viewModelScope.launch {
            try {
                repository.saveActiveSession(
                    difficulty = state.difficulty.name,
                    timerSeconds = state.timerSeconds,
                    mistakes = state.mistakes,
                    isPaused = state.isPaused,
                    isDaily = state.isDaily,
                    boardData = serializeBoard(state.board),
                    solutionData = serializeIntMatrix(state.solution),
                    notesData = serializeNotes(state.board)
                )
            } catch (e: Exception) {
                // Safe pass
            }
        }
    }

    /**
     * Clears the stored session first, then builds the puzzle inside the same coroutine, so the
     * clear runs before the new session is saved.
     */
    fun startNewGame(difficulty: Difficulty, isDaily: Boolean = false) {
        viewModelScope.launch {
            try {
                repository.clearActiveSession()
            } catch (e: Exception) {
                // safe pass
            }

            // The daily seed depends only on the date string's hash, so one date string always
            // yields the same seed, while normal games use the clock.
            val seed = if (isDaily) {
                repository.getTodayDateString().hashCode().toLong()
            } else {
                System.currentTimeMillis()
            }

            val generated = SudokuEngine.generatePuzzle(difficulty, seed)
            val newBoard = List(GRID_SIZE) { r ->
                List(GRID_SIZE) { c ->
                    val value = generated.initialBoard[r][c]
                    Cell(
                        row = r,
                        col = c,
                        value = value,
                        isGiven = value != 0,
                        notes = emptySet()
                    )
                }
            }

            // Snapshots of the previous puzzle would put foreign boards back, so the stack is
            // emptied before the new board is published.
            undoStack.clear()

            _uiState.update {
                it.copy(
                    board = newBoard,
                    solution = generated.solution,
                    difficulty = difficulty,
                    isDaily = isDaily,
                    timerSeconds = 0L,
                    mistakes = 0,
                    maxMistakes = difficulty.maxMistakes,
                    isPaused = false,
                    isGameOver = false,
                    isGameWon = false,
                    selectedRow = null,
                    selectedCol = null,
                    isNotesMode = false,
                    remainingCounts = calculateRemainingCounts(newBoard),
                    feedbackMessage = if (isDaily) "Daily Challenge Initialized!" else "${difficulty.displayName} Game Started",
                    lastMatchScore = null,
                    totalScore = repository.getUserTotalScore()
                )
            }
            // Saved after the update so the stored session holds the new board, the zeroed timer
            // and zero mistakes.
            persistCurrentSession()
        }
    }

    /**
     * Tapping the selected cell again clears the selection; tapping any other cell moves it there.
     * Any feedback message is cleared as well.
     */
    fun onCellClick(row: Int, col: Int) {
        val state = _uiState.value
        if (state.isPaused || state.isGameOver || state.isGameWon) return

        _uiState.update {
            it.copy(
                selectedRow = if (it.selectedRow == row && it.selectedCol == col) null else row,
                selectedCol = if (it.selectedRow == row && it.selectedCol == col) null else col,
                feedbackMessage = null
            )
        }
    }

    /**
     * Needs a selected, non-given cell in an active game; otherwise the call does nothing.
     */
    fun onNumberInput(digit: Int) {
        val state = _uiState.value
        val r = state.selectedRow ?: return
        val c = state.selectedCol ?: return
        if (state.isPaused || state.isGameOver || state.isGameWon) return

        val currentCell = state.board[r][c]
        if (currentCell.isGiven) return

        // Notes mode toggles the digit in the cell's pencil marks and clears its value and error
        // flag. This branch takes no undo snapshot and does not save the session.
        if (state.isNotesMode) {
            val newNotes = if (currentCell.notes.contains(digit)) {
                currentCell.notes - digit
            } else {
                currentCell.notes + digit
            }
            updateCell(r, c) { it.copy(notes = newNotes, value = 0, isError = false) }
            return
        }

        // Save undo snapshot before making value alteration
        saveUndoSnapshot()

        // The engine works on plain values, so the board is flattened to an IntArray grid of the
        // cells' current digits.
        val currentMatrix = Array(GRID_SIZE) { rr -> IntArray(GRID_SIZE) { cc -> state.board[rr][cc].value } }
        val validation = SudokuEngine.validateMove(currentMatrix, state.solution, r, c, digit)

        // Each wrong digit costs one mistake; with maxMistakes 3 and two earlier mistakes,
        // newMistakes is 3 and 3 >= 3 ends the game.
        if (!validation.isCorrectAgainstSolution) {
            // Incorrect entry
            val newMistakes = state.mistakes + 1
            val gameOver = newMistakes >= state.maxMistakes

            // The wrong digit stays visible with isError set, and calculateRemainingCounts skips
            // it because of that flag.
            updateCell(r, c) { it.copy(value = digit, isError = true, notes = emptySet()) }

            _uiState.update {
                it.copy(
                    mistakes = newMistakes,
                    isGameOver = gameOver,
                    feedbackMessage = if (gameOver) "Game Over! Too many mistakes." else "Incorrect placement! ($newMistakes/${state.maxMistakes})"
                )
            }

            if (gameOver) {
                viewModelScope.launch {
                    try {
                        // Uses the timer and difficulty captured before this move, and newMistakes
                        // rather than the old count.
                        val earned = repository.recordGameFinished(
                            difficulty = state.difficulty.name,
                            timeSeconds = state.timerSeconds,
                            mistakes = newMistakes,
                            isWon = false
                        )
                        repository.clearActiveSession()
                        _uiState.update { 
                            it.copy(
                                lastMatchScore = earned,
                                totalScore = repository.getUserTotalScore()
                            ) 
                        }
                    } catch (e: Exception) {
                        // safe
                    }
                }
            }
        } else {
            // Correct placement
            val updatedBoard = updateCellAndGetBoard(r, c) {
                // A correct digit clears the error flag and the cell's own notes.
                it.copy(value = digit, isError = false, notes = emptySet())
            }

            // Cleanup obsolete pencil notes in same row, col, 3x3 box automatically
            val cleanedBoard = cleanNotes(updatedBoard, r, c, digit)
            val remainingCounts = calculateRemainingCounts(cleanedBoard)
            // Checked on the cleaned board against the stored solution before the state is
            // published.
            val solvedWin = isBoardFullySolved(cleanedBoard, state.solution)

            _uiState.update {
                it.copy(
                    board = cleanedBoard,
                    remainingCounts = remainingCounts,
                    isGameWon = solvedWin,
                    feedbackMessage = if (solvedWin) "Victory! Puzzle Solved!" else null
                )
            }

            if (solvedWin) {
                handleVictory()
            } else {
                persistCurrentSession()
            }
        }
    }

    /**
     * Reads the state after isGameWon has been set, which also stops the timer loop from counting
     * further seconds.
     */
    private fun handleVictory() {
        val state = _uiState.value
        viewModelScope.launch {
            try {
                val earned = repository.recordGameFinished(
                    difficulty = state.difficulty.name,
                    timeSeconds = state.timerSeconds,
                    mistakes = state.mistakes,
                    isWon = true
                )
                // Daily wins are also recorded under today's date string with the difficulty's
                // star value.
                if (state.isDaily) {
                    repository.completeDailyChallenge(
                        dateString = repository.getTodayDateString(),
                        difficulty = state.difficulty.name,
                        timeSeconds = state.timerSeconds,
                        mistakes = state.mistakes,
                        stars = state.difficulty.stars
                    )
                }
                // Cleared last, after the result is recorded, so a failed record leaves the stored
                // session in place.
                repository.clearActiveSession()
                _uiState.update { it.copy(lastMatchScore = earned, totalScore = repository.getUserTotalScore()) }
            } catch (e: Exception) {
                // Safe
            }
        }
    }

    /**
     * Same preconditions as number input; an empty cell is still cleared and still takes an undo
     * snapshot.
     */
    fun onErase() {
        val state = _uiState.value
        val r = state.selectedRow ?: return
        val c = state.selectedCol ?: return
        if (state.isPaused || state.isGameOver || state.isGameWon) return
        val cell = state.board[r][c]
        if (cell.isGiven) return

        saveUndoSnapshot()
        val updatedBoard = updateCellAndGetBoard(r, c) {
            it.copy(value = 0, notes = emptySet(), isError = false)
        }
        _uiState.update {
            it.copy(
                board = updatedBoard,
                remainingCounts = calculateRemainingCounts(updatedBoard)
            )
        }
        persistCurrentSession()
    }

    /**
     * Allowed in any game state, including paused or finished.
     */
    fun onNotesToggle() {
        _uiState.update { it.copy(isNotesMode = !it.isNotesMode) }
    }

    /**
     * No snapshot is taken when findHint returns null, so an unusable hint leaves no empty undo
     * step.
     */
    fun onHint() {
        val state = _uiState.value
        if (state.isPaused || state.isGameOver || state.isGameWon) return

        val currentMatrix = Array(GRID_SIZE) { r -> IntArray(GRID_SIZE) { c -> state.board[r][c].value } }
        val hint = SudokuEngine.findHint(currentMatrix, state.solution) ?: return

        saveUndoSnapshot()
        // isHint marks the cell for display; it is dropped by serializeBoard and reset by
        // resetBoard.
        val updatedBoard = updateCellAndGetBoard(hint.row, hint.col) {
            it.copy(value = hint.value, notes = emptySet(), isError = false, isHint = true)
        }
        val cleanedBoard = cleanNotes(updatedBoard, hint.row, hint.col, hint.value)
        val remainingCounts = calculateRemainingCounts(cleanedBoard)
        // A hint can complete the board, so it takes the same win path as a correct entry.
        val solvedWin = isBoardFullySolved(cleanedBoard, state.solution)

        _uiState.update {
            it.copy(
                board = cleanedBoard,
                remainingCounts = remainingCounts,
                isGameWon = solvedWin,
                selectedRow = hint.row,
                selectedCol = hint.col,
                feedbackMessage = "Hint placed at (${hint.row + 1}, ${hint.col + 1})"
            )
        }

        if (solvedWin) {
            handleVictory()
        } else {
            persistCurrentSession()
        }
    }

    /**
     * Pops the latest snapshot and restores its board and mistake count, then recomputes the
     * remaining counts from that board.
     */
    fun onUndo() {
        if (undoStack.isEmpty()) return
        val head = undoStack.removeAt(undoStack.lastIndex)
        _uiState.update {
            it.copy(
                board = head.board,
                mistakes = head.mistakes,
                remainingCounts = calculateRemainingCounts(head.board),
                feedbackMessage = "Move undone"
            )
        }
        persistCurrentSession()
    }

    /**
     * Saved right away, because a paused game is still active and persistCurrentSession only skips
     * finished ones.
     */
    fun onTogglePause() {
        val newPaused = !_uiState.value.isPaused
        _uiState.update { it.copy(isPaused = newPaused) }
        persistCurrentSession()
    }

    fun resumeGame() {
        _uiState.update { it.copy(isPaused = false) }
        persistCurrentSession()
    }

    /**
     * Keeps given cells and clears every other cell, including hint flags; mistakes and the end
     * flags are reset but the timer is not.
     */
    fun resetBoard() {
        val state = _uiState.value
        val resetBoard = state.board.map { row ->
            row.map { cell ->
                if (cell.isGiven) cell else cell.copy(value = 0, notes = emptySet(), isError = false, isHint = false)
            }
        }
        undoStack.clear()
        _uiState.update {
            it.copy(
                board = resetBoard,
                mistakes = 0,
                isGameOver = false,
                isGameWon = false,
                remainingCounts = calculateRemainingCounts(resetBoard),
                feedbackMessage = "Board reset to initial clues"
            )
        }
        persistCurrentSession()
    }

    /**
     * Computed from undoStack when read; it is not part of uiState, so flow collectors are not
     * notified when it changes.
     */
    val canUndo: Boolean
        get() = undoStack.isNotEmpty()

    /**
     * Snapshots the state before a change; past 20 entries the oldest is dropped, so the 21st push
     * removes index 0.
     */
    private fun saveUndoSnapshot() {
        val state = _uiState.value
        undoStack.add(BoardSnapshot(state.board, state.mistakes))
        // Limit undo stack size to 20
        if (undoStack.size > 20) {
            undoStack.removeAt(0)
        }
    }

    /**
     * Replaces the board and recomputes remainingCounts from it.
     */
    private fun updateCell(r: Int, c: Int, transform: (Cell) -> Cell) {
        // Used by the notes and wrong-digit paths, which publish the board themselves instead of
        // building it for further cleanup.
        val updatedBoard = updateCellAndGetBoard(r, c, transform)
        _uiState.update {
            it.copy(
                board = updatedBoard,
                remainingCounts = calculateRemainingCounts(updatedBoard)
            )
        }
    }

    /**
     * Rebuilds only row r; every other row list is reused as is. A row or column outside the board
     * matches nothing and returns the same rows.
     */
    private fun updateCellAndGetBoard(r: Int, c: Int, transform: (Cell) -> Cell): List<List<Cell>> {
        val currentBoard = _uiState.value.board
        return currentBoard.mapIndexed { ir, row ->
            if (ir == r) {
                row.mapIndexed { ic, cell ->
                    if (ic == c) transform(cell) else cell
                }
            } else {
                row
            }
        }
    }

    /**
     * The box origin rounds down to a multiple of BOX_SIZE: with BOX_SIZE 3, row 5 gives 5 / 3 * 3
     * = 3, so the box spans rows 3 to 5.
     */
    private fun cleanNotes(board: List<List<Cell>>, row: Int, col: Int, digit: Int): List<List<Cell>> {
        val boxRow = (row / BOX_SIZE) * BOX_SIZE
        val boxCol = (col / BOX_SIZE) * BOX_SIZE

        return board.mapIndexed { ir, currentRow ->
            currentRow.mapIndexed { ic, cell ->
                val inRowOrColOrBox = (ir == row) ||
                    (ic == col) ||
                    (ir in boxRow until boxRow + BOX_SIZE && ic in boxCol until boxCol + BOX_SIZE)

                // Only cells that hold the digit as a note are copied; all others stay the same
                // objects.
                if (inRowOrColOrBox && cell.notes.contains(digit)) {
                    cell.copy(notes = cell.notes - digit)
                } else {
                    cell
                }
            }
        }
    }

    /**
     * Starts each digit 1 to 9 at 9 and subtracts one per placed, non-error cell, never going
     * below 0. Three correct 4s on the board leave 4 mapped to 6.
     */
    private fun calculateRemainingCounts(board: List<List<Cell>>): Map<Int, Int> {
        val counts = mutableMapOf<Int, Int>()
        for (d in 1..9) counts[d] = 9
        board.forEach { row ->
            row.forEach { cell ->
                if (cell.value in 1..9 && !cell.isError) {
                    counts[cell.value] = (counts[cell.value] ?: 9) - 1
                    if (counts[cell.value]!! < 0) counts[cell.value] = 0
                }
            }
        }
        return counts
    }

    /**
     * Delegates the win check to the engine on a plain copy of the cell values.
     */
    private fun isBoardFullySolved(board: List<List<Cell>>, solution: Array<IntArray>): Boolean {
        val matrix = Array(GRID_SIZE) { r -> IntArray(GRID_SIZE) { c -> board[r][c].value } }
        return SudokuEngine.checkWinCondition(matrix, solution).isWon
    }

    /**
     * One entry per cell in row-major order, 81 entries joined by ",", each as value:given:error.
     * For example, a given 5 is "5:1:0". isHint is not stored.
     */
    private fun serializeBoard(board: List<List<Cell>>): String {
        return board.flatten().joinToString(",") {
            "${it.value}:${if (it.isGiven) 1 else 0}:${if (it.isError) 1 else 0}"
        }
    }

    /**
     * Row-major, one entry per cell, joined by commas.
     */
    private fun serializeIntMatrix(matrix: Array<IntArray>): String {
        return matrix.flatMap { it.toList() }.joinToString(",")
    }

    /**
     * Cells are separated by ";" and a cell's notes by ",", so a cell with no notes is an empty
     * entry; notes {1,4}, none, {7} give "1,4;;7".
     */
    private fun serializeNotes(board: List<List<Cell>>): String {
        return board.flatten().joinToString(";") { cell ->
            cell.notes.joinToString(",")
        }
    }

    /**
     * Reads the three strings in the row-major layout written by the serializers, so a cell's
     * entry sits at index r * GRID_SIZE + c, giving 21 for row 2, column 3.
     */
    private fun restoreSession(session: GameSessionEntity) {
        // A missing or non-numeric value or solution entry throws and falls through to a fresh
        // easy game. Notes are parsed leniently: missing or unparsable parts become no notes.
        try {
            val cellsData = session.boardData.split(",")
            val solutionData = session.solutionData.split(",").map { it.toInt() }
            val notesData = session.notesData.split(";")

            val sol = Array(GRID_SIZE) { r -> IntArray(GRID_SIZE) { c -> solutionData[r * GRID_SIZE + c] } }
            val restoredBoard = List(GRID_SIZE) { r ->
                List(GRID_SIZE) { c ->
                    val idx = r * GRID_SIZE + c
                    val cellStr = cellsData[idx].split(":")
                    Cell(
                        row = r,
                        col = c,
                        value = cellStr[0].toInt(),
                        isGiven = cellStr.getOrNull(1) == "1",
                        isError = cellStr.getOrNull(2) == "1",
                        notes = notesData.getOrNull(idx)?.split(",")?.filter { it.isNotEmpty() }?.mapNotNull { it.toIntOrNull() }?.toSet() ?: emptySet()
                    )
                }
            }

            // The stored name is turned back into a Difficulty, which also sets maxMistakes for
            // the restored game.
            val diff = Difficulty.fromName(session.difficulty)
            // Copies only the listed fields, so selection, notes mode and the undo stack stay as
            // they were before the restore.
            _uiState.update {
                it.copy(
                    board = restoredBoard,
                    solution = sol,
                    difficulty = diff,
                    isDaily = session.isDaily,
                    timerSeconds = session.timerSeconds,
                    mistakes = session.mistakes,
                    maxMistakes = diff.maxMistakes,
                    isPaused = session.isPaused,
                    remainingCounts = calculateRemainingCounts(restoredBoard),
                    feedbackMessage = "Game resumed"
                )
            }
        } catch (e: Exception) {
            // Safe failover
            startNewGame(Difficulty.EASY, false)
        }
    }
}

/**
 * One undo step: the board and the mistake count before a move.
 */
data class BoardSnapshot(val board: List<List<Cell>>, val mistakes: Int)

/**
 * Creates an empty 9x9 board.
 */
fun createEmptyBoard(): List<List<Cell>> {
    /**
     * Every cell takes Cell's default values apart from its row and column.
     */
    return List(GRID_SIZE) { row ->
        List(GRID_SIZE) { col ->
            Cell(row = row, col = col)
        }
    }
}
