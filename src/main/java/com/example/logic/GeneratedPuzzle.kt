/*
 * Holds a puzzle's starting grid, its solved grid and the difficulty it was built for.
 */
package com.example.logic

data class GeneratedPuzzle(
        val initialBoard: Array<IntArray>,
        val solution: Array<IntArray>,
        val difficulty: Difficulty
) {
    /**
     * Arrays compare by reference by default, so equality checks grid contents deeply.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GeneratedPuzzle) return false
        return difficulty == other.difficulty &&
                initialBoard.contentDeepEquals(other.initialBoard) &&
                solution.contentDeepEquals(other.solution)
    }

    /**
     * Hashes the same contents equals compares, so equal puzzles share a hash.
     */
    override fun hashCode(): Int {
        var result = initialBoard.contentDeepHashCode()
        result = 31 * result + solution.contentDeepHashCode()
        result = 31 * result + difficulty.hashCode()
        return result
    }
}
