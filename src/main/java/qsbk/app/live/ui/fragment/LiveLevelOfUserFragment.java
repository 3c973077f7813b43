/*
 * Configures the level page for the user role. Because isUserRole returns true, the base class
 * reads the keys l, e, a and upriv, and also shows the gift_level grid when that list has entries.
 * The next-level label is capped at 500, and the upgrade cards describe watch records and gifting.
 */
package qsbk.app.live.ui.fragment;

import android.view.View;

import qsbk.app.live.R;

public class LiveLevelOfUserFragment extends LiveLevelFragment implements View.OnTouchListener {

    /**
     * 经验最大 level
     */
    private static final int USER_MAX_LEVEL = 500;

    /**
     * Runs inside the base initView after bindView, so the protected icon and text fields are
     * already set here.
     */
    @Override
    protected void initUpgradeWayView() {
        mUpgradeWayOfLeftIconIv.setImageResource(R.drawable.live_level_record);
        mUpgradeWayOfLeftTitleTv.setText(R.string.level_watch_record);
        mUpgradeWayOfLeftContentTv.setText(R.string.live_level_exp);

        mUpgradeWayOfRightIconIv.setImageResource(R.drawable.live_level_gift);
        mUpgradeWayOfRightTitleTv.setText(R.string.level_gift);
        mUpgradeWayOfRightContentTv.setText(R.string.live_level_gift);
    }

    @Override
    protected int provideMaxLevel() {
        return USER_MAX_LEVEL;
    }

    /**
     * Registers six fallback privileges unlocking at levels 2, 5, 5, 10, 30 and 31, each with its
     * own description. They are shown only when the response has no upriv list. Each call appends
     * to mLocalPrvEntities, so calling it twice would list every fallback twice.
     */
    @Override
    protected void initLevelPrvEntities() {
        mLocalPrvEntities.add(new LevelPrivilegeItem()
                .setDefLevel(2)
                .setDefIconResId(R.drawable.live_level_rank)
                .setDefUnuseIconResId(R.drawable.live_level_rank_unused)
                .setDefNameResId(R.string.level_rank_live)
                .setDefDescResId(R.string.live_level_rank_intro));
        mLocalPrvEntities.add(new LevelPrivilegeItem()
                .setDefLevel(5)
                .setDefIconResId(R.drawable.live_level_mic)
                .setDefUnuseIconResId(R.drawable.live_level_mic_unused)
                .setDefNameResId(R.string.live_level_mic)
                .setDefDescResId(R.string.live_level_mic_intro));
        mLocalPrvEntities.add(new LevelPrivilegeItem()
                .setDefLevel(5)
                .setDefIconResId(R.drawable.live_level_join_family)
                .setDefUnuseIconResId(R.drawable.live_level_join_family_unused)
                .setDefNameResId(R.string.live_level_family)
                .setDefDescResId(R.string.live_level_joinfamily_intro));
        mLocalPrvEntities.add(new LevelPrivilegeItem()
                .setDefLevel(10)
                .setDefIconResId(R.drawable.live_level_charge)
                .setDefUnuseIconResId(R.drawable.live_level_charge_unused)
                .setDefNameResId(R.string.live_level_charge)
                .setDefDescResId(R.string.live_level_charge_intro));
        mLocalPrvEntities.add(new LevelPrivilegeItem()
                .setDefLevel(30)
                .setDefIconResId(R.drawable.live_level_family)
                .setDefUnuseIconResId(R.drawable.live_level_family_unused)
                .setDefNameResId(R.string.live_level_create_family)
                .setDefDescResId(R.string.live_level_createfamily_intro));
        mLocalPrvEntities.add(new LevelPrivilegeItem()
                .setDefLevel(31)
                .setDefIconResId(R.drawable.live_level_enter)
                .setDefUnuseIconResId(R.drawable.live_level_enter_unused)
                .setDefNameResId(R.string.live_level_enter)
                .setDefDescResId(R.string.live_level_enter_intro));

    }

    /**
     * Also makes isAnchorRole false, which shows the FAQ buttons on both grids and leaves the
     * growth mark set once in initView.
     */
    @Override
    protected boolean isUserRole() {
        return true;
    }

}
