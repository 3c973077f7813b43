/*
 * Shows a newbie guide that covers the window in grey, cuts a rounded highlight around the
 * wish-gift entry view and places a custom hint layout next to it. Taps outside the highlight do
 * not dismiss the guide. A tap on the highlight removes the guide and forwards the click to the
 * entry view. Instances are created through of, and each keeps the controller of the guide it
 * showed so that it can remove it later.
 */
package qsbk.app.live.ui.wish;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.app.hubert.guide.NewbieGuide;
import com.app.hubert.guide.core.Controller;
import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighLight;
import com.app.hubert.guide.model.HighlightOptions;
import com.app.hubert.guide.model.RelativeGuide;

import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.ResourceUtils;
import qsbk.app.live.R;
import qsbk.app.live.utils.GuideHighlightUtils;

public class WishGiftGuide {

    /**
     * Non-null only while a guide shown by this instance is up; it is cleared on dismissal so the
     * guide is removed only once.
     */
    private Controller mGuideController;

    private WishGiftGuide() {

    }

    /**
     * The guide is removed before the click is performed, so the entry's own listener runs with
     * the overlay already gone.
     */
    private void dismissGuideAndClick(View anchorView, View clickedView) {
        if (mGuideController != null) {
            mGuideController.remove();
            mGuideController = null;
        }

        anchorView.performClick();
    }

    public static WishGiftGuide of() {
        return new WishGiftGuide();
    }

    /**
     * 引导mc送心愿礼物入口
     */
    public void guideAnchorMakeWishGift(Activity activity, View anchorView) {
        // With a null anchor, no guide is shown and the controller is left unchanged.
        if (anchorView == null) return;

        int guideLayoutId = R.layout.guide_wish_gift_entrance;
        //自定义布局
        HighlightOptions highlightOptions =
                new HighlightOptions.Builder()
                        .setRelativeGuide(new RelativeGuide(guideLayoutId, Gravity.BOTTOM, 0) {
                            @Override
                            protected void offsetMargin(MarginInfo params, ViewGroup parent, View target) {
                                // The hint layout is moved up by the anchor height plus offDelta;
                                // for example, a 120 px anchor with a 60 px offDelta lowers
                                // topMargin by 180. It is also moved left by qb_px_9.
                                int offDelta = ResourceUtils.getDimen(R.dimen.qb_px_57) + DisplayUtils.dp2Px(1);
                                params.topMargin -= anchorView.getHeight() + offDelta;
                                params.leftMargin -= ResourceUtils.getDimen(R.dimen.qb_px_9);
                            }
                        })
                        .setOnHighlightDrewListener((canvas, rectF) -> {
                            // Draws a custom outline over the highlight rect, using 20dp and 2dp
                            // as the size arguments.
                            GuideHighlightUtils.drawHighlight(canvas, rectF, DisplayUtils.dp2Px(20), DisplayUtils.dp2Px(2));
                        })
                        .setOnClickListener(v -> dismissGuideAndClick(anchorView, v))
                        .build();

        GuidePage guidePage = GuidePage.newInstance()
                .addHighLightWithOptions(anchorView, HighLight.Shape.ROUND_RECTANGLE,
                        DisplayUtils.dp2Px(20), highlightOptions)
                .setEverywhereCancelable(false)
                .setBackgroundColor(Color.parseColor("#808080"));

        // The label guide_wish_gift with alwaysShow(false) lets the guide library decide whether
        // this guide was already shown, and the decor view anchor makes the overlay span the whole
        // window.
        mGuideController = NewbieGuide.with(activity)
                .setLabel("guide_wish_gift")
                .alwaysShow(false)
                .anchor(activity.getWindow().getDecorView())
                .addGuidePage(guidePage)
                .show();
    }

}
