/*
 * Renders a user profile page as a RecyclerView with exactly one row, the header, and routes taps
 * in it to other screens. onBindViewHolder reads mUser and mItems and fills that header: noble
 * medal, personal info, an avatar-plus-gallery strip linked to a carousel, up to nine feed cover
 * thumbnails, levels, intro, family badge and two label sections. The view holder attaches its
 * adapters when it is created, and binding fetches them back with getAdapter to push data into
 * them. Tap handlers log through Tracker and navigate with ARouter, mostly to the edit screen with
 * a section index. The bound holder is kept so callers can reach header views or move the carousel
 * later.
 */
package qsbk.app.remix.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.model.FamilyInfo;
import qsbk.app.core.model.FeedItem;
import qsbk.app.core.model.FeedItemVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.NobleData;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.core.widget.carousel.CarouselViewPager;
import qsbk.app.core.widget.imagepreview.UserImagePreviewActivity;
import qsbk.app.live.ui.guard.GuardActivity;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.ui.ovo.OvoHelper;
import qsbk.app.live.widget.UserHobbyLabelBreakLayout;
import qsbk.app.live.widget.family.FamilyLevelView;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.adapter.userpage.FeedVideoItem;
import qsbk.app.remix.ui.adapter.userpage.SimpleCarouselAdapter;
import qsbk.app.remix.ui.adapter.userpage.UserPageFeedVideosCoverAdapter;
import qsbk.app.remix.ui.user.UserGalleryAdapter;
import qsbk.app.remix.ui.user.feed_video.UserPageFeedVideoItem;
import qsbk.app.remix.ui.user.widget.ItemLabelView;
import qsbk.app.remix.ui.user.widget.UserPageUserInfoItem;
import qsbk.app.remix.ui.user.widget.UserPagePersonalInfoView;
import qsbk.app.remix.ui.user.widget.UserPageUserInfoView;
import qsbk.app.remix.util.AppRouter;

public class UserPageRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Caps the cover strip: the collection loop in onBindViewHolder stops adding thumbnails once
     * this many are held, counted across all feed items combined.
     */
    private static final int USER_PAGE_FEED_VIDEO_COVER_MAX_SIZE = 9;

    /**
     * Host activity taken from the fragment at construction and used for inflation and as the
     * origin of every navigation, so the fragment must already be attached when the adapter is
     * built.
     */
    private final Activity mContext;
    /**
     * Profile being shown; setUserData replaces it without rebinding, so the adapter must be
     * notified before the header reflects a new user.
     */
    private User mUser;
    private final String mSource;

    /**
     * Set on every bind and null until the first one, which is why getImageView, getViewFromHeader
     * and setUserGalleryPos check it.
     */
    private HeaderViewHolder mHeaderViewHolder;
    private AdapterView.OnItemClickListener mListener;

    private static final int TYPE_HEADER = 0;//说明是带有Header的
    public boolean mHasEmpty;
    public static final String VIDEO_SOURCE_USER = "personal_feed";

    /**
     * Same list instance the caller passed in, not a copy, so updateItems clearing and refilling
     * it also changes the caller's list.
     */
    private final List<FeedItem> mItems;

    private final View.OnClickListener mBaseOnClickListener = v -> {
        onBaseClick(v);
    };

    private final View.OnClickListener mInfoOnClickListener = v -> {
        onInfoClick(v);
    };

    private final View.OnClickListener mHobbyOnClickListener = v -> {
        onHobbyClick(v);
    };

    private final View.OnClickListener mFeedVideoCoverOnClickListener = v -> {
        onFeedVideoCoverClick(v);
    };

    /**
     * Age, nickname and location taps all open the editor at section 0, the same index the intro
     * uses; fan and follow taps open the user list with type fans or follow.
     */
    private final UserPagePersonalInfoView.ClickListener mOnUserPagePersonalInfoClickListener = new UserPagePersonalInfoView.ClickListener() {
        @Override
        public void onAgeClick() {
            toEdit(0);
        }

        @Override
        public void onFansClick() {
            toUserList("fans");
        }

        @Override
        public void onFollowClick() {
            toUserList("follow");
        }

        @Override
        public void onGuardClick() {
            // When OvoHelper.onInterceptForward returns true the jump is cancelled; the same guard
            // wraps the family and user-list navigation.
            if (!OvoHelper.onInterceptForward()) {
                GuardActivity.launch(mContext, mUser, 0, 0);
            }
        }

        @Override
        public void onLocationClick() {
            toEdit(0);
        }

        @Override
        public void onNickNameClick() {
            toEdit(0);
        }
    };

    private void onBaseClick(View v) {
        Tracker.onClick(v);
        toEdit(0);
    }

    private void onInfoClick(View v) {
        Tracker.onClick(v);
        toEdit(1);
    }

    private void onHobbyClick(View v) {
        Tracker.onClick(v);
        toEdit(2);
    }

    private void onFeedVideoCoverClick(View v) {
        Tracker.onClick(v);
        toFeedVideoList();
    }

    /**
     * friends is the strip's data list, which can end in a plain Object add slot. Tapping a
     * Gallery moves the carousel to the same index, because both lists start with the avatar and
     * keep the same order; tapping the add slot opens the editor at index -1.
     */
    private void onGalleryItemClick(ArrayList friends, final HeaderViewHolder holder, AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        final Object item = friends.get(position);
        boolean isImage = item instanceof Gallery;

        if (isImage) {
            holder.mHeaderViewPager.setCurrentItem(position);
        } else {
            toEdit(-1);
        }
    }

    /**
     * Opens the full-screen preview over the carousel's image list at the tapped index, with
     * request code 102 so the host activity receives the result.
     */
    private void onGalleryPreviewClick(ArrayList list, AdapterView<?> parent, View view, int position, long id) {
        Tracker.onItemClick(parent, view, position, id);
        UserImagePreviewActivity.buildParams(mContext)
                .setGalleries(list)
                .setPosition(position)
                .setFrom("user")
                .setUser(mUser)
                .setRequestCode(102)
                .launch();
    }

    /**
     * Any cover tap, whatever its position, goes through the shared cover listener and so opens
     * the full feed list rather than a single item.
     */
    private void onFeedVideoItemClick(BaseQuickAdapter adapter, View view, int position) {
        mFeedVideoCoverOnClickListener.onClick(view);
    }

    private void onFamilyClick(final FamilyInfo info, View v) {
        Tracker.onClick(v);
        if (!OvoHelper.onInterceptForward()) {
            ARouter.getInstance().build("/live/family/detail")
                    .withLong("familyId", info.familyId).navigation(mContext);
        }
    }

    /**
     * Returns Unit to fit the Kotlin function-typed callbacks handed to fillData in
     * onBindViewHolder; the value returned is null.
     */
    private Unit onGiftRankClick() {
        goToGiftRank(mUser.couponReceive);
        return null;
    }

    private Unit onUserInfoEditClick() {
        toEdit(1);
        return null;
    }

    /**
     * Opens the profile editor for a result with request code 100, passing the user, its extras
     * and a section index: 0 from base info taps, 1 from user info, 2 from hobbies, -1 from the
     * gallery add slot. userExtras is cast to ArrayList to be sent as Serializable, so it must be
     * an ArrayList or null.
     */
    private void toEdit(int pos) {
        ARouter.getInstance().build("/user/edit")
                .withSerializable("data", mUser)
                .withSerializable("content", (ArrayList<UserExtra>) mUser.userExtras)
                .withInt("pos", pos)
                .navigation(mContext, 100);
    }

    /**
     * Passes the whole feed list together with the user as one object, not just the covers shown
     * in the strip, and uses request code 1024.
     */
    private void toFeedVideoList() {
        ARouter.getInstance().build("/user/feed/list")
                .withObject("content", UserPageFeedVideoItem.of(mItems, mUser))
                .navigation(mContext, 1024);
    }

    private void toUserList(String type) {
        // Drops a tap that follows the previous one too quickly, or that OvoHelper intercepts,
        // before any navigation happens.
        if (AppRouter.isFastDoubleClick() || OvoHelper.onInterceptForward()) return;
        ARouter.getInstance().build("/user/list")
                .withSerializable("user", mUser)
                .withString("type", type)
                .withString("from", "user")
                .navigation(mContext);
    }

    /**
     * Returns the header's frames container, or null when no header has been bound yet or the
     * layout has no such view.
     */
    public FrameLayout getImageView() {
        if (mHeaderViewHolder != null) {
            HeaderViewHolder holder = mHeaderViewHolder;
            FrameLayout view = null;
            if (holder != null && holder.frames != null) {
                view = holder.frames;
            }
            return view;
        }
        return null;
    }

    /**
     * Looks up any view inside the bound header by id; returns null before the first bind.
     */
    public View getViewFromHeader(int resId) {
        return mHeaderViewHolder != null ? mHeaderViewHolder.itemView.findViewById(resId) : null;
    }

    public UserPageRecyclerAdapter(Fragment fragment, List<FeedItem> items, User user) {
        mItems = items;
        // True only for a non-empty list of odd size: 3 items give true, 4 or 0 give false. It is
        // computed once here, and updateItems does not recompute it.
        mHasEmpty = mItems != null && mItems.size() > 0 && (mItems.size() % 2) == 1;
        this.mUser = user;
        mContext = fragment.getActivity();
        mSource = VIDEO_SOURCE_USER;
    }

    /**
     * Does nothing when no user is set; otherwise the isMe flag and the coupon count are forwarded
     * to the provider.
     */
    protected void goToGiftRank(long coupon) {
        if (mUser != null) {
            AppHelper.getInstance().getUserInfoProvider().toUserGiftRank(mContext, mUser, mUser.isMe(), coupon);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        if (h instanceof HeaderViewHolder) {
            final HeaderViewHolder holder = (HeaderViewHolder) h;
            // Cached so the public helpers can reach this header after binding.
            mHeaderViewHolder = holder;
            // The medal is shown only when NobleManager has data for the user's noble level;
            // otherwise it is hidden.
            NobleData nobleData = NobleManager.instance().getNobleData(mUser.getNobleLevel());
            if (nobleData != null) {
                holder.iv_noble_medal.setImageURI(nobleData.medal);
                holder.iv_noble_medal.setVisibility(View.VISIBLE);
            } else {
                holder.iv_noble_medal.setVisibility(View.GONE);
            }

            holder.personalInfoView.setNickId(mUser.nickId, mUser.isNiceId());
            holder.personalInfoView.setNickName(mUser.name);
            holder.personalInfoView.setGenderAge(mUser);
            holder.personalInfoView.setLocation(mUser.location, mUser.isMe());
            holder.personalInfoView.setFansCount(mUser.followedCount);
            holder.personalInfoView.setFollowCount(mUser.followCount);
            holder.personalInfoView.setGuardCount(mUser.guardCount);
            holder.personalInfoView.setUserPagePersonalInfoClickListener(mOnUserPagePersonalInfoClickListener);
            UserGalleryAdapter galleryAdapter = (UserGalleryAdapter) holder.mHeaderImageRecyclerView.getAdapter();
            // The avatar's original image is always the first gallery entry and counts as already
            // viewed; the user's own galleries follow it.
            Gallery og = new Gallery();
            og.galleryUrl = mUser.getAvatarOriginUrl();
            og.viewed = true;
            final ArrayList<Gallery> galleries = new ArrayList<>();
            galleries.add(og);
            if (mUser.galleries != null && mUser.galleries.size() > 0) {
                galleries.addAll(mUser.galleries);
            }
            if (galleryAdapter != null) {
                final ArrayList<Object> galleryDatas = new ArrayList<>(galleries);
                // On one's own profile a plain Object is appended as an add slot while there are
                // fewer than 8 images. For example, the avatar plus 3 galleries gives 4 images and
                // a fifth, add entry; at 8 images no slot is added.
                if (mUser.isMe() && galleries.size() < 8) {
                    galleryDatas.add(new Object());
                }
                galleryAdapter.updateItems(galleryDatas, (parent, view, position1, id) -> {
                    onGalleryItemClick(galleryDatas, holder, parent, view, position1, id);
                });
            }

            SimpleCarouselAdapter mCarouselAdapter = (SimpleCarouselAdapter) holder.mHeaderViewPager.getAdapter();
            if (mCarouselAdapter != null) {
                // The carousel gets only the real images, without the add slot, so its indices
                // match the strip's up to that slot.
                mCarouselAdapter.updateItems(galleries, (parent, view, position1, id) -> {
                    onGalleryPreviewClick(galleries, parent, view, position1, id);
                });
            }
            // Starts at index galleries.size() instead of 0. onPageSelected reduces the index
            // modulo getRealDataCount, so if that count equals the image count, for example 4,
            // page 4 shows image 0.
            holder.mHeaderViewPager.setCurrentItem(galleries.size());

            // With no feed items the cover label and strip are hidden, and no listeners or data
            // are set on them.
            if (mItems != null && !mItems.isEmpty()) {
                holder.mFeedVideosCoverLabel.setVisibility(View.VISIBLE);
                holder.mFeedVideosCoverRecyclerView.setVisibility(View.VISIBLE);
                holder.mFeedVideosCoverLabel.setOnClickListener(mFeedVideoCoverOnClickListener);
                holder.mFeedVideosCoverRecyclerView.setOnClickListener(mFeedVideoCoverOnClickListener);

                UserPageFeedVideosCoverAdapter feedVideoCoverAdapter = (UserPageFeedVideosCoverAdapter) holder.mFeedVideosCoverRecyclerView.getAdapter();
                if (feedVideoCoverAdapter != null) {
                    feedVideoCoverAdapter.setOnItemClickListener((adapter, view, itemPosition) -> {
                        onFeedVideoItemClick(adapter, view, itemPosition);
                    });
                }

                // Collects covers in feed order: each video's thumbnail for video items and each
                // picture URL for the others, until the cap is reached. Later entries are still
                // iterated but skipped. Two picture items of 5 each give 5 + 4 = 9 covers.
                List<FeedVideoItem> items = new ArrayList<>();
                for (FeedItem feedItem : mItems) {
                    if (feedItem.isVideo()) {
                        for (FeedItemVideo video : feedItem.videoUrls) {
                            if (items.size() < USER_PAGE_FEED_VIDEO_COVER_MAX_SIZE) {
                                items.add(new FeedVideoItem(video.thumbnail));
                            }
                        }
                    } else {
                        for (@NonNull String value : feedItem.picUrls) {
                            if (items.size() < USER_PAGE_FEED_VIDEO_COVER_MAX_SIZE) {
                                items.add(new FeedVideoItem(value));
                            }
                        }
                    }
                }
                if (feedVideoCoverAdapter != null) {
                    feedVideoCoverAdapter.setNewData(items);
                }
            } else {
                holder.mFeedVideosCoverLabel.setVisibility(View.GONE);
                holder.mFeedVideosCoverRecyclerView.setVisibility(View.GONE);
            }

            LevelTextHelper.setLevelText(holder.tv_user_lv, mUser.level);
            LevelTextHelper.setAnchorLevelText(holder.tv_anchor_lv, mUser.levelAnchor);

            // An empty intro shows a fixed edit prompt to the owner and a string resource to other
            // viewers. Both the text and its label open the editor at section 0.
            if (TextUtils.isEmpty(mUser.intro)) {
                if (mUser.isMe()) {
                    holder.mIntroTV.setText("点击填写个性签名～");
                } else {
                    holder.mIntroTV.setText(R.string.live_ovo_user_my_intro_empty);
                }
            } else {
                holder.mIntroTV.setText(mUser.intro);
            }
            holder.mIntroTV.setOnClickListener(mBaseOnClickListener);
            holder.itemView.findViewById(R.id.label_view_intro).setOnClickListener(mBaseOnClickListener);

            final FamilyInfo familyInfo = mUser.getFamilyInfo();
            // The family row is shown only when the user has family info with a non-empty badge;
            // tapping it opens the family detail by familyId.
            if (familyInfo == null) {
                holder.familyLevelContainer.setVisibility(View.GONE);
            } else if (!TextUtils.isEmpty(familyInfo.badge)) {
                holder.familyLevelContainer.setVisibility(View.VISIBLE);
                holder.familyLevelView.setLevelAndName(familyInfo.level, familyInfo.badge);
                holder.familyLevelContainer.setOnClickListener(v -> {
                    onFamilyClick(familyInfo, v);
                });
            } else {
                holder.familyLevelContainer.setVisibility(View.GONE);
            }

            // Gathers items from every extra whose item has at least one value; extras with null
            // items, and items with null or empty value lists, are skipped.
            List<UserExtraItem> colorLabels = new ArrayList<>();
            if (mUser.userExtras != null && !mUser.userExtras.isEmpty()) {
                for (UserExtra extra : mUser.userExtras) {
                    if (extra.items == null) {
                        continue;
                    }
                    List<UserExtraValue> values;
                    for (UserExtraItem item : extra.items) {
                        values = item.values;
                        if (values == null || values.isEmpty()) {
                            continue;
                        }
                        // only category 2 items are shown as color labels
                        switch (extra.category) {
                            case 1:
                                break;
                            case 2:
                                colorLabels.add(item);
                                break;
                        }
                    }
                }
            }

            // Built from received and sent coupons plus the extras. When the list is empty, the
            // owner sees the section title with its description and other viewers see no section;
            // the content view is hidden either way.
            List<UserPageUserInfoItem> userInfoItems = UserPageUserInfoItem.build(mUser.couponReceive, mUser.couponSend, mUser.userExtras);
            if (userInfoItems.isEmpty()) {
                if (mUser.isMe()) {
                    holder.mUserInfoLabelView.visible().setDescVisible(true);
                } else {
                    holder.mUserInfoLabelView.gone();
                }
                holder.mLabelUserInfo.setVisibility(View.GONE);
            } else {
                holder.mUserInfoLabelView.visible().setDescVisible(false);
                holder.mLabelUserInfo.setVisibility(View.VISIBLE);
                // The two callbacks open the gift rank with the received coupon count and open the
                // editor at section 1.
                holder.mLabelUserInfo.fillData(userInfoItems, () -> onGiftRankClick(), () -> onUserInfoEditClick());
            }
            holder.mUserInfoLabelView.setOnClickListener(mInfoOnClickListener);
            holder.mLabelUserInfo.setOnClickListener(mInfoOnClickListener);

            // Same show and hide rules as the info section, driven by the collected category
            // labels; taps open the editor at section 2.
            if (colorLabels.isEmpty()) {
                if (mUser.isMe()) {
                    holder.mUserHobbyLabelView.visible().setDescVisible(true);
                } else {
                    holder.mUserHobbyLabelView.gone();
                }
                holder.mLabelUserHobby.setVisibility(View.GONE);
            } else {
                holder.mUserHobbyLabelView.visible().setDescVisible(false);
                holder.mLabelUserHobby.setVisibility(View.VISIBLE);
                holder.mLabelUserHobby.setColorLabels(colorLabels);
            }
            holder.mUserHobbyLabelView.setOnClickListener(mHobbyOnClickListener);
            holder.mLabelUserHobby.setOnClickListener(mHobbyOnClickListener);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position is the header, since getItemCount returns 1, so the exception branch in
        // onCreateViewHolder is never reached through this adapter.
        return TYPE_HEADER;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.user_header_item, parent, false);
            return new HeaderViewHolder(view);
        }
        throw new RuntimeException("there is no type that matches the type: " + viewType);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    public void setUserData(User user) {
        mUser = user;
    }

    public void setUserGalleryPos(int pos) {
        if (mHeaderViewHolder != null && mHeaderViewHolder.mHeaderViewPager != null) {
            mHeaderViewHolder.mHeaderViewPager.setCurrentItem(pos);
        }
    }

    /**
     * Replaces the feed content in place and rebinds the header, which rebuilds the cover strip;
     * data must be non-null.
     */
    public void updateItems(List<FeedItem> data) {
        mItems.clear();
        mItems.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    /**
     * Finds the header's views and attaches the gallery strip, cover strip and carousel adapters
     * once per holder. onBindViewHolder later retrieves these adapters with getAdapter and casts
     * them, so the types set here must match those casts.
     */
    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iv_noble_medal;
        public TextView mIntroTV;
        public View mContainer;
        public RecyclerView mHeaderImageRecyclerView;

        public UserPagePersonalInfoView personalInfoView;

        public ItemLabelView mFeedVideosCoverLabel;
        public RecyclerView mFeedVideosCoverRecyclerView;

        public ItemLabelView mUserInfoLabelView;
        public UserPageUserInfoView mLabelUserInfo;

        public ItemLabelView mUserHobbyLabelView;
        public UserHobbyLabelBreakLayout mLabelUserHobby;

        public View familyLevelContainer;
        public FamilyLevelView familyLevelView;

        public CarouselViewPager mHeaderViewPager;
        public FrameLayout frames;

        public TextView tv_user_lv;
        public TextView tv_anchor_lv;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            mContainer = itemView.findViewById(R.id.container);

            // user gallery
            final UserGalleryAdapter userGalleryAdapter = new UserGalleryAdapter(itemView.getContext());
            mHeaderImageRecyclerView = itemView.findViewById(R.id.recycler_view);
            mHeaderImageRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            mHeaderImageRecyclerView.setHasFixedSize(true);
            mHeaderImageRecyclerView.setAdapter(userGalleryAdapter);
            //user info
            personalInfoView = itemView.findViewById(R.id.user_page_personal_info);
            //user page feed videos cover
            UserPageFeedVideosCoverAdapter feedVideoCoverAdapter = new UserPageFeedVideosCoverAdapter(Collections.emptyList());
            mFeedVideosCoverLabel = itemView.findViewById(R.id.item_label_feed_videos_cover);
            mFeedVideosCoverRecyclerView = itemView.findViewById(R.id.rv_user_page_feed_videos_cover);
            mFeedVideosCoverRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), RecyclerView.HORIZONTAL, false));
            mFeedVideosCoverRecyclerView.setHasFixedSize(true);
            mFeedVideosCoverRecyclerView.setAdapter(feedVideoCoverAdapter);

            mUserInfoLabelView = itemView.findViewById(R.id.container_user_info_title);
            mLabelUserInfo = itemView.findViewById(R.id.label_user_info);

            mUserHobbyLabelView = itemView.findViewById(R.id.container_user_hobby_title);
            mLabelUserHobby = itemView.findViewById(R.id.label_user_hobby);

            mIntroTV = itemView.findViewById(R.id.tv_intro);

            iv_noble_medal = itemView.findViewById(R.id.iv_noble_medal);
            tv_user_lv = itemView.findViewById(R.id.tv_user_lv);
            tv_anchor_lv = itemView.findViewById(R.id.tv_anchor_lv);

            familyLevelContainer = itemView.findViewById(R.id.rl_family_info_container);
            familyLevelView = itemView.findViewById(R.id.family_level);

            mHeaderViewPager = itemView.findViewById(R.id.carousel_view_pager);
            frames = itemView.findViewById(R.id.frames);

            final SimpleCarouselAdapter mCarouselAdapter = new SimpleCarouselAdapter(mHeaderViewPager);
            mHeaderViewPager.setAdapter(mCarouselAdapter);
            // Keeps the thumbnail strip in step with the carousel: each selected page is folded
            // into a real image index, which is highlighted, scrolled to and marked viewed.
            mHeaderViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Carousel pages can exceed the image count, so the modulo maps, for example,
                    // page 5 with 4 real images to image 1.
                    int realPosition = position % mCarouselAdapter.getRealDataCount();
                    if (mHeaderImageRecyclerView != null) {
                        userGalleryAdapter.setSelectedItem(realPosition);
                        mHeaderImageRecyclerView.scrollToPosition(realPosition);
                    }

                    if (realPosition >= 0) {
                        mCarouselAdapter.getImages().get(realPosition).viewed = true;
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }
}
