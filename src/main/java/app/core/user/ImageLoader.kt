/*
 * Wraps Fresco's image pipeline to put images into drawee views (blurred, animated or static) and
 * to hand bitmaps to callers through a callback, a coroutine or a synchronous memory-cache lookup.
 * Bitmaps for callers are always copies, so the pipeline's reference can be closed while the
 * caller keeps the bitmap. A pipeline DataSource feeds one of two subscribers, each of which calls
 * a BitmapCallback; ContinuationBitmapCallback turns that callback into a resumed coroutine. The
 * only instance state is the decode options that buildStaticImageRequest builds lazily and reuses.
 * insertToFileCache copies a local file into the main disk cache under a URL's key, then
 * prefetches that URL into memory.
 */
package app.core.user

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.widget.ImageView
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.executors.UiThreadImmediateExecutorService
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory
import com.facebook.imagepipeline.common.ImageDecodeOptions
import com.facebook.imagepipeline.common.ImageDecodeOptionsBuilder
import com.facebook.imagepipeline.core.ImagePipelineFactory
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequest
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.io.File
import java.io.FileInputStream
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class ImageLoader {

    /**
     * Receives the outcome of a bitmap load: call may be given null, and fail reports a pipeline
     * failure or a result with no usable bitmap.
     */
    interface BitmapCallback {
        fun call(bitmap: Bitmap?)

        fun fail()
    }

    /**
     * A non-null bitmap resumes the coroutine with its value, while null or fail resumes it with
     * IllegalStateException. The isActive checks skip any continuation that is already cancelled
     * or resumed, because resuming it a second time would throw.
     */
    class ContinuationBitmapCallback(private val continuation: CancellableContinuation<Bitmap>) : BitmapCallback {
        override fun call(bitmap: Bitmap?) {
            if (continuation.isActive) {
                bitmap?.let {
                    // The empty onCancellation handler means that if the coroutine is cancelled
                    // during the resume, the bitmap is dropped without being recycled.
                    continuation.resume(it, onCancellation = { })
                } ?: continuation.resumeWithException(IllegalStateException("bitmap is Null"))
            }
        }

        override fun fail() {
            if (continuation.isActive) {
                continuation.resumeWithException(IllegalStateException("bitmap is Null"))
            }
        }
    }

    /**
     * Built on first use and then shared by every static request from this instance; access is not
     * synchronized.
     */
    private var mStaticImageDecodeOptions: ImageDecodeOptions? = null

    /**
     * Forcing a static image makes the pipeline decode animated sources as a single still bitmap.
     */
    fun buildStaticImageRequest(url: String?): ImageRequest {
        if (mStaticImageDecodeOptions == null) {
            mStaticImageDecodeOptions = ImageDecodeOptionsBuilder<ImageDecodeOptionsBuilder<*>>()
                .setForceStaticImage(true)
                .build()
        }
        val mStaticImageUri = Uri.parse(url)
        return ImageRequestBuilder.newBuilderWithSource(mStaticImageUri)
            .setImageDecodeOptions(mStaticImageDecodeOptions)
            .build()
    }


    fun clearMemoryCaches() {
        Fresco.getImagePipeline().clearMemoryCaches()
    }

    /**
     * Wraps the url in a static request and delegates to the request-based overload.
     */
    fun getCacheBitmap(context: Context?, url: String?, callback: BitmapCallback?) {
        getCacheBitmap(context, buildStaticImageRequest(url), callback)
    }

    /**
     * 加载图片到缓存文件中
     */
    fun insertToFileCache(context: Context?, url: String?, path: String?) {
        // An empty url or path, or a file that does not exist, leaves the cache untouched.
        if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(path)) {
            val file = File(path)
            if (!file.exists()) {
                return
            }
            val request = ImageRequest.fromUri(url) ?: return
            // The key comes from the URL's request, so a later fetch of that URL can find these
            // file bytes in the disk cache.
            val cacheKey = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, context)
            val imagePipelineFactory = ImagePipelineFactory.getInstance()
            val fileCache = imagePipelineFactory.mainFileCache
            try {
                // insert hands this writer the cache output stream, and the file is copied into it
                // in 2048-byte chunks until read returns -1.
                fileCache.insert(cacheKey) { os ->
                    val fis = FileInputStream(file)
                    try {
                        val buff = ByteArray(2048)
                        var len: Int
                        while (fis.read(buff).also { len = it } > -1) {
                            os.write(buff, 0, len)
                        }
                        os.flush()
                        // Runs inside the writer, before insert returns, so that the decoded image
                        // also lands in the bitmap memory cache.
                        prefetchToBitmapCache(context, request)
                    } catch (e: Exception) {
                        // Rethrown so that insert sees the failure; the finally block closes both
                        // streams on either path.
                        throw e
                    } finally {
                        os.close()
                        fis.close()
                    }
                }
            } catch (t: Throwable) {
                // Any failure, including one thrown by insert, is only logged.
                t.printStackTrace()
            }
        }
    }

    /**
     * The result is delivered on the UI thread. The returned data source lets the caller close it
     * to cancel the load, and the subscriber also closes it once a final result is handled.
     */
    fun loadBitmap(bigUri: Uri, bitmapCallback: BitmapCallback): DataSource<CloseableReference<CloseableImage>> {
        val imageRequest = ImageRequestBuilder.newBuilderWithSource(bigUri)
            .setImageDecodeOptions(
                ImageDecodeOptionsBuilder<ImageDecodeOptionsBuilder<*>>().setForceStaticImage(true).build()
            )
            .build()

        val imagePipeline = Fresco.getImagePipeline()
        val dataSource = imagePipeline.fetchDecodedImage(imageRequest, null)

        dataSource.subscribe(
            BitmapDataSubscriber(bitmapCallback, dataSource),
            UiThreadImmediateExecutorService.getInstance()
        )
        return dataSource
    }

  /**
   * Hands the callback a copy of the decoded bitmap, then closes both the result reference and the
   * data source so the pipeline can free the original.
   */
  class BitmapDataSubscriber(
    private val bitmapCallback: BitmapCallback,
    private val source: DataSource<CloseableReference<CloseableImage>>
  ) : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
    override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
      // Intermediate results are ignored, and only the finished result is handled.
      if (!dataSource.isFinished) {
        return
      }
      var result: CloseableReference<CloseableImage>? = null
      try {
        result = dataSource.result
        val image: CloseableImage? = result?.get()
        if (image is CloseableBitmap) {
          // 源图片
          val bmp = image.underlyingBitmap
          if (bmp != null) {
            // 获取图片的副本，去掉原图的引用关系，这样dataSource.close()之后原图占有的内存会被释放
            val copyBmp = bmp.copy(bmp.config ?: Bitmap.Config.ARGB_8888, true)
            bitmapCallback.call(copyBmp)
            return
          }
        }
        // Reached when the image is not a CloseableBitmap or its bitmap is null.
        bitmapCallback.fail()
      } catch (e: java.lang.Exception) {
        e.printStackTrace()
        bitmapCallback.fail()
      } finally {
        try {
          CloseableReference.closeSafely(result)
          source.close()
        } catch (e: java.lang.Exception) {
          e.printStackTrace()
        }
      }
    }

    override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
      bitmapCallback.fail()
    }
  }

    /**
     * The post-processor box-blurs the decoded image with the given iterations and radius. Passing
     * the old controller lets the view reuse it, and any exception is only logged.
     */
    fun loadBlurImage(imageView: SimpleDraweeView, url: String?, iterations: Int, radius: Int) {
        try {
            val uri = Uri.parse(url)
            val request = ImageRequestBuilder.newBuilderWithSource(uri)
                .setPostprocessor(IterativeBoxBlurPostProcessor(iterations, radius))
                .build()
            val controller = Fresco.newDraweeControllerBuilder()
                .setOldController(imageView.controller)
                .setImageRequest(request)
                .build()
            imageView.controller = controller
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun loadGifImage(view: ImageView?, url: String?) {
        // GIFs go through the same animated-controller path as WebP.
        loadWebpImage(view, url)
    }


    fun loadStaticImage(imageView: SimpleDraweeView, url: String?) {
        // A null url clears the view's image.
        if (url != null) {
            imageView.setImageRequest(buildStaticImageRequest(url))
        } else {
            imageView.setImageURI(null as String?)
        }
    }

    fun loadWebpImage(view: ImageView?, url: String?) {
        // Only a SimpleDraweeView can take a controller, so any other view or a null url does
        // nothing. Animations start playing once the image is loaded.
        if (url != null && view is SimpleDraweeView) {
            val draweeController = Fresco.newDraweeControllerBuilder()
                .setUri(url)
                .setAutoPlayAnimations(true)
                .build()
            view.controller = draweeController
        }
    }

    /**
     * 预加载到Bitmap内存缓存
     */
    fun prefetchToBitmapCache(context: Context?, url: String?) {
        // An empty url skips the prefetch.
        if (!TextUtils.isEmpty(url)) {
            prefetchToBitmapCache(context, ImageRequest.fromUri(url))
        }
    }

    fun getCacheBitmap(
        context: Context?,
        request: ImageRequest?,
        callback: BitmapCallback?
    ) {
        // CallerThreadExecutor runs the subscriber on whichever thread delivers the result, so the
        // callback may not be on the UI thread.
        Fresco.getImagePipeline()
            .fetchDecodedImage(request, context)
            .subscribe(BitmapCallbackSubscriber(callback), CallerThreadExecutor.getInstance())
    }

    fun prefetchToBitmapCache(context: Context?, request: ImageRequest?) {
        // Decodes into the bitmap memory cache without returning anything to the caller.
        Fresco.getImagePipeline().prefetchToBitmapCache(request, context)
    }


    /**
     * 返回bitmap的拷贝，使用完后需要主动recycle
     */
    fun getCacheBitmap(context: Context?, url: String?): Bitmap? {
        // Only the memory cache is consulted. On a miss the method returns null and starts a
        // prefetch, so a later call may find the bitmap.
        var cacheBitmap: Bitmap? = null
        try {
            val request = buildStaticImageRequest(url)
            val dataSource = Fresco.getImagePipeline()
                .fetchImageFromBitmapCache(request, context)
            var closableRef: CloseableReference<CloseableImage>? = null
            try {
                // The result is read without waiting, and null is treated as a cache miss.
                closableRef = dataSource.result
                if (closableRef != null) {
                    val closableImage = closableRef.get()
                    if (closableImage is CloseableBitmap) {
                        val bp = closableImage.underlyingBitmap
                        if (bp != null && !bp.isRecycled) {
                            // The immutable ARGB_8888 copy is independent of the cached bitmap, so
                            // the reference can be closed below.
                            cacheBitmap = bp.copy(Bitmap.Config.ARGB_8888, false)
                        }
                    }
                } else {
                    prefetchToBitmapCache(context, request)
                }
            } finally {
                closableRef?.let {
                    CloseableReference.closeSafely(it)
                }
                // Closing the reference and the data source releases the pipeline's hold on the
                // cached bitmap.
                dataSource.close()
            }
        } catch (t: Throwable) {
            // Errors are logged, and the method then returns null.
            t.printStackTrace()
        }
        return cacheBitmap
    }

    /**
     * Unlike BitmapDataSubscriber, this subscriber passes null to call for a missing or recycled
     * bitmap, or when copying throws, instead of calling fail.
     */
    class BitmapCallbackSubscriber(private val callback: BitmapCallback?) : BaseBitmapDataSubscriber() {
        override fun onNewResultImpl(bitmap: Bitmap?) {
            if (callback != null) {
                val copy = try {
                    // A recycled bitmap cannot be copied, so it is skipped and becomes null.
                    bitmap?.takeIf { !it.isRecycled }?.copy(Bitmap.Config.ARGB_8888, false)
                } catch (t: Throwable) {
                    t.printStackTrace()
                    null
                }
                callback.call(copy)
            }
        }

        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage?>?>) {
            callback?.fail()
        }
    }

    /**
     * 挂起直到Bitmap加载完成，失败时抛出异常
     */
    suspend fun loadBitmap(uri: Uri): Bitmap = suspendCancellableCoroutine{
        // The callback resumes the coroutine with the bitmap or an exception. Cancelling the
        // coroutine closes the data source and stops the fetch.
        val dataSource = loadBitmap(uri, ContinuationBitmapCallback(it))
        it.invokeOnCancellation { dataSource.close() }
    }

}
