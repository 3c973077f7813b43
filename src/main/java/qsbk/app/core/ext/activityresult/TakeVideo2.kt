/*
 * Adapts the video-capture intent to the AndroidX activity result API. The caller passes the Uri
 * the recording should be written to, and gets back the returned data Uri only when the capture
 * ended with RESULT_OK and a non-null intent.
 */
package qsbk.app.core.ext.activityresult

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import androidx.annotation.CallSuper

class TakeVideo2 : ActivityResultContract<Uri, Uri?>() {
    @CallSuper
    override fun createIntent(context: Context, input: Uri): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, input)
    }

    /**
     * Returning null means there is no shortcut result, so the capture activity is launched on
     * every call.
     */
    override fun getSynchronousResult(context: Context, input: Uri): SynchronousResult<Uri?>? = null
    /**
     * A cancelled capture, a missing intent, or an OK intent without data all yield null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?) =
        intent.takeIf { it != null && resultCode == Activity.RESULT_OK }
            ?.data
}
