/*
 * Renders a RecyclerView list of three item kinds (an entry card with a rotating cover, an ovo
 * card and a live card), each wrapped in OvoItem, which records which kind it holds. convert first
 * rounds every item's corners, then dispatches on the view type. The ovo and live paths share
 * helpers that size cover labels, bind the author and a nested gallery list, and set the status,
 * state text and start button. Nested gallery lists draw holders from one RecycledViewPool.
 * OvoCoverCarousel rotates entry covers through a countdown-then-animate loop that runs while its
 * view is attached and stops on detach.
 */
package qsbk.app.live.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import qsbk.app.core.adapter.base.BaseQuickAdapter;
import qsbk.app.core.adapter.base.BaseViewHolder;
import qsbk.app.core.adapter.base.multi.BaseMultiItemQuickAdapter;
import qsbk.app.core.adapter.base.multi.MultiItemType;
import app.core.user.RawImageLoader;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Gallery;
import qsbk.app.core.model.Ovo;
import qsbk.app.core.model.OvoEntry;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.widget.imagepreview.UserImagePreviewActivity;
import qsbk.app.live.R;
import qsbk.app.live.ui.ovo.FreeCardCache;
import qsbk.app.live.ui.ovo.SaidHiTracker;
import qsbk.app.live.utils.OvoAbConfig;
import qsbk.app.live.utils.LiveUtils;

/**
 * 包厢页面公共 Adapter，包括包厢入口条目、包厢条目、直播条目。
 */
public class OvoAdapter extends BaseMultiItemQuickAdapter<OvoAdapter.OvoItem, BaseViewHolder> {
    /**
     * 【直】条目中封面的宽度
     */
    private static final int LIVE_LABEL_WIDTH = (DisplayUtils.getScreenWidth() - DisplayUtils.dp2Px(32)) / 2;
    /**
     * 【直】条目中封面的高度，按 172:196 的比例
     */
    private static final int LIVE_LABEL_HEIGHT = (int) (LIVE_LABEL_WIDTH * 196 / 172f);

    /**
     * 【包】条目中封面的宽度
     */
    private static final int OVO_LABEL_WIDTH = DisplayUtils.dp2Px(100);
    /**
     * 【包】条目中封面的高度，按 300:340 的比例
     */
    private static final int OVO_LABEL_HEIGHT = (int) (OVO_LABEL_WIDTH * 340 / 300f);

    /**
     * 公共数据池，共享 {@link #convertAuthor(BaseViewHolder, User, List)} 布局中 {@link RecyclerView} 的 ViewHolder
     */
    private final RecyclerView.RecycledViewPool mGalleryViewPool;

    private final String mSource;
    /**
     * 包厢入口封面轮播监听器
     */
    private OvoCoverCarousel mOvoEntryAttachListener;

    /**
     * The ovo and live types inflate the same item_ovo layout under different type ids, and the
     * entry type gets its own layout. The gallery pool is created once per adapter, so every
     * nested gallery list built in onCreateDefViewHolder shares it.
     */
    public OvoAdapter(List<OvoItem> data, String source) {
        super(data);
        addItemType(OvoItem.TYPE_OVO_ENTRY, R.layout.item_ovo_entry);
        addItemType(OvoItem.TYPE_OVO, R.layout.item_ovo);
        addItemType(OvoItem.TYPE_LIVE, R.layout.item_ovo);
        mSource = source;
        mGalleryViewPool = new RecyclerView.RecycledViewPool();
    }

    /**
     * 打开用户封面预览
     */
    private void openUserPreview(User author, List<Gallery> galleries, BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // The adapter and view arguments are not used. The position is an index into the truncated
        // list from convertAuthor. Because that list copies the first three galleries in order,
        // the same index points to the same picture in the full list passed here.
        UserImagePreviewActivity.buildParams(mContext)
                .setUser(author)
                .setGalleries(galleries)
                .setPosition(position)
                .launch();
    }

    /**
     * True only when some ovo-type item wraps an Ovo equal to the given one. A null or empty list,
     * or a null ovo, gives false.
     */
    public static boolean contains(List<OvoAdapter.OvoItem> data, Ovo ovo) {
        return indexOf(data, ovo) >= 0;
    }

    /**
     * 【用户】布局
     *
     * @param holder  holder
     * @param author  用户
     * @param galleries 轮播
     */
    private void convertAuthor(@NonNull BaseViewHolder holder, @NonNull User author, @Nullable List<Gallery> galleries) {
        holder.setImageURI(R.id.ovo_list_item_sdv_avatar, author.getAvatar())// 头像
                .setText(R.id.ovo_list_item_tv_name, author.name)// 昵称
                .setText(R.id.ovo_list_item_tv_intro, author.intro);// 签名

        // Holders are reused, so every branch below must set both the visibility and the adapter.
        // Otherwise a row could keep the previous row's gallery.
        RecyclerView rvGallery = holder.getView(R.id.ovo_list_item_rv_gallery);// 轮播
        rvGallery.setHasFixedSize(true);// 优化 RecyclerView 刷新
        // INVISIBLE rather than GONE keeps the gallery's space in the row when there are no
        // pictures.
        if (CollectionUtils.isNullOrEmpty(galleries)) {
            // 轮播为空，隐藏，但占位
            rvGallery.setVisibility(View.INVISIBLE);
        } else {
            // 最多 3 张封面
            List<Gallery> data = new ArrayList<>();
            // Copies at most the first three galleries: for 5 galleries, indices 0, 1 and 2; for 2
            // galleries, both.
            for (int i = 0; i < Math.min(3, galleries.size()); i++) {
                data.add(galleries.get(i));
            }
            // A new small adapter is built on every bind. Its item holders come from the shared
            // pool set on this RecyclerView when the row holder was created.
            BaseQuickAdapter<Gallery, BaseViewHolder> adapter = new BaseQuickAdapter<Gallery, BaseViewHolder>(R.layout.item_ovo_anchor_gallery, data) {
                @Override
                protected void convert(@NonNull BaseViewHolder holder, Gallery item) {
                    holder.setImageURI(R.id.ovo_anchor_gallery_list_item_sdv, item.galleryUrl);
                }
            };
            // The full gallery list, not the truncated copy, is handed to the preview, so the
            // preview can show more than the three thumbnails.
            adapter.setOnItemClickListener((galleryAdapter, itemView, position) -> openUserPreview(author, galleries, galleryAdapter, itemView, position));
            rvGallery.setAdapter(adapter);// 设置数据
            rvGallery.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 【公共】布局
     *
     * @param holder holder
     * @param item  数据项
     */
    private void convertCommon(@NonNull BaseViewHolder holder, OvoItem item) {
        // Runs for every item type before type-specific binding and gives each card 8dp corners.
        LiveUtils.setCornerAfterLollipop(holder.itemView, DisplayUtils.dp2Px(8));
    }

    /**
     * 【封面】布局
     *
     * @param holder     holder
     * @param imgUrlArr 封面URL地址数组（第一个为第一角标地址，第二个为第二角标地址）
     * @param width      封面宽度
     * @param height     封面高度
     */
    private void convertCoverLabel(@NonNull BaseViewHolder holder, String[] imgUrlArr, int width, int height) {
        // 图片地址
        String label1 = null;
        String label2 = null;
        // 显示开关
        boolean gone1 = false;
        boolean gone2 = false;
        // Each flag is true exactly when a URL exists at that index and is then passed to setGone.
        // A one-element array, as convertOvo passes, sets only the first label: label2 stays null
        // and its flag false. A null or empty array leaves both labels null with false flags.
        if (imgUrlArr != null && imgUrlArr.length > 0) {
            label1 = imgUrlArr[0];
            gone1 = true;
            if (imgUrlArr.length > 1) {
                label2 = imgUrlArr[1];
                gone2 = true;
            }
        }

        // 封面第一角标
        int sdvLabel1Id = R.id.ovo_list_item_sdv_label_1;
        SimpleDraweeView sdv1 = holder.getView(sdvLabel1Id);
        ViewGroup.LayoutParams lp = sdv1.getLayoutParams();
        // Layout params are changed only when the size differs, so rebinding a holder that already
        // has the right size does not request a new layout. Both labels always get the same width
        // and height.
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            sdv1.setLayoutParams(lp);
        }
        // 封面第二角标
        int sdvLabel2Id = R.id.ovo_list_item_sdv_label_2;
        SimpleDraweeView sdv2 = holder.getView(sdvLabel2Id);
        lp = sdv2.getLayoutParams();
        if (lp.width != width || lp.height != height) {
            lp.width = width;
            lp.height = height;
            sdv2.setLayoutParams(lp);
        }
        // 封面图
        holder.setImageURI(sdvLabel1Id, label1).setGone(sdvLabel1Id, gone1)// 第一角标
                .setImageURI(sdvLabel2Id, label2).setGone(sdvLabel2Id, gone2);// 第二角标
    }

    /**
     * The avatar frame is 100dp tall when the item has galleries and 90dp otherwise. The live path
     * always passes false, so live cards use 90dp. As with the labels, the params are only reset
     * when the height changes.
     */
    private void convertLayout(@NonNull BaseViewHolder holder, boolean hasGalleries) {
        FrameLayout flAvatar = holder.getView(R.id.ovo_list_item_fl_avatar);
        ViewGroup.LayoutParams lp = flAvatar.getLayoutParams();
        int h = DisplayUtils.dp2Px(hasGalleries ? 100 : 90);
        if (lp.height != h) {
            lp.height = h;
            flAvatar.setLayoutParams(lp);
        }
    }

    /**
     * 【直播中】按钮
     *
     * @param holder holder
     */
    private void convertLiveStartAction(@NonNull BaseViewHolder holder) {
        // Action type -1 selects the live branch of convertStartAction, with no free badge.
        convertStartAction(holder, false, -1);
    }

    /**
     * 【开始私信】按钮
     *
     * @param holder    holder
     * @param free      是否免费
     * @param hasSayHed 是否打过招呼
     */
    private void convertOvoStartAction(@NonNull BaseViewHolder holder, boolean free, boolean hasSayHed) {
        // The cache key depends on whether the user already greeted this person. FreeCardCache
        // combines that key with the server's free flag to decide whether the free badge shows.
        // Action type 2 is the message button and 1 is the greeting button.
        String key = hasSayHed ? "free_card_message" : "free_card_accost";
        convertStartAction(holder, FreeCardCache.INSTANCE.isFree(key, free), hasSayHed ? 2 : 1);
    }

    /**
     * 【开始】按钮
     *
     * @param holder    holder
     * @param free      是否显示免费标识
     * @param actionType 操作方式，-1：直播中，1：打招呼，2：私信
     */
    private void convertStartAction(@NonNull BaseViewHolder holder, boolean free, int actionType) {
        // 首沟免费
        holder.setVisible(R.id.ovo_list_item_sdv_fair_free, free);
        // 开始按钮
        SimpleDraweeView sdvStart = holder.getView(R.id.ovo_list_item_sdv_start);
        SimpleDraweeView sdvLiving = holder.getView(R.id.ovo_list_item_sdv_living);
        // Only -1 shows the living view and loads its animated raw resource. Both other branches
        // clear the view's controller and make it INVISIBLE, keeping its space, and differ only in
        // the start button image.
        switch (actionType) {
            case -1: // 【直播中】按钮
                sdvLiving.setVisibility(View.VISIBLE);
                RawImageLoader.loadAnimOfRaw(sdvLiving, R.raw.ic_ovo_list_item_living);
                sdvStart.setImageResource(R.drawable.ic_ovo_list_item_start_living);
                break;
            case 2: // 【开始私信】按钮
                sdvLiving.setController(null);
                sdvLiving.setVisibility(View.INVISIBLE);
                sdvStart.setImageResource(R.drawable.ic_ovo_list_item_start_im);
                break;
            default: // 其它，默认为【打招呼】按钮
                sdvLiving.setController(null);
                sdvLiving.setVisibility(View.INVISIBLE);
                // The greeting image comes from OvoAbConfig, not a fixed drawable.
                sdvStart.setImageResource(OvoAbConfig.getOvoAccostDrawableResId());
                break;
        }
    }

    /**
     * 【状态】布局
     *
     * @param holder 布局
     * @param state 状态字符串（文案包装后返回）
     * @param canFree 是否免费
     * @param price 私信单价钻石
     */
    private void convertState(@NonNull BaseViewHolder holder, String state, boolean canFree, int price) {
        // The price suffix is added only when this setting is on. For example, state "在线聊",
        // canFree false and price 20 gives "在线聊 | 20钻". With canFree true it gives "在线聊 | 免费",
        // which is what the live path gets because it always passes true. The visibility flag is
        // false for a null or empty state.
        final boolean priceOpen = AppSettings.INSTANCE.getLaunchTabOvoPriceShowOfBoolean();
        holder.setText(R.id.ovo_list_item_tv_state, state + (priceOpen ? " | " + (canFree ? "免费" : price + "钻") : ""))// 状态信息（文案包装后的）
                .setGone(R.id.ovo_list_item_tv_state, !TextUtils.isEmpty(state));
    }

    /**
     * 【在线状态】布局
     *
     * @param holder 布局
     * @param onlineStatus 在线状态 0离线 1在线
     * @param statusDesc 状态描述
     */
    private void convertStatus(@NonNull BaseViewHolder holder, int onlineStatus, String statusDesc) {
        TextView tvStatus = holder.getView(R.id.ovo_list_item_tv_status);
        tvStatus.setText(statusDesc);
        // Only 0 counts as offline. Every other value gets the green text and online dot. The live
        // path always passes 1.
        if (onlineStatus == 0) {
            // 离线
            tvStatus.setTextColor(Color.parseColor("#ABABAB"));
            tvStatus.setCompoundDrawablePadding(0);
            tvStatus.setCompoundDrawables(null, null, null, null);
        } else {
            // 在线
            tvStatus.setTextColor(Color.parseColor("#1ED64E"));
            tvStatus.setCompoundDrawablePadding(DisplayUtils.dp2Px(4));
            // setCompoundDrawables draws with the drawable's own bounds, so the bounds are set to
            // a 6dp square first. Without this the dot would have empty bounds.
            Drawable drawable = ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.ic_ovo_list_item_status_online, null);
            drawable.setBounds(0, 0, DisplayUtils.dp2Px(6), DisplayUtils.dp2Px(6));
            tvStatus.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * 指定包厢数据在数据项列表中的位置
     *
     * @param data 数据项列表
     * @param ovo  包厢
     * @return 位置，不存在时返回 -1
     */
    public static int indexOf(List<OvoItem> data, Ovo ovo) {
        // Linear scan that compares only ovo-type items with Ovo.equals and returns the first
        // match. Entry and live items are skipped even if their fields are set.
        if (data != null && !data.isEmpty() && ovo != null) {
            for (int i = 0; i < data.size(); i++) {
                OvoItem value = data.get(i);
                if (value.isOvo() && ovo.equals(value.getOvo())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * 【直】布局
     *
     * @param holder holder
     * @param item  数据项
     */
    protected void convertLive(@NonNull BaseViewHolder holder, OvoItem item) {
        // With no live object the method returns before binding, so the holder keeps whatever it
        // showed before.
        CommonVideo live = item.getLive();
        if (live == null) return;
        // Live labels are half of (screen width minus 32dp) wide, at 172:196. On a 1080px screen
        // at 3x density, 32dp is 96px, so the width is (1080-96)/2 = 492 and the height is
        // 492*196/172 ≈ 560.
        convertLayout(holder, false);
        // 封面
        convertCoverLabel(holder, live.listDecUrlArr, LIVE_LABEL_WIDTH, LIVE_LABEL_HEIGHT);
        // 用户
        convertAuthor(holder, live.author, null);
        // 在线状态
        convertStatus(holder, 1, "在线");
        // 状态信息
        convertState(holder, live.state, true, 0);
        // 开始按钮
        convertLiveStartAction(holder);
        // Registers the start button with the adapter's child-click handling. The click action is
        // left to whoever listens on the adapter.
        holder.addOnClickListener(R.id.ovo_list_item_sdv_start);
    }

    /**
     * 【包】布局
     *
     * @param holder holder
     * @param item  数据项
     */
    protected void convertOvo(@NonNull BaseViewHolder holder, OvoItem item) {
        // Binding order mirrors convertLive. Ovo labels are a fixed 100dp wide at 300:340 (at 3x,
        // 300 by 340px). The start button's greeted state comes from SaidHiTracker, not from the
        // Ovo itself.
        Ovo ovo = item.getOvo();
        if (ovo == null) return;
        // A non-empty gallery list makes the avatar frame 100dp, leaving room for the thumbnails
        // shown by convertAuthor.
        convertLayout(holder, CollectionUtils.isNotNullAndEmpty(ovo.galleries));
        // 封面
        convertCoverLabel(holder, new String[]{ovo.coverLabel}, OVO_LABEL_WIDTH, OVO_LABEL_HEIGHT);
        // 用户
        convertAuthor(holder, ovo.author, ovo.galleries);
        // 在线状态
        convertStatus(holder, ovo.status, ovo.getStatusDescDivState());
        // 状态信息
        convertState(holder, ovo.state, ovo.canFree, ovo.price);
        // 开始按钮
        convertOvoStartAction(holder, ovo.isSayHiOrImFree(), SaidHiTracker.INSTANCE.isSaidHiOfList(ovo));
        holder.addOnClickListener(R.id.ovo_list_item_sdv_start);
    }

    /**
     * 【包厢入口】布局
     *
     * @param holder holder
     * @param item  数据项
     */
    protected void convertOvoEntry(@NonNull BaseViewHolder holder, OvoItem item) {
        OvoEntry ovoEntry = item.getOvoEntry();
        if (ovoEntry == null) return;
        holder.setText(R.id.live_video_item_ovo_tv_title, ovoEntry.title)// 主标题
                .setText(R.id.live_video_item_ovo_tv_sub_title, ovoEntry.subTitle);// 副标题
        // 封面轮播
        List<String> covers = ovoEntry.covers;
        // When covers are null or empty, no carousel is created. This also guarantees the carousel
        // never takes a modulo by a zero size.
        if (CollectionUtils.isNotNullAndEmpty(covers)) {
            SimpleDraweeView sdvTop = holder.getView(R.id.live_video_item_ovo_sdv_top);
            SimpleDraweeView sdvBottom = holder.getView(R.id.live_video_item_ovo_sdv_bottom);
            // The carousel is stored as a tag on the top image view. When a recycled holder is
            // rebound, the old carousel can then be unhooked. Calling its detach method stops its
            // timer and animation and resets its index before the new one takes over.
            Object previous = sdvTop.getTag(R.id.live_video_item_ovo_sdv_top);
            if (previous instanceof OvoCoverCarousel) {
                // 移除可能的监听器
                sdvTop.removeOnAttachStateChangeListener((OvoCoverCarousel) previous);
                ((OvoCoverCarousel) previous).onViewDetachedFromWindow(sdvTop);
            }
            // Attach 时启动动画，Detach 时停止动画
            mOvoEntryAttachListener = new OvoCoverCarousel(sdvTop, sdvBottom, covers);
            sdvTop.setTag(R.id.live_video_item_ovo_sdv_top, mOvoEntryAttachListener);
            sdvTop.addOnAttachStateChangeListener(mOvoEntryAttachListener);
            // An attach listener added to a view that is already attached gets no attach callback.
            // The carousel is therefore started by hand in that case; otherwise it starts when the
            // view is next attached.
            if (ViewCompat.isAttachedToWindow(sdvTop)) {
                mOvoEntryAttachListener.onViewAttachedToWindow(sdvTop);
            }
        }
    }

    @Override
    protected BaseViewHolder onCreateDefViewHolder(ViewGroup parent, int viewType) {
        // Runs once per new holder rather than per bind. The entry layout has no gallery list, so
        // getView returns null there and the pool is only set on ovo and live holders.
        BaseViewHolder holder = super.onCreateDefViewHolder(parent, viewType);
        RecyclerView rvGallery = holder.getView(R.id.ovo_list_item_rv_gallery);
        if (rvGallery != null) {
            // 共享 RecyclerViewPool
            rvGallery.setRecycledViewPool(mGalleryViewPool);
        }
        return holder;
    }

    @Override
    protected void convert(@NonNull BaseViewHolder holder, OvoItem item) {
        convertCommon(holder, item);
        int type = holder.getItemViewType();
        // Any type other than the three known ones is logged, and the holder is left with only the
        // corner treatment from convertCommon.
        switch (holder.getItemViewType()) {
            case OvoItem.TYPE_OVO_ENTRY:
                convertOvoEntry(holder, item);
                break;
            case OvoItem.TYPE_OVO:
                convertOvo(holder, item);
                break;
            case OvoItem.TYPE_LIVE:
                convertLive(holder, item);
                break;
            default:
                RemixLogger.e("ExAdapter", "convert: illegal type %d", type);
                break;
        }
    }

    /**
     * Each constructor sets exactly one of the three payload fields and fixes the type to match.
     * The is* checks and getItemType therefore tell which getter returns a non-null value, as long
     * as a non-null argument was passed.
     */
    @SuppressWarnings({"AlibabaLowerCamelCaseVariableNaming"})
    public static class OvoItem implements MultiItemType {
        /**
         * 【包】
         */
        static final int TYPE_OVO = 1;
        /**
         * 【包厢入口】
         */
        static final int TYPE_OVO_ENTRY = 2;
        /**
         * 【直】
         */
        static final int TYPE_LIVE = 3;

        private final int mItemType;
        private OvoEntry mOvoEntry;
        private Ovo mOvo;
        private CommonVideo mLive;

        public OvoItem(@NonNull OvoEntry ovoEntry) {
            mOvoEntry = ovoEntry;
            mItemType = TYPE_OVO_ENTRY;
        }

        /**
         * 工厂方法，把{@link OvoEntry}包装成{@link OvoItem}对象
         *
         * @param ovoEntry {@link OvoEntry}
         * @return {@link OvoItem}
         */
        public static OvoItem wrap(@NonNull OvoEntry ovoEntry) {
            return new OvoItem(ovoEntry);
        }

        // Two items are equal only when their type and all three payload fields match through
        // Objects.equals. hashCode hashes the same four values, so equal items hash alike.
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            OvoItem value = (OvoItem) o;
            return mItemType == value.mItemType &&
                    Objects.equals(mOvoEntry, value.mOvoEntry) && Objects.equals(mOvo, value.mOvo) && Objects.equals(mLive, value.mLive);
        }

        @Override
        public int getItemType() {
            return mItemType;
        }

        public CommonVideo getLive() {
            return mLive;
        }

        public Ovo getOvo() {
            return mOvo;
        }

        public OvoEntry getOvoEntry() {
            return mOvoEntry;
        }

        @Override
        public int hashCode() {
            return Objects.hash(mOvoEntry, mOvo, mItemType, mLive);
        }

        public boolean isLive() {
            return mItemType == TYPE_LIVE;
        }

        public boolean isOvo() {
            return mItemType == TYPE_OVO;
        }

        public boolean isOvoEntry() {
            return mItemType == TYPE_OVO_ENTRY;
        }

        public OvoItem(Ovo ovo) {
            mOvo = ovo;
            mItemType = TYPE_OVO;
        }

        /**
         * 工厂方法，把{@link Ovo}集合包装成{@link List}对象（数据用{@link OvoItem}包装）
         *
         * @param ovos {@link Ovo}集合
         * @return {@link List}，集合为空时返回 null
         */
        public static List<OvoItem> wrap(List<Ovo> ovos) {
            // A null or empty input returns null, not an empty list, so callers must handle null.
            // Otherwise each Ovo becomes one ovo-type item in the same order: 3 ovos give 3 items.
            if (ovos != null && !ovos.isEmpty()) {
                List<OvoItem> ovoItems = new ArrayList<>();
                for (Ovo ovo : ovos) {
                    ovoItems.add(wrap(ovo));
                }
                return ovoItems;
            }
            return null;
        }

        /**
         * 工厂方法，把{@link Ovo}包装成{@link OvoItem}对象
         *
         * @param ovo {@link Ovo}
         * @return {@link OvoItem}
         */
        public static OvoItem wrap(Ovo ovo) {
            return new OvoItem(ovo);
        }

        public OvoItem(CommonVideo live) {
            mLive = live;
            mItemType = TYPE_LIVE;
        }

        /**
         * 工厂方法，把{@link CommonVideo}包装成{@link OvoItem}对象
         *
         * @param live {@link CommonVideo}
         * @return {@link OvoItem}
         */
        public static OvoItem wrap(CommonVideo live) {
            return new OvoItem(live);
        }
    }

    /**
     * 包厢入口封面轮播，View Attach 时开始轮播，Detach 时停止。
     */
    public static class OvoCoverCarousel implements View.OnAttachStateChangeListener {

        /**
         * 顶部图片动画前的偏移时间
         */
        private static final long ALPHA_OFFSET_DURATION = 116L;

        /**
         * 顶部图片动画时长
         */
        private static final long ALPHA_DURATION = 1000L;

        /**
         * 底部图片显示时长
         */
        private static final long OFFSET_DURATION = 3000L;

        /**
         * 顶部图片合计动画时长
         */
        private static final long SCALE_DURATION = ALPHA_DURATION + ALPHA_OFFSET_DURATION;

        /**
         * 动画时长倍数
         */
        @SuppressWarnings({"unused"})
        private static final long DURATION_MULTI = 1L;

        /**
         * The rect is reused by every visibility check in startAnim instead of allocating a new
         * one each cycle.
         */
        private final Rect mVisibleCheckRect = new Rect();

        private final SimpleDraweeView mTopSdv;
        private final SimpleDraweeView mBottomSdv;
        private final List<String> mCovers;
        private final int mSize;

        /**
         * 当前索引，对应顶部图
         */
        private int mIndex;
        private AnimatorSet mAnimSet;

        private CountDownTimer mCountDownTimer;

        /**
         * The covers list is kept, not copied, and its size is read once here, so later changes to
         * the list are not reflected in mSize. The loop: on attach, show covers[i] on top and
         * covers[i+1] below; after 3000ms, scale the top image from 1 to 1.2 over 1116ms while
         * fading it to transparent from 116ms to 1116ms. Fading reveals the next cover underneath.
         * Then the index advances, the top is reset to show that same cover, the bottom takes the
         * one after it, and the countdown restarts.
         */
        public OvoCoverCarousel(@NonNull SimpleDraweeView sdvTop, @NonNull SimpleDraweeView sdvBottom, @NonNull List<String> covers) {
            mTopSdv = sdvTop;
            mBottomSdv = sdvBottom;
            mCovers = covers;
            mSize = covers.size();
        }

        /**
         * 顶部图缩放动画
         */
        private void scaleTopView(ValueAnimator animation) {
            float scale = (float) animation.getAnimatedValue();
            mTopSdv.setScaleX(scale);
            mTopSdv.setScaleY(scale);
        }

        /**
         * 顶部图 Alpha 动画
         */
        private void fadeTopView(ValueAnimator animation) {
            float alpha = (float) animation.getAnimatedValue();
            mTopSdv.setAlpha(alpha);
        }

        /**
         * Puts the top image back to full size and opacity, so a stopped or skipped animation
         * leaves no scaled or faded frame.
         */
        private void resetView() {
            mTopSdv.setScaleX(1);
            mTopSdv.setScaleY(1);
            mTopSdv.setAlpha(1);
        }

        /**
         * 启动动画
         */
        private void startAnim() {
            // resetView and stopAnim run before each new cycle, so an animation left over from an
            // earlier cycle cannot overlap the new one.
            resetView();
            // 先停止可能存在的动画
            stopAnim();

            // 检查顶部图是否可见
            mVisibleCheckRect.setEmpty();
            // getGlobalVisibleRect returns false when none of the view is visible on screen, for
            // example when it is scrolled off but still attached. The animation is then skipped,
            // the index does not advance, and another 3000ms countdown is started.
            boolean visible = mTopSdv.getGlobalVisibleRect(mVisibleCheckRect);
            if (!visible) {
                resetView();
                stopAnim();
                // 重新开始倒计时
                startCountDown();
                return;
            }

            // 顶部图大小动画
            ValueAnimator animScale = ValueAnimator.ofFloat(1, 1.2f);
            animScale.setDuration(SCALE_DURATION);
            animScale.addUpdateListener(this::scaleTopView);

            // 顶部图渐变透明动画
            ValueAnimator animAlpha = ValueAnimator.ofFloat(1, 0);
            animAlpha.setDuration(ALPHA_DURATION);
            // The 116ms delay plus the 1000ms fade ends at 1116ms, the same moment the scale
            // animation (SCALE_DURATION) ends. This lets the set finish as one.
            animAlpha.setStartDelay(ALPHA_OFFSET_DURATION);
            animAlpha.addUpdateListener(this::fadeTopView);

            // 动画集合
            mAnimSet = new AnimatorSet();
            mAnimSet.playTogether(animScale, animAlpha);
            mAnimSet.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    // 计算出当前显示和用于背景的图片索引
                    mIndex++;

                    // mIndex only grows and the modulo maps it onto the list. With 3 covers, going
                    // from 2 to 3 gives top 0 and bottom 1. Going from 3 to 4 gives top 1 and
                    // bottom 2.
                    int topIndex = mIndex % mSize;
                    int bottomIndex = (mIndex + 1) % mSize;
                    RemixLogger.d("ExAdapter", "onAnimationEnd: mIndex = %d, topIndex = %d, bottomIndex = %d", mIndex, topIndex, bottomIndex);
                    // 复位状态
                    mTopSdv.setScaleX(1f);
                    mTopSdv.setScaleY(1f);
                    mTopSdv.setImageURI(mCovers.get(topIndex));
                    mTopSdv.setAlpha(1f);
                    mBottomSdv.setImageURI(mCovers.get(bottomIndex));

                    // 开始下一轮倒计时
                    startCountDown();
                }
            });
            // 开始动画
            mAnimSet.start();
        }

        /**
         * 开始倒计时
         */
        private void startCountDown() {
            // 先停止可能存在的倒计时
            stopCountDown();
            // stopCountDown has just set the field to null, so this check always passes and a
            // fresh timer is built for each countdown.
            if (mCountDownTimer == null) {
                // The 1000ms ticks do nothing. Only onFinish at 3000ms matters, and it starts the
                // next animation.
                mCountDownTimer = new CountDownTimer(OFFSET_DURATION, 1000L) {
                    /**
                     * 标准不需要额外操作
                     */
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        startAnim();
                    }
                };
            }
            mCountDownTimer.start();
        }

        /**
         * 停止动画
         */
        private void stopAnim() {
            // Listeners are removed before ending the set. end() would otherwise fire
            // onAnimationEnd, which would advance the index and start another countdown while the
            // carousel is being stopped. end() jumps a running set to its final values, and
            // cancel() covers a set that is not running.
            if (mAnimSet != null) {
                // 清理监听器
                mAnimSet.removeAllListeners();
                // 结束动画
                if (mAnimSet.isRunning()) {
                    mAnimSet.end();
                } else {
                    mAnimSet.cancel();
                }
                mAnimSet = null;
            }
        }

        /**
         * 停止倒计时
         */
        private void stopCountDown() {
            if (mCountDownTimer != null) {
                mCountDownTimer.cancel();
                mCountDownTimer = null;
            }
        }

        /**
         * Shows the current cover and the next one beneath it, then waits a full countdown before
         * the first animation. This requires a non-empty cover list.
         */
        @Override
        public void onViewAttachedToWindow(View v) {
            // 显示当前图片与下一张背景图片
            mTopSdv.setImageURI(mCovers.get(mIndex % mSize));
            mBottomSdv.setImageURI(mCovers.get((mIndex + 1) % mSize));
            // 开始倒计时
            startCountDown();
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            // 停止动画
            mIndex = 0;
            stopCountDown();
            stopAnim();
            resetView();
        }
    }
}
