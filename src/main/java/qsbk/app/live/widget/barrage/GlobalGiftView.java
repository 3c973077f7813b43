/*
 * Plays site-wide gift messages one at a time through a single reused banner: each one is bound,
 * slides in from the right in SLIDE_TIME, rests for REST_TIME, slides out to the left, and then
 * the next is polled. mShowing marks that this chain is running, so addGlobalGift calls showNext
 * only when the view is idle. The chain ends, hiding the banner, when the queue is empty.
 * clearAnim empties the queue, cancels the animation and resets mShowing, so the next add starts a
 * new chain.
 */
package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.LinkedList;

import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGlobalGiftMessage;
import qsbk.app.live.model.LiveGlobalGiftMessageContent;

/**
 * Site-wide gift broadcasts ("who gave which anchor what"), one banner at a time sliding in from
 * the right, resting, and sliding out to the left.
 */
public class GlobalGiftView extends FrameLayout {

    /**
     * Each banner takes 600 + 3000 + 600 = 4200 ms from entering to leaving.
     */
    private static final long SLIDE_TIME = 600L;
    private static final long REST_TIME = 3000L;

    private final LinkedList<LiveGlobalGiftMessage> mQueue = new LinkedList<>();
    private final View mBanner;
    private final TextView tvContent;
    private final SimpleDraweeView ivGift;
    private boolean mShowing;

    public GlobalGiftView(Context context) {
        this(context, null);
    }

    public GlobalGiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlobalGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBanner = LayoutInflater.from(context).inflate(R.layout.live_global_gift_item, this, false);
        // Kept invisible until the first message arrives and after the queue runs dry.
        mBanner.setVisibility(INVISIBLE);
        addView(mBanner);
        tvContent = mBanner.findViewById(R.id.tv_content);
        ivGift = mBanner.findViewById(R.id.iv_gift);
    }

    public void addGlobalGift(LiveGlobalGiftMessage message) {
        // Messages without content are dropped, since showNext reads the content fields directly.
        if (message == null || message.getLiveMessageContent() == null) {
            return;
        }
        mQueue.add(message);
        if (!mShowing) {
            showNext();
        }
    }

    private void showNext() {
        LiveGlobalGiftMessage message = mQueue.poll();
        if (message == null) {
            mShowing = false;
            mBanner.setVisibility(INVISIBLE);
            return;
        }
        mShowing = true;
        LiveGlobalGiftMessageContent content = message.getLiveMessageContent();
        // Server-supplied HTML takes precedence; otherwise the text is built from the sender,
        // anchor and gift names.
        if (!TextUtils.isEmpty(content.html)) {
            tvContent.setText(Html.fromHtml(content.html));
        } else {
            tvContent.setText(getContext().getString(R.string.live_global_gift_text,
                    content.sendGiftUserName, content.anchorName, content.giftName));
        }
        // When a template is given, the icon URL comes from filling it with giftIcon; otherwise
        // giftIcon is used as it is.
        String icon = TextUtils.isEmpty(content.giftTemplate) ? content.giftIcon
                : TemplateUtils.templateReplace(content.giftTemplate, content.giftIcon);
        ivGift.setImageURI(icon);
        mBanner.setBackground(makeBackground(content.bgGradientStartColor, content.bgGradientEndColor));

        // Before the first layout the width is 0, so the screen width is used for the slide
        // distance.
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        mBanner.setVisibility(VISIBLE);
        mBanner.setTranslationX(width);
        mBanner.animate().translationX(0).setInterpolator(new LinearInterpolator()).setDuration(SLIDE_TIME)
                .withEndAction(() -> mBanner.animate().translationX(-width).setStartDelay(REST_TIME)
                        .setDuration(SLIDE_TIME).withEndAction(() -> {
                            // The start delay stays set on the banner's animator, so it is cleared
                            // here; otherwise the next slide-in would also wait 3 s.
                            mBanner.animate().setStartDelay(0);
                            showNext();
                        }).start())
                .start();
    }

    private GradientDrawable makeBackground(String startColor, String endColor) {
        // A missing or unparseable colour falls back to the app's own start and end colours.
        int start = parseColor(startColor, getResources().getColor(R.color.live_global_gift_start));
        int end = parseColor(endColor, getResources().getColor(R.color.live_global_gift_end));
        GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{start, end});
        // A 100 px radius rounds the ends fully for banners up to 200 px tall.
        drawable.setCornerRadius(100);
        return drawable;
    }

    private static int parseColor(String color, int fallback) {
        if (TextUtils.isEmpty(color)) {
            return fallback;
        }
        try {
            // A leading '#' is added when it is missing, so both FF6600 and #FF6600 parse; any
            // string Color rejects gives the fallback.
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    /**
     * Drops the banners waiting and hides the one showing.
     */
    public void clearAnim() {
        mQueue.clear();
        // Cancelling skips the pending end actions, so the chain stops here and does not call
        // showNext again.
        mBanner.animate().cancel();
        mBanner.setVisibility(INVISIBLE);
        mShowing = false;
    }

    public void releaseResource() {
        clearAnim();
    }
}
