/*
 * Room row in the stories table recording, for each story id, whether it was viewed.
 */
package ru.dalnedor.otf.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "stories")
data class StoryEntity(
    @PrimaryKey val id: Int,
    val projectId: String,
    var isViewed: Boolean
)
