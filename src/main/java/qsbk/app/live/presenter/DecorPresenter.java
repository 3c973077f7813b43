/*
 * Applies a live room's decor settings and plays comment-effect particle animations, one at a
 * time. loadDecorData takes a DecorConfig and loads its background, avatar cover and user-info
 * images, then applies its text colors and follow-button color. Effect URLs arrive through
 * filterMessage and are queued. loadEffect takes one URL and getBitmap fetches its bitmap.
 * startAnimation emits particles for five seconds, pauses one second and calls loadEffect again,
 * until the queue is empty. mLoadingEffect keeps a second chain from starting while one runs, and
 * detachActivity or stopAnimation(true) drops pending URLs.
 */
package qsbk.app.live.presenter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.concurrent.LinkedBlockingDeque;

import app.core.user.ImageLoader;
import qsbk.app.core.model.DecorConfig;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;
import qsbk.app.live.leonids.ParticleSystem;
import qsbk.app.live.model.LiveCommentEffectMessage;
import qsbk.app.live.model.LiveMessage;

/**
 * 动态背景装扮
 */
public class DecorPresenter extends LivePresenter {

    /**
     * filterMessage adds to this queue and loadEffect takes URLs from it in arrival order, one per
     * animation cycle.
     */
    private LinkedBlockingDeque<String> mEffectUrls = new LinkedBlockingDeque<>(); // 评论特效地址队列
    private SimpleDraweeView mDecorBgSdv;
    private SimpleDraweeView mUserInfoBgWdv;
    private ParticleSystem mParticleSystem;
    /**
     * True while a load-and-play chain is running; filterMessage only calls loadEffect when this
     * is false, so queued effects play in turn rather than on top of each other.
     */
    private boolean mLoadingEffect = false;
    private View mEmitterView;
    private String mTemplate;
    private View mUserInfoView;
    private SimpleDraweeView mAvatarCoverSdv;
    private TextView mNameTv;
    private TextView mOnlineUserCounterTv;
    private TextView mFollowAnchorTv;
    private String mUserInfoBgUrl;

    public DecorPresenter(FragmentActivity activity) {
        super(activity);
        mEmitterView = findViewById(R.id.live_comment_effect);
    }

    /**
     * A bitmap that is present and not recycled starts the animation, while a null or recycled one
     * skips to the next queued URL. On failure the same URL is retried with retryCount lowered by
     * one, so loadEffect's value of 1 allows two attempts before moving on.
     */
    private void getBitmap(final String url, final int retryCount) {
        AppHelper.getInstance().getImageProvider().getCacheBitmap(mActivity, url, new ImageLoader.BitmapCallback() {
            @Override
            public void call(Bitmap bitmap) {
                if (bitmap != null && !bitmap.isRecycled())
                    startAnimation(bitmap);
                else
                    loadEffect();
            }

            @Override
            public void fail() {
                if (retryCount > 0) {
                    getBitmap(url, retryCount - 1);
                } else {
                    loadEffect();
                }
            }
        });
    }

    /**
     * Only re-anchors an existing emitter to the bottom of mEmitterView while a chain is active,
     * for example after that view has moved.
     */
    public void adjustAnimation() {
        if (mLoadingEffect && mParticleSystem != null) {
            mParticleSystem.configureEmiter(mEmitterView, Gravity.BOTTOM);
        }
    }

    @Override
    public void detachActivity() {
        super.detachActivity();
        // Dropping queued URLs here keeps a pending startAnimation → loadEffect cycle from
        // starting new effects after the activity is gone.
        mEffectUrls.clear();
        if (mParticleSystem != null)
            mParticleSystem.cancel();
    }

    @Override
    public boolean filterMessage(LiveMessage message) {
        boolean handle = false;
        // Only type 215 is consumed. It is reported as handled even when its URL is empty, and
        // every other type returns false.
        switch (message.getMessageType()) {
            case 215:
                String url = ((LiveCommentEffectMessage) message).getEffectUrl();
                if (!TextUtils.isEmpty(url)) {
                    mEffectUrls.add(url);
                    if (!mLoadingEffect)
                        loadEffect();
                }
                handle = true;
                break;
        }
        return handle;
    }

    private void initView() {
        // Views are looked up once, on the first loadDecorData call, and reused by later calls.
        if (mDecorBgSdv == null) {
            mDecorBgSdv = findViewById(R.id.iv_decor_bg);
            mUserInfoView = findViewById(R.id.ll_live_user_info);
            mUserInfoBgWdv = findViewById(R.id.iv_user_info_bg);
            mAvatarCoverSdv = findViewById(R.id.iv_avatar_cover);
            mNameTv = findViewById(R.id.tv_name);
            mOnlineUserCounterTv = findViewById(R.id.tv_online_user_count);
            mFollowAnchorTv = findViewById(R.id.btn_follow_anchor);
            findViewById(R.id.adjust_contain).setBackgroundResource(R.color.transparent);
        }
    }

    /**
     * refresh ui
     *
     * @param decorConfig 装扮配置
     */
    public void loadDecorData(DecorConfig decorConfig) {
        if (decorConfig == null)
            return;

        initView();
        // The template must be stored before any loadImage call, because loadImage rewrites every
        // URL through it.
        mTemplate = decorConfig.imageTemplate;
        mUserInfoBgUrl = decorConfig.avatarBg;
        loadImage(mDecorBgSdv, decorConfig.bigGg);

        // The avatar cover is only loaded when the avatar itself is visible, so it never shows
        // over an empty avatar slot.
        if (findViewById(R.id.iv_avatar).getVisibility() == View.VISIBLE) {
            loadImage(mAvatarCoverSdv, decorConfig.avatarFg);
        }
        layoutUserInfoBg();
        setTextColor(mNameTv, decorConfig.nameColor);
        setTextColor(mOnlineUserCounterTv, decorConfig.userCountColor);
        setTextColor(mFollowAnchorTv, decorConfig.followTextColor);
        // If parseColor throws on a bad color string, the exception is caught and the follow
        // button keeps its previous background.
        try {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setCornerRadius(DisplayUtils.dp2Px(12));
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(Color.parseColor(decorConfig.followBtnColor));
            mFollowAnchorTv.setBackgroundDrawable(drawable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void layoutUserInfoBg() {
        // The resize runs later through postDelayed rather than in this call, so mUserInfoView's
        // width and height are read after the view has been laid out.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(mUserInfoBgUrl)) {
                    ViewGroup.LayoutParams layoutParams = mUserInfoBgWdv.getLayoutParams();
                    layoutParams.width = mUserInfoView.getWidth();
                    layoutParams.height = mUserInfoView.getHeight();

                    mUserInfoBgWdv.setLayoutParams(layoutParams);
                    loadImage(mUserInfoBgWdv, mUserInfoBgUrl);
                    // The panel's own background is made transparent so the loaded image behind it
                    // shows through.
                    mUserInfoView.setBackgroundResource(R.color.transparent);
                }
            }
        });

    }

    public void setVisibility(int visibility) {
        if (mDecorBgSdv != null) {
            mDecorBgSdv.setVisibility(visibility);
        }
    }

    /**
     * Sets the flag before polling; poll returns null on an empty queue, which clears the flag and
     * ends the chain, so the next queued message starts a new one.
     */
    private void loadEffect() {
        mLoadingEffect = true;
        String url = mEffectUrls.poll();
        if (!TextUtils.isEmpty(url)) {
            getBitmap(url, 1);
        } else {
            mLoadingEffect = false;
        }

    }

    private void loadImage(SimpleDraweeView imageView, String url) {
        if (TextUtils.isEmpty(url))
            return;
        url = TemplateUtils.templateReplace(mTemplate, url);
        imageView.setVisibility(View.VISIBLE);
        // FIT_XY stretches the image to fill the view's bounds, so it matches the size set by
        // layoutUserInfoBg.
        imageView.setHierarchy(new GenericDraweeHierarchyBuilder(mActivity.getResources()).setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY).build());
        imageView.setImageURI(url);
    }

    private void setTextColor(TextView textView, String color) {
        try {
            textView.setTextColor(Color.parseColor(color));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With false, only emission stops and the queue and flag stay as they are, so the chain can
     * continue. With true, pending URLs are also dropped and the flag is cleared.
     */
    public void stopAnimation(boolean isRelease) {
        if (mParticleSystem != null)
            mParticleSystem.stopEmitting();

        if (isRelease) {
            mEffectUrls.clear();
            mLoadingEffect = false;
        }
    }

    private void startAnimation(final Bitmap bitmap) {
        // Timeline for each effect: emit for 5000 ms, then stopAnimation(false), then loadEffect
        // 1000 ms later, so each effect takes about 6 s before the next starts.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mParticleSystem = new ParticleSystem(mActivity, 15, bitmap, 1500L)
                        .setAcceleration(0.0002f, 90)
                        .setInitialRotationRange(0, 30)
                        .setScaleRange(0.8f, 1.0f)
                        .setSpeedModuleAndAngleRange(0f, 0.1f, 0, 180);
                // Particles are drawn in the activity's large-gift animation layer, not inside the
                // comment area.
                mParticleSystem.setParentViewGroup(mActivity.mLargeGiftAnimLayout);
                mParticleSystem.emitWithGravity(mEmitterView, Gravity.BOTTOM, 8);

                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopAnimation(false);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadEffect();
                            }
                        }, 1000L);
                    }
                }, 5000L);
            }
        });
    }

}
