/*
 * A FeedAutoPlayVideoView for the login screen that differs from its parent only in how it handles
 * window focus.
 */
package qsbk.app.remix.ui.login;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import qsbk.app.live.widget.player.FeedAutoPlayVideoView;

public class LoginAutoPlayVideoView extends FeedAutoPlayVideoView {
    public LoginAutoPlayVideoView(Context context) {
        super(context);
    }

    public LoginAutoPlayVideoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginAutoPlayVideoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Replaces the parent's focus handling with a call to superOnWindowFocusChanged, passing the
     * flag through unchanged.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        superOnWindowFocusChanged(hasWindowFocus);
    }
}
