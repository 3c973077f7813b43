/*
 * Lets a Fresco image view take its shape from the image it loads. When the layout asks the view
 * to wrap its content, it attaches a listener that sets the aspect ratio from the reported width
 * and height of each intermediate and final image. Otherwise loading falls back to the standard
 * SimpleDraweeView path.
 */
package qsbk.app.core.widget;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * 可自适应大小的DraweeView
 */

public class WrapContentDraweeView extends SimpleDraweeView {
    public WrapContentDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public WrapContentDraweeView(Context context) {
        super(context);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WrapContentDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // Layout params must already be set when this is called, since their width and height are
        // read directly.
        int widthSpec = getLayoutParams().width;
        int heightSpec = getLayoutParams().height;

        // The listener path runs when either dimension is below -1, as WRAP_CONTENT (-2) is,
        // unless one dimension is WRAP_CONTENT and a positive aspect ratio is already set; so once
        // the first image sizes a wrap-content view, later URIs keep that ratio.
        if ((widthSpec < -1 || heightSpec < -1)
                && !((widthSpec == ViewGroup.LayoutParams.WRAP_CONTENT || heightSpec == ViewGroup.LayoutParams.WRAP_CONTENT)
                && getAspectRatio() > 0)) {
            PipelineDraweeControllerBuilder controller = (PipelineDraweeControllerBuilder) getControllerBuilder();
            controller.setControllerListener(mControllerListener)
                    .setCallerContext(callerContext)
                    .setUri(uri)
                    .setOldController(getController());
            setController(controller.build());
        } else {
            super.setImageURI(uri, callerContext);
        }
    }

    void updateViewSize(@Nullable ImageInfo imageInfo) {
        if (imageInfo != null) {
            // An 800 by 400 image gives a ratio of 2.0, which the view then uses to derive its
            // wrapped dimension from the fixed one.
            float ratio = (float) imageInfo.getWidth() / imageInfo.getHeight();
            setAspectRatio(ratio);
        }
    }

    private final ControllerListener<ImageInfo> mControllerListener = new BaseControllerListener<ImageInfo>() {
        @Override
        public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
            updateViewSize(imageInfo);
        }

        @Override
        public void onIntermediateImageSet(String id, @Nullable final ImageInfo imageInfo) {
            updateViewSize(imageInfo);
        }
    };
}
