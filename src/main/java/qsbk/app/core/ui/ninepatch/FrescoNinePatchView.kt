/*
 * Fetches an image through Fresco's pipeline and installs a copy of it as this view's background,
 * stretched as a nine-patch. The public load(String) converts the string to a Uri, and the private
 * load(Uri) closes any earlier fetch, starts a static-image decode and subscribes on the UI
 * thread. The subscriber copies the decoded bitmap and hands it to loadBitmapAsNinepatchBg. The
 * single datasource field is closed when a new load starts or the view detaches.
 */
package qsbk.app.core.ui.ninepatch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import qsbk.app.core.ext.uri

class FrescoNinePatchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var datasource: DataSource<CloseableReference<CloseableImage>>? = null

    private fun loadBitmapAsNinepatchBg(bitmap: Bitmap?) {
        bitmap?.apply {
            val builder = NinePatchChunk.NinePatchChunkBuilder()
            // 左右拉伸区域
            builder.xDiv(Div(width / 2, width / 2 + 1))
            // 上下拉伸区域
            builder.yDiv(Div(0, height))

            val chunk = builder.build()
            // Rect() gives zero padding.
            background =
                SafeNinePatchDrawable(resources, this, chunk.toBytes(), Rect(), null)
        }
    }

    fun closeDataSource() {
        datasource?.apply {
            try {
                close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Cleared even when close() throws, so the next load starts fresh.
            datasource = null
        }
    }

    fun load(s: String?) {
        s?.apply {
            load(uri(s))
        }
    }

    override fun onDetachedFromWindow() {
        closeDataSource()
        super.onDetachedFromWindow()
    }

    private fun load(
        uri: Uri
    ) {
        closeDataSource()
        val request = ImageRequestBuilder.newBuilderWithSource(uri).setImageDecodeOptions(
            ImageDecodeOptions.newBuilder().setForceStaticImage(true).build()
        ).build()
        datasource = Fresco.getImagePipeline().fetchDecodedImage(
            request, null
        )
        val subscriber: BaseDataSubscriber<CloseableReference<CloseableImage>?> =
            object : BaseDataSubscriber<CloseableReference<CloseableImage>?>() {
                override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>?>) {
                    // Intermediate results such as progressive scans are ignored; only the final
                    // result is used.
                    if (!dataSource.isFinished) {
                        return
                    }
                    var result: CloseableReference<CloseableImage>? = null
                    try {
                        result = dataSource.result
                        val image = result?.get()
                        if (image is CloseableBitmap) {
                            val bitmap = image.underlyingBitmap
                            // Copies the bitmap because the reference is closed in finally, which
                            // can release the pooled original. A null config falls back to
                            // ARGB_8888.
                            loadBitmapAsNinepatchBg(bitmap.copy(bitmap.config ?: Bitmap.Config.ARGB_8888, false))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // Releases the reference on every path, including a decode that yields no
                        // bitmap.
                        CloseableReference.closeSafely(result)
                    }
                }

                // On failure the current background is left as it was.
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>?>) {
                }
            }
        datasource?.subscribe(
            subscriber,
            UiThreadImmediateExecutorService.getInstance()
        )
    }
}
