/*
 * A full-screen panel where the user picks a gift from an embedded GiftBox and places points on a
 * GiftDoodleTouchView, then sends them as one doodle gift. The touch view reports each change of
 * points, which toggles the empty hint and recomputes the total price shown in tvValue. The panel
 * is the GiftBox's listener, so item clicks hand the gift to the touch view and the box's send
 * action runs doSendGift. The host context must be a LiveBaseActivity, which does the actual
 * sending, payment and navigation-bar handling.
 */
package qsbk.app.live.widget.doodle;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bytedance.applog.tracker.Tracker;

import java.util.List;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.GiftReceiver;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveGiftDoodle;
import qsbk.app.live.model.LiveGiftMsg;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.audio.AudioRoomActivity;
import qsbk.app.live.widget.gift.AudioRoomGiftBox;
import qsbk.app.live.widget.gift.GiftBox;

/**
 * 点位礼物绘画View
 */

public class GiftDoodleDrawView extends FrameLayout implements GiftBox.GiftBoxListener {
    private TextView tvValue;
    private GiftDoodleTouchView mTouchView;
    private View mBottomBar;
    private GiftBox mGiftBox;
    private LiveBaseActivity mActivity;
    private TextView mEmptyView;

    public GiftDoodleDrawView(Context context) {
        this(context, null);
    }

    public GiftDoodleDrawView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftDoodleDrawView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void onUpdateGiftValue(long value) {
        String string = getResources().getString(R.string.gift_doodle_value, value);
        SpannableStringBuilder span = new SpannableStringBuilder(string);
        // The highlight covers the text between the first and the last space, so the string
        // resource must put the value between spaces.
        int startIndex = string.indexOf(" ");
        int lastIndex = string.lastIndexOf(" ");
        span.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow_FFED3D)),
                startIndex, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvValue.setText(span);
    }

    public void clear(boolean recycleDoodle) {
        mTouchView.clear(recycleDoodle);
        mActivity.setTransparentNavigationBarIfNeed();
    }

    /**
     * 默认的点位礼物赠送实现
     */
    @Override
    public void doSendGift() {
        List<GiftDoodlePoint> points = getGiftDoodlePoints();
        // With no points drawn, the touch view's current gift is sent as an ordinary gift instead.
        if (points.isEmpty()) {
            mActivity.sendGift(mTouchView.getGift());
            hide();
            return;
        }
        // 如果点位数量小于配置数量则需要提示
        int minCount = TemplateUtils.instance().getMinDoodleGiftCount();
        // If fewer points are drawn than the template minimum, the user gets a toast and the panel
        // stays open.
        if (points.size() < minCount) {
            ToastUtils.Short(AppHelper.getString(R.string.live_gift_doodle_draw_min, minCount));
            return;
        }
        // The receiver is this panel's audio-room box's attached user, then the audio-room
        // activity's own box's attached user, and otherwise the anchor.
        GiftReceiver giftOwner;
        if (mGiftBox instanceof AudioRoomGiftBox) {
            giftOwner = ((AudioRoomGiftBox) mGiftBox).getAttachUser();
        } else if (mActivity instanceof AudioRoomActivity
                && ((AudioRoomActivity) mActivity).mGiftBox instanceof AudioRoomGiftBox) {
            giftOwner = ((AudioRoomGiftBox) ((AudioRoomActivity) mActivity).mGiftBox).getAttachUser();
        } else {
            giftOwner = mActivity.getAnchor();
        }

        if (giftOwner != null) {
            LiveGiftMsg message;
            // The gift id comes from the first point, and the regular message uses the number of
            // points as the gift count.
            if (mGiftBox instanceof AudioRoomGiftBox && ((AudioRoomGiftBox) mGiftBox).isGiftAllSelected()) {
                message = LiveMessage.createGiftSendAllMessage(UserInfoHelper.getUserId(), points.get(0).giftId);
            } else {
                message = LiveMessage.createGiftMessage(UserInfoHelper.getUserId(), points.get(0).giftId,
                        giftOwner.getOrigin(), giftOwner.getOriginId(), points.size(), mActivity.mGiftSendPresenter.getUsingDiamond());
            }
            // The drawing canvas's size travels with the points so that a viewer can map them onto
            // its own size.
            message.content.doodleGift = new LiveGiftDoodle();
            message.content.doodleGift.width = getGiftDoodleWidth();
            message.content.doodleGift.height = getGiftDoodleHeight();
            message.content.doodleGift.points = points;
            mActivity.sendLiveMessageAndRefreshUI(message);
        }
        // Without a receiver nothing is sent, but the panel still closes.
        hide();
    }

    public int getGiftDoodleHeight() {
        return mTouchView.getGiftDoodleHeight();
    }

    /**
     * 对外提供获取点位
     */
    public List<GiftDoodlePoint> getGiftDoodlePoints() {
        return mTouchView.getGiftDoodlePoints();
    }

    public int getGiftDoodleWidth() {
        return mTouchView.getGiftDoodleWidth();
    }

    public void hide() {
        // Hiding clears the drawn points without recycling them, so the doodle resources can be
        // used again on the next show.
        clear(false);
        setVisibility(GONE);
    }

    public void initView() {
        Context context = getContext();
        // Throws ClassCastException unless the view is inflated in a LiveBaseActivity.
        mActivity = (LiveBaseActivity) context;
        View view = inflate(context, R.layout.live_gift_doodle_view, this);
        mEmptyView = view.findViewById(R.id.gift_doodle_empty);
        mGiftBox = findViewById(R.id.gift_doodle_box);
        mGiftBox.setGiftType(5);
        mGiftBox.setGiftBoxListener(this);
        mGiftBox.switchBgCorner(false);
        mGiftBox.initGiftView();
        mTouchView = view.findViewById(R.id.gift_doodle_touch_view);
        mTouchView.setOnGiftDoodlePointsChangedListener(new GiftDoodleTouchView.OnGiftDoodlePointsChangedListener() {
            @Override
            public void onGiftDoodlePointsChanged(List<GiftDoodlePoint> points) {
                mEmptyView.setVisibility(points.isEmpty() ? VISIBLE : GONE);
                // 计算总价格
                long value = 0;
                GiftData lastData = null;
                for (GiftDoodlePoint point : points) {
                    // Consecutive points with the same gift reuse the last lookup. For example,
                    // points A, A, B priced 10, 10 and 30 add up to 50 with two lookups. An
                    // unknown gift adds nothing and resets lastData, so the next point is looked
                    // up again.
                    if (lastData != null && lastData.getId() == point.giftId) {
                        value += lastData.getPrice();
                    } else {
                        lastData = TemplateUtils.instance().getGiftDataById(point.giftId);
                        if (lastData != null) {
                            value += lastData.getPrice();
                        }
                    }
                }
                onUpdateGiftValue(value);
            }
        });
        mBottomBar = view.findViewById(R.id.container_gift_doodle_bottom_bar);
        tvValue = view.findViewById(R.id.tv_gift_doodle_tips);
        onUpdateGiftValue(0L);

        view.findViewById(R.id.iv_gift_doodle_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                clear(false);
            }
        });
        view.findViewById(R.id.iv_gift_doodle_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                hide();
            }
        });
    }

    @Override
    public void onGiftItemClick(GiftData data) {
        // 礼物数量为0时才能使用点位
        if (TemplateUtils.instance().getGiftCountById(data.giftId) == 0) {
            mTouchView.setGift(data);
        }
    }

    @Override
    public void toPayActivity() {
        mActivity.toPayActivity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the gift box is showing, this panel takes the touch events, so they never reach
        // the touch view and no points are drawn.
        return mActivity.isGiftBoxShowing() || super.onInterceptTouchEvent(ev);
    }

    public void setBottomBarBg(int background) {
        mBottomBar.setBackgroundResource(background);
    }

    public void setDrawHint(int resId) {
        mEmptyView.setText(resId);
    }

    public void setGift(GiftData giftData) {
        // 初始化礼物状态
        mGiftBox.clearGiftCheck(giftData);
        // 设置当前礼物信息，内部修改资源
        mTouchView.setGift(giftData);
    }
}
