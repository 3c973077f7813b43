/*
 * Configures the level page for the anchor role. Because isUserRole returns false, the base class
 * reads the anchor keys la, ea, eb and apriv and hides the gift_level grid. The next-level label
 * is capped at 300, and the upgrade cards describe live streaming and receiving gifts.
 */
package qsbk.app.live.ui.fragment;

import android.view.View;

import qsbk.app.live.R;

public class LiveLevelOfAnchorFragment extends LiveLevelFragment implements View.OnTouchListener {

    /**
     * 经验最大 level
     */
    private static final int ANCHOR_MAX_LEVEL = 300;

    @Override
    protected void initUpgradeWayView() {
        // Runs inside the base initView after the views are bound, so these protected fields are
        // set by then.
        mUpgradeWayOfLeftIconIv.setImageResource(R.drawable.live_level_live);
        mUpgradeWayOfLeftTitleTv.setText(R.string.level_live);
        mUpgradeWayOfLeftContentTv.setText(R.string.level_live_desc);

        mUpgradeWayOfRightIconIv.setImageResource(R.drawable.live_level_gift_receive);
        mUpgradeWayOfRightTitleTv.setText(R.string.level_gift_receive);
        mUpgradeWayOfRightContentTv.setText(R.string.level_gift_receive_desc);
    }

    @Override
    protected int provideMaxLevel() {
        return ANCHOR_MAX_LEVEL;
    }

    /**
     * Fallbacks unlock at levels 1, 5 and 5. The last two keep the level_waiting description, the
     * same text a tap shows when no server description exists; each call appends, so calling it
     * twice would list every entry twice.
     */
    @Override
    protected void initLevelPrvEntities() {
        mLocalPrvEntities.add(new LevelPrivilegeItem().setDefLevel(1)
                .setDefIconResId(R.drawable.live_level_rank_anchor)
                .setDefUnuseIconResId(R.drawable.live_level_rank_anchor_unused)
                .setDefNameResId(R.string.level_rank_live)
                .setDefDescResId(R.string.live_level_rank_intro));

        mLocalPrvEntities.add(new LevelPrivilegeItem()
                .setDefLevel(5)
                .setDefIconResId(R.drawable.live_level_pk)
                .setDefUnuseIconResId(R.drawable.live_level_pk_unused)
                .setDefNameResId(R.string.level_pk)
                .setDefDescResId(R.string.level_waiting));

        mLocalPrvEntities.add(new LevelPrivilegeItem()
                .setDefLevel(5)
                .setDefIconResId(R.drawable.live_level_special_gift)
                .setDefUnuseIconResId(R.drawable.live_level_special_gift_unused)
                .setDefNameResId(R.string.level_special_gift)
                .setDefDescResId(R.string.level_waiting));
    }

    @Override
    protected boolean isUserRole() {
        return false;
    }
}
