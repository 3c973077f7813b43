/*
 * Adds null-tolerant Fresco loading helpers to GenericDraweeView, plus two ways to fetch a decoded
 * bitmap from a URL outside any view. The richer load overloads set up rounding, border and
 * placeholder on the view's hierarchy, changing the hierarchy it already has or building a new
 * one. They then swap in a controller for the new source. The shorter overloads only replace the
 * controller. The two bitmap fetchers share one request pipeline: one hands out the pipeline's
 * reference through an RxJava Maybe, and the other copies the bitmap and posts it to a callback
 * through runOnUiThread.
 */
@file:JvmName("FrescoImageKt")

package qsbk.app.core.ext

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.references.CloseableReference
import com.facebook.common.util.UriUtil
import com.facebook.datasource.BaseDataSubscriber
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.core.DefaultExecutorSupplier
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.image.CloseableBitmap
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.request.ImageRequestBuilder
import io.reactivex.rxjava3.core.Maybe
import java.io.File

fun GenericDraweeView?.load(uri: String?, placeholderRes: Int = 0) {
    // If parsing throws, Uri.EMPTY is used so the delegated call still receives a non-null Uri.
    val finalUri = try {
        Uri.parse(uri)
    } catch (ex: Exception) {
        Uri.EMPTY
    }
    // Delegates with no circle crop, a zero border colour and width, and no padding, so only the
    // placeholder takes effect.
    this.load(finalUri, placeholderRes, false, 0, 0f)
}

/**
 * With a placeholderRes of 0 the placeholder is left as it is; the rounding params always replace
 * whatever rounding the hierarchy had.
 */
fun GenericDraweeView?.load(uri: Uri, placeholderRes: Int = 0, asCircle: Boolean = false,
                           @ColorInt borderColor: Int = Color.TRANSPARENT, borderWidth: Float = getDp(1f), paddingWidth: Float = 0f,
                           listener: ControllerListener<Any>? = null) {
    // A null receiver makes the call a no-op, so callers can pass views that may not be bound.
    if (this == null) return
    val roundingParams = RoundingParams()
    roundingParams.setBorder(borderColor, borderWidth)
    roundingParams.padding = paddingWidth
    roundingParams.roundAsCircle = asCircle
    // Changing an existing hierarchy keeps its other settings, while a view without one gets a
    // fresh hierarchy built from its resources.
    if (hasHierarchy()) {
        if (placeholderRes != 0) {
            hierarchy.setPlaceholderImage(placeholderRes)
        }
        hierarchy.setRoundingParams(roundingParams)
    } else {
        val hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(context.resources)
                .setRoundingParams(roundingParams)
        hierarchyBuilder.setRoundingParams(roundingParams)
        if (placeholderRes != 0) {
            hierarchyBuilder.setPlaceholderImage(placeholderRes)
        }
        hierarchy = hierarchyBuilder.build()
    }
    // Passing the current controller lets Fresco reuse it rather than build a new one; the
    // listener, when given, gets this load's events.
    controller = Fresco.newDraweeControllerBuilder()
            .setOldController(controller)
            .setControllerListener(listener)
            .setUri(uri)
            .build()
}

/**
 * Round avatar with a 1dp ring of ringColor. needResize decodes the image at the view's laid-out
 * size instead of its full size.
 */
fun GenericDraweeView?.load(uri: Uri, placeholderRes: Int = 0, needResize: Boolean, @ColorInt ringColor: Int) {
    if (this == null) return
    // Circle crop with a ring of ringColor that is 1dp wide, converted to pixels by getDp.
    val roundingParams = RoundingParams.asCircle().setBorder(ringColor, getDp(1f))
    if (hasHierarchy()) {
        if (placeholderRes != 0) {
            hierarchy.setPlaceholderImage(placeholderRes)
        }
        hierarchy.roundingParams = roundingParams
    } else {
        val hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(context.resources)
                .setRoundingParams(roundingParams)
        if (placeholderRes != 0) {
            hierarchyBuilder.setPlaceholderImage(placeholderRes)
        }
        hierarchy = hierarchyBuilder.build()
    }
    val requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri)
    // width and height are the view's current laid-out size, which is 0 before layout, so resizing
    // is skipped then and the full image is decoded; a laid-out 120x120 view asks the decoder for
    // about 120x120.
    if (needResize && width > 0 && height > 0) {
        requestBuilder.resizeOptions = ResizeOptions(width, height)
    }
    controller = Fresco.newDraweeControllerBuilder()
            .setOldController(controller)
            .setImageRequest(requestBuilder.build())
            .build()
}

/**
 * This and the next three overloads only install a controller for the source, leaving hierarchy,
 * placeholder and rounding untouched and not passing the old controller.
 */
fun GenericDraweeView?.load(@DrawableRes resId: Int) {
    if (this == null) return
    controller = Fresco.newDraweeControllerBuilder()
            .setUri(UriUtil.getUriForResourceId(resId))
            .build()
}

fun GenericDraweeView?.load(file: File) {
    if (this == null) return
    controller = Fresco.newDraweeControllerBuilder()
            .setUri(UriUtil.getUriForFile(file))
            .build()
}

fun GenericDraweeView?.load(url: String?) {
    if (this == null) return
    controller = Fresco.newDraweeControllerBuilder()
            .setUri(url?.uri())
            .build()
}

fun GenericDraweeView?.load(uri: Uri) {
    if (this == null) return
    controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .build()
}

/**
 * The fetch starts as soon as this is called, but its result is observed only on subscription; the
 * Maybe emits the decoded bitmap reference, which the subscriber then owns and must close, or
 * completes empty on failure or a non-bitmap image.
 */
fun getBitmapFromDataSource(context: Context, url: String): Maybe<CloseableReference<CloseableBitmap>> {
    val request = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(url))
            .build()
    val dataSource = Fresco.getImagePipeline()
            .fetchDecodedImage(request, context)
    return Maybe.create { emitter ->
        dataSource.subscribe(object : BaseDataSubscriber<CloseableReference<CloseableImage>>() {
            override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                emitter.onComplete()
            }

            override fun onNewResultImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
                // Intermediate results, such as progressive scans, arrive before the final one and
                // are ignored.
                if (!dataSource.isFinished) return
                val ref = dataSource.result
                if (ref?.get() is CloseableBitmap) {
                    @Suppress("UNCHECKED_CAST")
                    emitter.onSuccess(ref as CloseableReference<CloseableBitmap>)
                } else {
                    // A result that is not a bitmap, such as an animated image, is closed here so
                    // its memory is released.
                    CloseableReference.closeSafely(ref)
                }
                // After onSuccess the Maybe is already terminated, so this completion only matters
                // in the empty cases.
                emitter.onComplete()
            }
        }, CallerThreadExecutor.getInstance())
    }
}

/**
 * Delivers a bitmap copy or null to action through runOnUiThread; a null or empty url calls action
 * with null at once on the caller's thread, without fetching.
 */
fun getBitmapFromDataSource(context: Context, url: String?, action: ((Bitmap?) -> Unit)? = null) {
    if (url.isNullOrEmpty()) {
        action?.invoke(null)
        return
    }
    val request = ImageRequestBuilder
            .newBuilderWithSource(Uri.parse(url))
            .build()
    val dataSource = Fresco.getImagePipeline()
            .fetchDecodedImage(request, context)
    dataSource.subscribe(object : BaseBitmapDataSubscriber() {
        override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {
            runOnUiThread {
                action?.invoke(null)
            }
        }

        override fun onNewResultImpl(bitmap: Bitmap?) {
            // BaseBitmapDataSubscriber closes the underlying reference after this callback
            // returns, so the bitmap is copied first to stay valid for action; a null config falls
            // back to ARGB_8888.
            val copy = bitmap?.let { it.copy(it.config ?: Bitmap.Config.ARGB_8888, false) }
            runOnUiThread {
                action?.invoke(copy)
            }
        }
    }, CallerThreadExecutor.getInstance())
}
