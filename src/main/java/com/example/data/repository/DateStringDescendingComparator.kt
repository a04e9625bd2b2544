/*
 * Orders daily challenges by dateString in reverse natural order by swapping the arguments passed
 * to compareValues.
 */
package com.example.data.repository

import com.example.data.model.DailyChallengeEntity

class DateStringDescendingComparator : Comparator<DailyChallengeEntity> {
    override fun compare(a: DailyChallengeEntity, b: DailyChallengeEntity) =
        compareValues(b.dateString, a.dateString) // Descending sort by date string
}
