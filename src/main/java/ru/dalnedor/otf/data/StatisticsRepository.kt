package ru.dalnedor.otf.data

import android.util.Log

/**
 * Usage events. There is no analytics service here, so they go to the log.
 */
class StatisticsRepository {

    fun logNotificationReceived() {
        Log.i(TAG, "notification_received")
    }

    fun logOrderCreated(totalPrice: Float) {
        Log.i(TAG, "order_created: total=$totalPrice")
    }

    private companion object {
        const val TAG = "OTF_Statistics"
    }
}
