/*
 * Builds a notification channel from an id, name and importance; the factory needs API level 26
 * (Android O) or later.
 */
package ru.dalnedor.otf

import android.app.NotificationChannel
import android.os.Build
import androidx.annotation.RequiresApi

object NotificationChannelHelper {

    fun empty() {

    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun create(channelId: String, channelName: CharSequence, importance: Int) = NotificationChannel(channelId, channelName, importance)

}
