/*
 * Shows a user's name, an animated living-status badge and the avatar as a background image. Once
 * the avatar has loaded, the background pans from a top-aligned crop to a bottom-aligned crop.
 * setUserInfo loads the image through Fresco and starts that transform from the controller
 * listener, and detaching from the window stops it. The two nested scale types supply the matrix
 * for each end of the pan.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

import app.core.user.RawImageLoader;
import qsbk.app.live.R;

@Deprecated
public class UserLiveView extends RelativeLayout {
    TransformImageView userBg;
    TextView name;
    SimpleDraweeView living;


    public UserLiveView(Context context) {
        this(context, null);
    }

    public UserLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Inflating with this view as root attaches the layout's children directly, so the lookups
        // below search this view's own hierarchy.
        View view = View.inflate(getContext(), R.layout.user_live_view, this);
        name = view.findViewById(R.id.name);
        userBg = view.findViewById(R.id.user_bg);
        living = view.findViewById(R.id.living);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (userBg != null) {
            // Ends the pan that setUserInfo starts once the image has loaded.
            userBg.stopTransform();
        }
    }

    public void setUserInfo(String userName, String avatar) {
        name.setText(userName);
        // The badge animation is loaded on every call, even when there is no avatar.
        RawImageLoader.loadAnimOfRaw(living, R.raw.ic_user_living_status);

        // A null or empty avatar leaves the current background as it is and starts no transform.
        if (!TextUtils.isEmpty(avatar)) {
            Uri uri = Uri.parse(avatar);
            // Passing the old controller lets Fresco reuse it instead of building a new drawee
            // hierarchy state for every call.
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(uri)
                    .setControllerListener(new BaseControllerListener<ImageInfo>() {
                        @Override
                        public void onFinalImageSet(String id, @Nullable ImageInfo info, @Nullable Animatable anim) {
                            // The transform starts only after the final image is set, because the
                            // scale types need the loaded image's size.
                            userBg.startTransform(new TopCropScaleType(), new BottomCropScaleType());
                        }
                    }).setOldController(userBg.getController())
                    .build();
            userBg.setController(controller);
        }
    }

    /** Scales the image to cover the bounds, aligned to the top and centred horizontally. */
    public static class TopCropScaleType extends ScalingUtils.AbstractScaleType {
        @Override
        public void getTransformImpl(Matrix imageMatrix, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float scale;
            float dx;
            float dy;
            // Taking the larger of the two axis scales makes the image cover the bounds. For a
            // 100x100 parent and a 50x200 child, scaleX is 2 and scaleY is 0.5. The width branch
            // runs, the image becomes 100x400, and its top 100 pixels show.
            if (scaleY > scaleX) {
                // Fill the height and centre horizontally
                scale = scaleY;
                // For a 100x100 parent and a 200x50 child, the scale is 2 and the scaled width is
                // 400, so dx is 0.5 * (100 - 400) = -150, which centres the overflow.
                dx = parentRect.left + 0.5f * (parentRect.width() - childWidth * scale);
                dy = parentRect.top;
            } else {
                // Fill the width
                scale = scaleX;
                dx = parentRect.left;
                dy = parentRect.top;
            }

            imageMatrix.setScale(scale, scale);
            // Adding 0.5 before the int cast snaps the translation to whole pixels.
            imageMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }

    /** Same scaling as TopCropScaleType, aligned to the bottom of the bounds instead of the top. */
    public static class BottomCropScaleType extends ScalingUtils.AbstractScaleType {
        @Override
        public void getTransformImpl(Matrix imageMatrix, Rect parentRect, int childWidth, int childHeight, float focusX, float focusY, float scaleX, float scaleY) {
            float scale;
            float dx;
            float dy;
            if (scaleY > scaleX) {
                // Fill the height and centre horizontally
                scale = scaleY;
                dx = parentRect.left + 0.5f * (parentRect.width() - childWidth * scale);
            } else {
                // Fill the width
                scale = scaleX;
                dx = parentRect.left;
            }
            // Moves the scaled image up so that its bottom lines up with the bottom of the bounds.
            dy = parentRect.top + (parentRect.height() - childHeight * scale);

            // For a 100x100 parent at top 0 and a 50x200 child, the scale is 2 and the scaled
            // height is 400, so dy is 100 - 400 = -300 and only the bottom 100 pixels show.
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate((int) (dx + 0.5f), (int) (dy + 0.5f));
        }
    }
}
