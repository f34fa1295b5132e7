/*
 * Room DAO for the stories table: insert replaces a row with the same id, and getAll returns every
 * row without filtering by project.
 */
package ru.dalnedor.otf.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import ru.dalnedor.otf.data.database.entity.StoryEntity

@Dao
interface StoryEntityDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: StoryEntity)

    @Query("SELECT * FROM stories")
    fun getAll(): List<StoryEntity>
}
