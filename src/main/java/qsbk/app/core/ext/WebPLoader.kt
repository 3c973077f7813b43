/*
 * Repeats a WebP image load into a SimpleDraweeView on a timer tied to a lifecycle owner. A
 * builder collects the view, owner, url, placeholder, interval and play count. build validates
 * these and registers the loader as an observer. Each load call sets a fresh Fresco controller,
 * asks AppHelper's image provider to load the same url, then schedules the next load in the
 * owner's lifecycleScope.
 */
package qsbk.app.core.ext

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import qsbk.app.core.utils.AppHelper

class WebPLoader private constructor(val params: WebPLoaderBuilder) : DefaultLifecycleObserver {

    private var count = 0

    /**
     * A missing owner, view or url fails here with IllegalArgumentException, so build throws
     * rather than returning a half-set loader.
     */
    init {
        if (params.owner == null) {
            throw IllegalArgumentException("owner must not null.")
        }
        if (params.imageView == null) {
            throw IllegalArgumentException("imageView must not null.")
        }
        if (params.urlString == null) {
            throw IllegalArgumentException("uri must not null.")
        }
        params.owner!!.lifecycle.addObserver(this)
    }


    fun load() {
        // Counts calls so far. With playCount 3, loads run at 0, at one interval and at two
        // intervals; the third call sees count 3 and stops.
        count++
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(params.urlString)
            .setAutoPlayAnimations(true) // 让其动起来
            .build()

        val hierarchy = params.imageView?.hierarchy
        // 0 means no placeholder, so the hierarchy's current one is kept.
        if (params.placeholderRes != 0) {
            hierarchy?.setPlaceholderImage(params.placeholderRes)
            params.imageView?.hierarchy = hierarchy
        }
        hierarchy?.setFadeDuration(0)
        params.imageView?.setController(controller)

        AppHelper.getInstance().imageProvider.loadWebpImage(params.imageView, params.urlString)

        // 间隔 interval 毫秒后重新加载
        if (count < params.playCount) params.owner?.lifecycleScope?.launch {
            delay(params.interval)
            load()
        }

    }


    class WebPLoaderBuilder {
        internal var imageView: SimpleDraweeView? = null
        internal var owner: LifecycleOwner? = null
        internal var placeholderRes = 0
        internal var urlString: String? = null
        internal var interval = 1000L
        internal var playCount = Int.MAX_VALUE


        fun playCount(playCount: Int): WebPLoaderBuilder {
            this.playCount = playCount
            return this
        }

        fun interval(interval: Long): WebPLoaderBuilder {
            this.interval = interval
            return this
        }

        fun build(): WebPLoader {
            return WebPLoader(this)
        }

        fun imageView(imageView: SimpleDraweeView): WebPLoaderBuilder {
            this.imageView = imageView
            return this
        }


        fun lifecycleOwner(owner: LifecycleOwner): WebPLoaderBuilder {
            this.owner = owner
            return this
        }

        fun placeholderRes(placeholderRes: Int): WebPLoaderBuilder {
            this.placeholderRes = placeholderRes
            return this
        }

        fun uri(urlString: String): WebPLoaderBuilder {
            this.urlString = urlString
            return this

        }

    }


    companion object {
        @JvmStatic
        fun of(): WebPLoaderBuilder {
            return WebPLoaderBuilder()
        }
    }
}
