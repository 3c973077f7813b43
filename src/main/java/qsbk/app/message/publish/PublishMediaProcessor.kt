/*
 * Uploads a chat message's local image before sending, so the chain moves on only once the image
 * has a remote URL. intercept blocks on uploadImage, which builds an UploadTask against the upload
 * endpoint and suspends until MediaUploadListener resumes with the returned URL or an
 * IMPublishException. The new URL replaces data.url and is linked to the local file in the image
 * cache. An upload failure marks the message as errored and returns it without running later
 * processors.
 */
package qsbk.app.message.publish

import android.util.Log
import com.android.volley.Request
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import qsbk.app.core.net.RequestBuilder
import qsbk.app.core.upload.UploadListener
import qsbk.app.core.upload.UploadManager
import qsbk.app.core.upload.UploadTask
import qsbk.app.core.utils.AppHelper
import qsbk.app.message.IMProcessor
import qsbk.app.message.IMPublishProcessor
import qsbk.app.message.IMPublishProcessor.PublishChain
import qsbk.app.message.manager.IMManager
import qsbk.app.message.model.IMBaseMessage
import qsbk.app.message.model.IMChatMessage
import qsbk.app.message.model.IMImage

class PublishMediaProcessor : IMPublishProcessor {
    companion object {
        const val TAG = "MediaProceed"
    }

    override fun priority() = IMProcessor.PUBLISH_PRIORITY_MEDIA_PROCESS

    suspend fun uploadImage(image: IMImage, message: IMChatMessage): String {
        return suspendCancellableCoroutine { cont ->
            val pathParts = image.localPath.split(".")
            val task = UploadTask()
                .setType(1)
                .setPath(image.localPath)
                .compress(true)
                .setUploadTokenGetBuilder(
                    RequestBuilder.url("https://api.app.example/v1/im/file/upload")
                        .method(Request.Method.POST)
                        .param("ext", pathParts[pathParts.size - 1].toLowerCase())
                )
                .setUploadListener(MediaUploadListener(cont))
            UploadManager.getInstance().newCall(task)
        }
    }

    override fun intercept(imManager: IMManager, chain: PublishChain): IMBaseMessage {
        Log.d("im_publish_processor", "PublishMediaProcessor processMessage")
        val message = chain.pre()

        if (message is IMChatMessage) {
            when (val data = message.data) {
                is IMImage -> {
                    if (data.url.isEmpty() or data.url.startsWith("file://")) {
                        try {
                            runBlocking {
                                data.url = uploadImage(data, message)
                                // Records the local file against the new URL in the image cache.
                                AppHelper.getInstance().imageProvider.insertToFileCache(
                                    null,
                                    data.url,
                                    data.localPath
                                )
                            }
                        } catch (e: Exception) {
                            // Only the state is set here; errorMsg is left as it was.
                            message.state = IMChatMessage.STATE_ERROR
                            return message
                        }
                    }
                }
            }
        }
        return chain.proceed(imManager, message)
    }

    class MediaUploadListener(private val cont: CancellableContinuation<String>) : UploadListener() {
        override fun onFailed(code: Int, errorMessage: String?) {
            val e = IMPublishException(code, errorMessage ?: "")
            cont.resumeWithException(e)
        }

        override fun onSuccess(data: JSONObject?) {
            // A null body or a missing url field resumes with an empty string, which then becomes
            // data.url without an error.
            val url = data?.optString("url") ?: ""
            cont.resume(url)
        }
    }
}
