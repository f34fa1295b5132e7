package ru.dalnedor.otf.data.database

import android.content.Context

import androidx.room.Room
import androidx.room.RoomDatabase

import ru.dalnedor.otf.data.database.dao.NotificationEntityDAO
import ru.dalnedor.otf.data.database.dao.StoryEntityDAO

abstract class AppDatabase : RoomDatabase() {
    abstract val dao: NotificationEntityDAO
    abstract val storyEntityDAO: StoryEntityDAO

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null
        /**
         * Checking and building both happen under the lock, so concurrent first calls share one
         * instance; applicationContext keeps no activity alive.
         */
        fun getInstance(context: Context): AppDatabase {
            synchronized(this) {
                return INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "database"
                ).build().also { INSTANCE = it }
            }
        }
    }
}
