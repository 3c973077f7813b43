/*
 * A banner showing an avatar and a new level number that scales and fades in, then fades out on
 * its own. Each showLevelUp call binds the data, cancels any pending hide or running animation,
 * and restarts the pop-in and the hide timer. The view starts GONE, and detaching drops the
 * pending hide.
 */
package qsbk.app.live.widget.level;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import qsbk.app.live.R;

/**
 * The banner congratulating the viewer on a new level: avatar and level, popping in for a few
 * seconds.
 */
public class LevelUpView extends FrameLayout {

    /**
     * Time in ms from the start of the pop-in until the fade-out begins.
     */
    private static final long SHOW_TIME = 3000L;

    private final SimpleDraweeView ivAvatar;
    private final TextView tvLevel;
    /**
     * Held as one instance so that removeCallbacks can find the same runnable that postDelayed
     * queued.
     */
    private final Runnable mHideRunnable = this::hide;

    public LevelUpView(Context context) {
        this(context, null);
    }

    public LevelUpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LevelUpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.live_level_up_view, this, true);
        ivAvatar = findViewById(R.id.iv_avatar);
        tvLevel = findViewById(R.id.tv_level);
        // Stays out of layout until the first showLevelUp.
        setVisibility(GONE);
    }

    public void showLevelUp(String avatar, int level) {
        ivAvatar.setImageURI(avatar);
        tvLevel.setText(getContext().getString(R.string.live_level_up_text, level));
        // A second call while the banner is up restarts the three seconds. Cancelling the animator
        // also keeps an earlier fade's end action from setting GONE over the new banner, because
        // withEndAction does not run on cancel.
        removeCallbacks(mHideRunnable);
        animate().cancel();
        setVisibility(VISIBLE);
        // The pop-in starts from half size and fully transparent, whatever state a previous fade
        // left.
        setScaleX(0.5f);
        setScaleY(0.5f);
        setAlpha(0f);
        animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(300).start();
        postDelayed(mHideRunnable, SHOW_TIME);
    }

    private void hide() {
        // Alpha is left at 0 after hiding; the next showLevelUp resets it.
        animate().alpha(0f).setDuration(300).withEndAction(() -> setVisibility(GONE)).start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, a queued hide could run after the view has left the window.
        removeCallbacks(mHideRunnable);
    }
}
