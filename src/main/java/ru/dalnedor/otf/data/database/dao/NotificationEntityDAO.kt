/*
 * Room DAO for the notifications table. It inserts a push or replaces one with the same primary
 * key, updates a push, lists a project's pushes in arrival order and checks whether any are
 * unread.
 */
package ru.dalnedor.otf.data.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import ru.dalnedor.otf.data.database.entity.NotificationEntity

@Dao
interface NotificationEntityDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(entity: NotificationEntity)

    @Update
    fun update(entity: NotificationEntity)

    /** Oldest first. */
    @Query("SELECT * FROM notifications WHERE projectId = :projectId ORDER BY createdAt ASC, rowid ASC")
    fun getProjectPushes(projectId: String): List<NotificationEntity>

    /**
     * Returns true once one unread row of the project exists; Room stores isRead as 0 or 1.
     */
    @Query("SELECT EXISTS(SELECT 1 FROM notifications WHERE projectId = :projectId AND isRead = 0)")
    fun hasUnread(projectId: String): Boolean
}
