package ru.dalnedor.otf.data.database.repository

import ru.dalnedor.otf.data.database.AppDatabase
import ru.dalnedor.otf.data.database.entity.NotificationEntity

/**
 * Synchronous access to the stored pushes (the database allows main-thread queries).
 */
class NotificationEntityRepository(db: AppDatabase) {

    private val dao = db.dao

    /** The project's pushes, oldest first. */
    fun getProjectPushes(appID: String): List<NotificationEntity> = dao.getProjectPushes(appID)

    fun updatePush(entity: NotificationEntity) {
        dao.update(entity)
    }

    /** Inserts, or replaces the push with the same id. */
    fun savePush(entity: NotificationEntity) {
        dao.insert(entity)
    }

    fun hasUnreadPushes(appID: String): Boolean = dao.hasUnread(appID)
}
