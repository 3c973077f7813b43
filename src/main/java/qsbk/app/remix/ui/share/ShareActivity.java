/*
 * Builds five share targets, reads what to share from the intent, and sends it to the chosen
 * target, with the sending itself inherited from BaseShareActivity. initData takes one of two
 * paths. With an image URL the share counts as an image unless "from" says otherwise. Without one,
 * the video's share data is required and its picture is loaded. With WeChat installed, share
 * closes the screen with RESULT_OK right after a WeChat target; QQ and Weibo leave it open until
 * their replies arrive.
 */
package qsbk.app.remix.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import java.util.ArrayList;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.ShareItem;
import qsbk.app.live.adapter.ShareAdapter;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.base.BaseShareActivity;

/**
 * Share sheet. Extras: "article" a video (or a web page carried as one) with its share data,
 * "from" what is shared ("video", "web", "live", ...), "imgUrl" a picture to share instead, and
 * "sns" a share target to go to at once without showing the sheet.
 */
public class ShareActivity extends BaseShareActivity implements ShareAdapter.OnShareItemClickListener {

    public static final int SNS_WECHAT = 1;
    public static final int SNS_WECHAT_TIMELINE = 2;
    public static final int SNS_SINA = 3;
    public static final int SNS_QQ = 4;
    public static final int SNS_QZONE = 5;

    /**
     * Target from the "sns" extra; 0 or a missing extra shows the sheet and waits for a tap.
     */
    private int mSns;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_share;
    }

    @Override
    protected void initView() {
        mShareItems = new ArrayList<>();
        // Each item's resultCode is its SNS_ constant, which onShareItemClicked passes to share;
        // list order is grid order.
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat_timeline, getString(R.string.share_friend_circle), SNS_WECHAT_TIMELINE, false));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_wechat, getString(R.string.share_wechat_friend), SNS_WECHAT, false));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qq, getString(R.string.share_qq_friend), SNS_QQ, false));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_qzone, getString(R.string.share_qq_zone), SNS_QZONE, false));
        mShareItems.add(new ShareItem(R.drawable.live_start_share_item_sina, getString(R.string.share_sina_weibo), SNS_SINA, false));

        GridView gridView = findViewById(R.id.share_grid);
        gridView.setAdapter(new ShareAdapter(this, mShareItems, true, this));
        findViewById(R.id.share_cancel).setOnClickListener(this::onCancelClick);
        findViewById(R.id.share_outside).setOnClickListener(this::onCancelClick);
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        mFrom = intent.getStringExtra("from");
        imgUrl = intent.getStringExtra("imgUrl");
        mSns = intent.getIntExtra("sns", 0);
        if (!TextUtils.isEmpty(imgUrl)) {
            if (TextUtils.isEmpty(mFrom)) {
                // Without a "from", the share counts as IMAGE, which sends QQ and Qzone to their
                // image variants in share.
                mFrom = IMAGE;
            }
            getShareBitmapFromUrl(imgUrl);
        } else {
            mVideo = (CommonVideo) intent.getSerializableExtra("article");
            // Without a video or its share data there is nothing to share, so the screen closes.
            if (mVideo == null || mVideo.share == null) {
                finish();
                return;
            }
            mShare = mVideo.share;
            getShareBitmapFromUrl(getSharePicUrl());
        }
        if (mSns > 0) {
            // Runs after onCreate has set up the Weibo client.
            findViewById(R.id.share_grid).setVisibility(View.INVISIBLE);
            postDelayed(() -> share(mSns), 0);
        }
    }

    private void onCancelClick(View v) {
        com.bytedance.applog.tracker.Tracker.onClick(v);
        // The cancel button and the outside area both report the cancel before closing.
        notifyAndStatShareCancel();
        finish();
    }

    @Override
    public void onShareItemClicked(int position) {
        share(mShareItems.get(position).resultCode);
    }

    private void share(int sns) {
        // Only QQ and Qzone use this; they have separate image paths.
        boolean image = IMAGE.equals(mFrom);
        switch (sns) {
            case SNS_WECHAT:
                shareToWechat();
                break;
            case SNS_WECHAT_TIMELINE:
                shareToWechatTimeline();
                break;
            case SNS_SINA:
                // Weibo reports back through its callback, which closes this screen.
                shareToSina();
                return;
            case SNS_QQ:
                // QQ reports back through onActivityResult, which closes this screen.
                if (image) {
                    shareImageToQQ();
                } else {
                    shareToQQ();
                }
                return;
            case SNS_QZONE:
                if (image) {
                    shareImageToQQZone();
                } else {
                    shareToQzone();
                }
                return;
            default:
                // An unknown target does nothing and leaves the screen open.
                return;
        }
        // without WeChat only its note shows: nothing went out
        if (!mWechat.isWXAppInstalled()) {
            return;
        }
        // Only the two WeChat targets reach here.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Either of these two request codes closes the screen as a success, whatever resultCode
        // says.
        if (requestCode == 10103 || requestCode == 10104) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @Override
    public void finish() {
        // Every call to finish, from any path above, plays the slide-down animation.
        super.finish();
        overridePendingTransition(R.anim.still_when_up, R.anim.roll_down);
    }
}
