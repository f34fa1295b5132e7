/*
 * Room row for a received push, with a mapper to the PreviewNotify list model and a factory that
 * builds a fresh, unread row from raw push fields.
 */
package ru.dalnedor.otf.data.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.time.LocalDate
import java.time.format.DateTimeFormatter

import ru.dalnedor.otf.data.model.PreviewNotify

/**
 * A received push. [id] is the push's own id, so a repeated push replaces its row.
 */
@Entity(tableName = "notifications")
data class NotificationEntity(
    @PrimaryKey val id: Int,
    val projectId: String,
    val title: String,
    val message: String,
    val imageUrl: String,
    /** "yyyy-M-d", the format NoticeAdapter shows. */
    val date: String,
    var isRead: Boolean,
    val actionType: Int,
    val createdAt: Long
) {
    /**
     * Copies only the id, title, message, image URL and date; projectId, isRead, actionType and
     * createdAt are not carried over.
     */
    fun toPreviewNotify(): PreviewNotify {
        val notify = PreviewNotify()
        notify.setId(id)
        notify.setTitle(title)
        notify.setMessage(message)
        notify.setImageUrl(imageUrl)
        notify.setDate(date)
        return notify
    }

    /**
     * fromPush takes both date and createdAt from the device clock at call time, so a push
     * inserted again with the same id replaces the row and takes the time of its latest arrival.
     */
    companion object {
        /**
         * An unread entity dated today; null texts become "".
         */
        @JvmStatic
        fun fromPush(
            id: Int,
            projectId: String?,
            title: String?,
            message: String?,
            imageUrl: String?,
            actionType: Int
        ): NotificationEntity = NotificationEntity(
            id = id,
            projectId = projectId ?: "",
            title = title ?: "",
            message = message ?: "",
            imageUrl = imageUrl ?: "",
            date = LocalDate.now().format(DateTimeFormatter.ofPattern("yyyy-M-d")),
            isRead = false,
            actionType = actionType,
            createdAt = System.currentTimeMillis()
        )
    }
}
