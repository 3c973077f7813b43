package qsbk.app.feed.widget.ninegrid;

import android.content.Context;
import android.widget.ImageView;

/**
 * Makes and fills the picture views of a {@link NineGridLayout}.
 */
public abstract class NineGridAdapter<T> {

    /**
     * A new view for one picture cell.
     */
    protected ImageView generateImageView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return imageView;
    }

    protected abstract void onDisplayImage(Context context, ImageView imageView, T t);
}
