package qsbk.app.core.model;

import android.text.TextUtils;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * An activity banner floating over a room: a picture or a small web page, where it sits
 * (position, and size and offsets as fractions of the screen), and the page a tap opens
 * (full screen when transparent is 0).
 */
public class Activity implements Serializable {
    public long id;
    @SerializedName("pic_url")
    public String picUrl;
    @SerializedName("pic_web_url")
    public String picWebUrl;
    @SerializedName("redirect_url")
    public String redirectUrl;
    public int transparent;
    /** "top-right", or else bottom-right. */
    public String position;
    /** Width and height as fractions of the screen width. */
    public float width;
    public float height;
    /** Offsets from the anchored corner as fractions of the screen height. */
    public float margin;

    public boolean isWebActivity() {
        return !TextUtils.isEmpty(picWebUrl);
    }

    public boolean isValid() {
        return isWebActivity() || !TextUtils.isEmpty(picUrl);
    }

    public FrameLayout.LayoutParams getFrameLayoutParams(int screenWidth, int screenHeight) {
        int w = (int) (screenWidth * (width > 0 ? width : 0.2f));
        int h = (int) (screenWidth * (height > 0 ? height : 0.2f));
        boolean top = "top-right".equals(position);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(w, h, Gravity.END | (top ? Gravity.TOP : Gravity.BOTTOM));
        int offset = (int) (screenHeight * (margin > 0 ? margin : 0.15f));
        if (top) {
            lp.topMargin = offset;
        } else {
            lp.bottomMargin = offset;
        }
        return lp;
    }
}
