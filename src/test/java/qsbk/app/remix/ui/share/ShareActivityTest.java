/*
 * Opens a video's share sheet through AppRouter.toShareVideo from a bare host activity, then taps
 * the targets one by one and checks how each outcome is reported. A ShareCallbackAdapter subclass
 * records the type of every failed share in failed. It is added once the sheet is built and
 * removed in tearDown, so it cannot collect failures from another test.
 */
package qsbk.app.remix.ui.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Share;
import qsbk.app.live.ui.share.ShareManager;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;
import qsbk.app.remix.util.AppRouter;

/**
 * The share sheet of a video offers WeChat, QQ and Weibo; here none of those apps is installed, so
 * each target says so, and the QQ stand-in's refusal is reported as a failed share.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Filled only by onShareFail, so it holds failures in the order they were reported.
     */
    private final List<String> failed = new ArrayList<>();
    private final ShareManager.ShareCallback callback = new ShareManager.ShareCallbackAdapter() {
        @Override
        public void onShareFail(String type) {
            failed.add(type);
        }
    };

    @After
    public void tearDown() {
        ShareManager.getInstance().removeShareCallback(callback);
    }

    @Test
    public void eachTargetIsTriedAndItsOutcomeReported() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonVideo video = new CommonVideo();
        video.share = new Share();
        video.share.url = "https://share.example/v/1";
        video.share.title = "好看的视频";
        // The started Intent is caught and used to build the sheet itself.
        AppRouter.toShareVideo(host, video, "video", null, 1);
        Intent intent = StartSetup.nextStarted();
        ShareActivity sheet = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        ShareManager.getInstance().addShareCallback(callback);
        ViewGroup grid = sheet.findViewById(R.id.share_grid);
        // The grid lists exactly these five targets, in this order.
        assertEquals(Arrays.asList("朋友圈", "微信好友", "QQ好友", "QQ空间", "新浪微博"), StartSetup.texts(grid));

        qsbk.app.remix.ui.content.Screens.layOut(sheet.getWindow().getDecorView());
        View wechat = StartSetup.row(grid, "微信好友");
        // the name reads on the white sheet
        assertNotEquals(((ColorDrawable) grid.getBackground()).getColor(), ((TextView) wechat.findViewById(R.id.title)).getCurrentTextColor());
        Finger.tap(wechat);
        StartSetup.idle();
        assertNotNull(StartSetup.find(sheet.getWindow().getDecorView(), "未安装微信"));
        // A refused share sets no result, so the sheet stays open for another choice.
        assertFalse(sheet.isFinishing()); // nothing went out: no result, the sheet stays

        StartSetup.row(grid, "新浪微博").performClick();
        assertEquals("请先安装微博", ShadowToast.getTextOfLatestToast());

        StartSetup.row(grid, "QQ好友").performClick();
        StartSetup.idle();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        // Only the QQ-friend tap reached the callback, reported as "qq"; the other two were
        // refused before sharing started.
        assertEquals(Arrays.asList("qq"), failed);
        View cancel = sheet.findViewById(R.id.share_cancel);
        cancel.performClick();
        // Cancel is the way that closes the sheet here.
        assertTrue(sheet.isFinishing());
    }
}
