/*
 * Checks the grant first and calls back synchronously when the permission is already held.
 * Otherwise it launches the RequestPermission contract through ActivityResultHelper, so a request
 * can be made at any point in the activity's life, and answers asynchronously when the user
 * responds.
 */
package qsbk.app.core.ext.activityresult

import android.Manifest
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import android.content.pm.PackageManager

/**
 * Asks for one runtime permission and answers (permission, granted); a permission already held
 * is answered at once without asking.
 */
object PermissionRequester {

    @JvmStatic
    fun request(activity: ComponentActivity, permission: String, callback: (Pair<String, Boolean>) -> Unit) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback(Pair(permission, true))
            return
        }
        // granted == true also maps a null result to false.
        ActivityResultHelper.getInstance().launch(activity, ActivityResultContracts.RequestPermission(), permission) { granted ->
            callback(Pair(permission, granted == true))
        }
    }

    @JvmStatic
    fun writeStoragePermission(activity: ComponentActivity, callback: (Pair<String, Boolean>) -> Unit) {
        request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, callback)
    }
}
