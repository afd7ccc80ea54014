package max

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the runtime permissions that login needs, then tells its listener once all are
 * granted. The activity is only used once it has been created.
 */
class LoginHelper(private val activity: Activity, private val listener: Listener) {
    interface Listener {
        fun setButtonsClickable(clickable: Boolean)
        fun onPermissionsGranted()
    }

    /**
     * True only when every permission in PERMISSIONS is granted.
     */
    fun hasPermissions(): Boolean = PERMISSIONS.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    fun requestPermissions() {
        if (hasPermissions()) {
            listener.onPermissionsGranted()
        } else {
            // The buttons stay unclickable until onPermissionsResult turns them back on, so they
            // can't start a second request while one is pending.
            listener.setButtonsClickable(false)
            ActivityCompat.requestPermissions(activity, PERMISSIONS, REQUEST_CODE)
        }
    }

    /** Called with the answer to the request. */
    fun onPermissionsResult() {
        // The buttons come back whatever the answer; the listener hears of success only when all
        // permissions are granted.
        listener.setButtonsClickable(true)
        if (hasPermissions()) {
            listener.onPermissionsGranted()
        }
    }

    companion object {
        const val REQUEST_CODE = 1
        val PERMISSIONS = arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE)

        /**
         * A missing result counts as denied: two permissions and one granted result give
         * "android.permission.RECORD_AUDIO granted, android.permission.READ_PHONE_STATE denied".
         */
        fun describeResults(permissions: Array<String>, grantResults: IntArray): String =
            permissions.indices.joinToString { i ->
                permissions[i] + (if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) " granted" else " denied")
            }
    }
}
