/*
 * Defines the Room database for notification and story entities and hands out one shared instance
 * per process. getInstance locks on the companion object on every call and builds the database on
 * first use from the application context. It stores the result in the volatile field, so later
 * calls return that same object.
 */
package ru.dalnedor.otf.data.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import ru.dalnedor.otf.data.database.dao.NotificationEntityDAO
import ru.dalnedor.otf.data.database.dao.StoryEntityDAO
import ru.dalnedor.otf.data.database.entity.NotificationEntity
import ru.dalnedor.otf.data.database.entity.StoryEntity

@Database(entities = [NotificationEntity::class, StoryEntity::class], version = 1, exportSchema = false)
abstract class AppDatabase : RoomDatabase() {
    abstract val dao: NotificationEntityDAO
    abstract val storyEntityDAO: StoryEntityDAO

    companion object {
        @Volatile
        private var INSTANCE: AppDatabase? = null
        fun getInstance(context: Context): AppDatabase {
            synchronized(this) {
                // allowMainThreadQueries lets the DAOs run on the UI thread without Room throwing.
                return INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "database"
                ).allowMainThreadQueries().build().also { INSTANCE = it }
            }
        }
    }
}
