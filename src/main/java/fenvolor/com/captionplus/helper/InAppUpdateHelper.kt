/*
 * Runs a Play in-app update check for an activity and starts either a flexible or an immediate
 * update flow, chosen by one of two request codes. checkUpdate stores the activity and chosen
 * type, creates the AppUpdateManager and asynchronously fetches update info. If an update is
 * available and the chosen type is allowed, it registers itself as the install-state listener and
 * launches the flow. onStateUpdate reacts to the download and install states, and for a flexible
 * update it hands off to a snackbar that completes the install.
 */
package fenvolor.com.captionplus.helper

import android.app.Activity
import android.widget.Toast
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.google.android.play.core.tasks.Task
import fenvolor.com.captionplus.customView.CustomSnackbar

/**
 * The same instance is both the launcher of the flow and the listener registered on the manager,
 * so state updates land on the fields set in checkUpdate.
 */
class InAppUpdateHelper : InstallStateUpdatedListener {
    private lateinit var appUpdateManager: AppUpdateManager
    private var appUpdateInfo: AppUpdateInfo? = null
    /**
     * Set by checkUpdate, which must run before any other method. The update flow and
     * onStateUpdate read this, along with the lateinit manager.
     */
    lateinit var activity: Activity
    /**
     * Holds the request code passed to checkUpdate. onStateUpdate uses it to tell a flexible
     * download from an immediate one.
     */
    private var activeType: Int = 0

    companion object {
        /**
         * Each constant is both the type selector for checkUpdate and the request code the flow
         * reports back to the activity.
         */
        const val FLEXIBLE_REQ_CODE: Int = 2541
        const val IMMEDIATE_REQ_CODE: Int = 2542
    }

    fun checkUpdate(activity: Activity, type: Int) {
        this.activity = activity
        activeType = type
        appUpdateManager = AppUpdateManagerFactory.create(activity)
        val appUpdateInfoTask: Task<AppUpdateInfo> = appUpdateManager.appUpdateInfo

        // Any type value other than the two constants, and any availability other than
        // UPDATE_AVAILABLE, ends here with no flow started.
        appUpdateInfoTask.addOnSuccessListener {
            appUpdateInfo = it
            if (it.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                if (type == FLEXIBLE_REQ_CODE) {
                    flexibleUpdate(it, appUpdateManager)
                } else if (type == IMMEDIATE_REQ_CODE) {
                    immediateUpdate(it, appUpdateManager)
                }
            }
        }
    }

    private fun immediateUpdate(it: AppUpdateInfo, appUpdateManager: AppUpdateManager) {
        if (it.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            // The listener is registered before the flow starts so that no download state is
            // missed.
            appUpdateManager.registerListener(this)
            appUpdateManager.startUpdateFlowForResult(
                it, AppUpdateType.IMMEDIATE,
                activity, IMMEDIATE_REQ_CODE
            )
        }

    }

    private fun flexibleUpdate(it: AppUpdateInfo, appUpdateManager: AppUpdateManager) {
        if (it.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
            appUpdateManager.registerListener(this)
            appUpdateManager.startUpdateFlowForResult(
                it, AppUpdateType.FLEXIBLE,
                activity, FLEXIBLE_REQ_CODE
            )
        }
    }

    override fun onStateUpdate(state: InstallState) {
        when (state.installStatus()) {
            InstallStatus.DOWNLOADED -> {
                // Only the flexible path shows the install snackbar. An immediate update only gets
                // the toast below.
                if (activeType == FLEXIBLE_REQ_CODE) {
                    CustomSnackbar.makeUpdateSnackbar(activity, appUpdateManager)
                    // The install step restarts the app, so INSTALLED may never arrive here.
                    appUpdateManager.unregisterListener(this)
                }
                Toast.makeText(activity, "Update downloaded", Toast.LENGTH_LONG)
                    .show()
            }
            InstallStatus.INSTALLED -> {
                Toast.makeText(activity, "Update installed", Toast.LENGTH_LONG)
                    .show()
                // Unregistered on INSTALLED, on a failed or cancelled update, and after a flexible
                // download. Other states are ignored and leave the listener registered.
                appUpdateManager.unregisterListener(this)
            }
            InstallStatus.FAILED, InstallStatus.CANCELED -> {
                appUpdateManager.unregisterListener(this)
            }

        }
    }
}
