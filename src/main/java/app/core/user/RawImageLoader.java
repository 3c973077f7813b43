package app.core.user;

import android.widget.ImageView;

import qsbk.app.core.utils.AppHelper;

/**
 * raw 图片加载
 */
public final class RawImageLoader {

    /**
     * 加载raw中的动图
     * 
     * @param target 控件
     * @param resId 资源id
     */
    public static void loadAnimOfRaw(ImageView target, int resId) {
        AppHelper.getInstance().getImageProvider().loadWebpImage(target, "res://raw/" + resId);
    }
}
