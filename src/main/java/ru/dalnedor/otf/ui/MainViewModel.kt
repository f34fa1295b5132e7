package ru.dalnedor.otf.ui

import android.app.Activity
import android.util.Log

import androidx.lifecycle.ViewModel

import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability

import ru.dalnedor.otf.App
import ru.dalnedor.otf.data.database.repository.NotificationEntityRepository

class MainViewModel(private val repository: NotificationEntityRepository) : ViewModel() {

    /**
     * The update manager; when null the first check creates the Play one for the activity.
     * Tests may set a FakeAppUpdateManager here before MainActivity starts.
     */
    var appUpdateManager: AppUpdateManager? = null

    private var installListener: InstallStateUpdatedListener? = null

    /**
     * Starts a flexible update when one is available. [onDownloaded] is called once the update is
     * downloaded (also when it already was). Failures, such as no Play Store, are only logged.
     */
    fun checkAppUpdates(activity: Activity, onDownloaded: (AppUpdateManager) -> Unit) {
        try {
            val manager = appUpdateManager ?: AppUpdateManagerFactory.create(activity).also { appUpdateManager = it }

            // One listener at a time: a new MainActivity replaces the previous one's callback.
            installListener?.let { manager.unregisterListener(it) }
            val listener = object : InstallStateUpdatedListener {
                override fun onStateUpdate(state: InstallState) {
                    if (state.installStatus() == InstallStatus.DOWNLOADED) onDownloaded(manager)
                }
            }
            installListener = listener
            manager.registerListener(listener)

            manager.appUpdateInfo
                .addOnSuccessListener { info ->
                    if (info.installStatus() == InstallStatus.DOWNLOADED) {
                        onDownloaded(manager)
                    } else if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        && info.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)
                        && !activity.isFinishing && !activity.isDestroyed
                    ) {
                        try {
                            manager.startUpdateFlowForResult(
                                info,
                                activity,
                                AppUpdateOptions.defaultOptions(AppUpdateType.FLEXIBLE),
                                UPDATE_REQUEST_CODE
                            )
                        } catch (e: Exception) {
                            Log.w(TAG, "Update flow not started", e)
                        }
                    }
                }
                .addOnFailureListener { e -> Log.w(TAG, "Update check failed: ${e.message}") }
        } catch (e: Exception) {
            Log.w(TAG, "Update check failed", e)
        }
    }

    fun checkNotificationStatusBadge(): Boolean = repository.hasUnreadPushes(App.appID)

    override fun onCleared() {
        installListener?.let { appUpdateManager?.unregisterListener(it) }
        installListener = null
    }

    companion object {
        const val UPDATE_REQUEST_CODE = 7001
        private const val TAG = "OTF_Update"
    }
}
