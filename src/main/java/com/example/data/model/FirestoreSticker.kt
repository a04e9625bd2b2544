/*
 * Reads a user's sticker document from Firestore and converts it into the local StickerEntity,
 * dropping userId and reducing the two server timestamps to one unlock time.
 */
package com.example.data.model

import com.google.firebase.Timestamp
import com.google.firebase.firestore.DocumentId
import com.google.firebase.firestore.IgnoreExtraProperties
import com.google.firebase.firestore.ServerTimestamp

@IgnoreExtraProperties
data class FirestoreSticker(
    @DocumentId val id: String = "",
    val userId: String = "",
    val title: String = "",
    val description: String = "",
    val iconName: String = "",
    val category: String = "",
    val unlocked: Boolean = false,
    @ServerTimestamp val createdAt: Timestamp? = null,
    @ServerTimestamp val updatedAt: Timestamp? = null
) {
    /**
     * unlockedAt is updatedAt, falling back to createdAt, in epoch milliseconds; a locked sticker,
     * or one with neither timestamp set yet, gets null.
     */
    fun toEntity(): StickerEntity {
        return StickerEntity(
            id = id,
            title = title,
            description = description,
            iconName = iconName,
            category = category,
            unlocked = unlocked,
            unlockedAt = if (unlocked) (updatedAt ?: createdAt)?.toDate()?.time else null
        )
    }
}
