/*
 * Shows the profile-edit list, whose entries are category headers (UserExtra) and field rows
 * (UserExtraItem). Each row's layout is chosen from its item, and the row is filled from the
 * current User. Field values come from getUserExtraItemContent, which either reads a fixed User
 * field or searches the user's extra groups by pid. The album row holds a nested four-column grid
 * backed by EditActivity's mAlbumItems and reordered by dragging through AlbumTouchHelperCallback.
 * The context must be an EditActivity, because both click handling and album setup cast to it.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import qsbk.app.core.adapter.BaseRecyclerViewAdapter;
import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtra;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.widget.LabelBreakLayout;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.widget.ImageSpaceDecoration;

/**
 * 个人资料编辑列表适配器
 */
public class EditAdapter extends BaseRecyclerViewAdapter<Object> {

    /**
     * Source of every displayed value. setUser replaces it, and rows show the new values once they
     * are rebound.
     */
    private User mUser;

    public EditAdapter(Context context, List<Object> data, User user) {
        super(context, data);
        setUser(user);
    }

    private final int VIEW_TYPE_CATEGORY_ITEM = 0;
    private final int VIEW_TYPE_COMMON_ITEM = 1;
    private final int VIEW_TYPE_AVATAR_ITEM = 2;
    private final int VIEW_TYPE_ALBUM_ITEM = 3;
    private final int VIEW_TYPE_LABEL_ITEM = 4;

    @Override
    public int getViewType(int position) {
        // The checks run in order. A non-empty icon makes a label row before the pid is looked at,
        // so a headurl or album item that has an icon still renders as a label. Anything
        // unmatched, including objects of other types, falls back to the common row.
        Object item = mData.get(position);
        if (item instanceof UserExtra) {
            return VIEW_TYPE_CATEGORY_ITEM;
        }
        if (item instanceof UserExtraItem) {
            UserExtraItem userExtraItem = (UserExtraItem) item;
            if (!TextUtils.isEmpty(userExtraItem.icon)) {
                return VIEW_TYPE_LABEL_ITEM;
            }
            if (TextUtils.equals(userExtraItem.pid, "headurl")) {
                return VIEW_TYPE_AVATAR_ITEM;
            }
            if (TextUtils.equals(userExtraItem.pid, "album")) {
                return VIEW_TYPE_ALBUM_ITEM;
            }
        }
        return VIEW_TYPE_COMMON_ITEM;
    }

    @Override
    protected int getLayoutId(int viewType) {
        // Unknown types fall through to the common layout.
        switch (viewType) {
            case VIEW_TYPE_CATEGORY_ITEM:
                return R.layout.user_edit_category_item;
            case VIEW_TYPE_COMMON_ITEM:
                return R.layout.user_edit_common_item;
            case VIEW_TYPE_AVATAR_ITEM:
                return R.layout.user_edit_avatar_item;
            case VIEW_TYPE_ALBUM_ITEM:
                return R.layout.user_edit_album_item;
            case VIEW_TYPE_LABEL_ITEM:
                return R.layout.user_edit_label_item;
        }
        return R.layout.user_edit_common_item;
    }

    @Override
    protected void updateData(int viewType, ViewHolder holder, int position, Object data) {
        switch (viewType) {
            case VIEW_TYPE_CATEGORY_ITEM:
                UserExtra userExtra = (UserExtra) data;
                holder.setText(R.id.tv_title, userExtra.field);
                break;
            case VIEW_TYPE_COMMON_ITEM:
                UserExtraItem userExtraItem = (UserExtraItem) data;
                holder.setText(R.id.tv_title, userExtraItem.name);
                // The content is a String for the fixed pids and a List of UserExtraValue
                // otherwise. For a list only the first value is shown, and both null and empty end
                // up as the placeholder text.
                Object content = getUserExtraItemContent(userExtraItem);
                String valueStr;
                if (content instanceof String) {
                    valueStr = (String) content;
                } else {
                    List<UserExtraValue> values = (List<UserExtraValue>) content;
                    valueStr = null;
                    if (values != null && !values.isEmpty()) {
                        valueStr = values.get(0).value;
                    }
                }
                // 内容为空且pid不是纯数字时设为选中状态
                holder.getView(R.id.tv_content).setSelected(TextUtils.isEmpty(valueStr) && !TextUtils.isDigitsOnly(userExtraItem.pid));
                holder.setText(R.id.tv_content, TextUtils.isEmpty(valueStr) ? "待补充" : valueStr);
                break;
            case VIEW_TYPE_AVATAR_ITEM:
                UserExtraItem avatarItem = (UserExtraItem) data;
                holder.setText(R.id.tv_title, avatarItem.name);
                SimpleDraweeView sdv = holder.getView(R.id.iv_avatar);
                sdv.setImageURI((String) getUserExtraItemContent(avatarItem));
                break;
            case VIEW_TYPE_ALBUM_ITEM:
                UserExtraItem albumItem = (UserExtraItem) data;
                holder.setText(R.id.tv_content, albumItem.name);
                RecyclerView rv = holder.getView(R.id.recycler_view);
                // The nested adapter reads activity.mAlbumItems directly, so a full refresh is
                // enough to show any change made to that list.
                rv.getAdapter().notifyDataSetChanged();
                break;
            case VIEW_TYPE_LABEL_ITEM:
                SimpleDraweeView iv = holder.getView(R.id.iv_icon);
                UserExtraItem labelItem = (UserExtraItem) data;
                iv.setImageURI(labelItem.icon);
                List<UserExtraValue> values = (List<UserExtraValue>) getUserExtraItemContent(labelItem);
                // Only the first value decides whether labels are shown. When that value is
                // present, every value's text is passed to the label layout.
                boolean hasValue = values != null && !values.isEmpty() && values.get(0) != null && !TextUtils.isEmpty(values.get(0).value);
                holder.getView(R.id.tv_labels).setVisibility(hasValue ? View.VISIBLE : View.GONE);
                holder.getView(R.id.tv_content).setVisibility(hasValue ? View.GONE : View.VISIBLE);
                if (hasValue) {
                    List<String> vals = new ArrayList<>();
                    for (int i = 0; i < values.size(); i++) {
                        vals.add(values.get(i).value);
                    }
                    LabelBreakLayout breakLayout = holder.getView(R.id.tv_labels);
                    breakLayout.setGravity(Gravity.RIGHT);
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so bgColor and fgColor must be valid color strings whenever a value
                    // exists.
                    breakLayout.setLabelTextBgColor(Color.parseColor(labelItem.bgColor));
                    breakLayout.setLabelTextColor(Color.parseColor(labelItem.fgColor));
                    breakLayout.setLabels(vals);
                } else {
                    String name = labelItem.name;
                    // With no values, the row shows a prompt built from the name. A name without 的
                    // gets 我喜欢的 in front, so 电影 becomes 我喜欢的电影, while a name already containing 的
                    // only gets 我 in front.
                    String prefix = !name.contains("的") ? "我喜欢的" : "我";
                    holder.setText(R.id.tv_content, prefix + name);
                }
                break;
        }
        // Every row gets a listener that captures the item and its position as they were at bind
        // time.
        holder.itemView.setOnClickListener(v -> onItemClick(data, position, v));
    }

    private void onItemClick(Object object, int position, View v) {
        Tracker.onClick(v);
        // Only the owner's own profile reacts to taps, and only field rows do; category headers
        // are ignored.
        if (mUser.isMe() && object instanceof UserExtraItem) {
            ((EditActivity) mContext).onItemClickListener(v, position, (UserExtraItem) object);
        }
    }

    private Object getUserExtraItemContent(UserExtraItem item) {
        // For the fixed pids the value comes straight from User; any other pid is looked up in
        // mUser.userExtras.
        Object valueObj = null;
        if (TextUtils.equals(item.pid, "headurl")) {
            valueObj = mUser.getAvatar();
        } else if (TextUtils.equals(item.pid, "name")) {
            valueObj = mUser.getName();
        } else if (TextUtils.equals(item.pid, "gender")) {
            // An undefined gender maps to an empty string, which the common row then shows as the
            // placeholder.
            valueObj = mUser.isUndefinedGender() ? "" :
                    mUser.isMan() ? "男" : "女";
        } else if (TextUtils.equals(item.pid, "birthday")) {
            valueObj = mUser.birthday;
        } else if (TextUtils.equals(item.pid, "location")) {
            valueObj = mUser.location;
        } else if (TextUtils.equals(item.pid, "intro")) {
            valueObj = mUser.intro;
        } else {
            List<UserExtra> userExtras = mUser.userExtras;
            if (userExtras == null) {
                valueObj = null;
            } else {
                // Groups with null items are skipped. The first item with a matching pid wins and
                // its values list is returned as is, so later duplicates are never read. With no
                // match the result stays null.
                for (UserExtra userExtra : userExtras) {
                    List<UserExtraItem> userExtraItems = userExtra.items;
                    if (userExtraItems == null) {
                        continue;
                    }
                    for (UserExtraItem userExtraItem : userExtraItems) {
                        if (TextUtils.equals(userExtraItem.pid, item.pid)) {
                            return userExtraItem.values;
                        }
                    }
                }
            }
        }
        return valueObj;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // Only album rows need extra setup. The nested grid is built once per holder here rather
        // than on every bind, and a rebind only refreshes its adapter.
        if (viewType == VIEW_TYPE_ALBUM_ITEM) {
            // Each album row gets its own recycled view pool instead of sharing one with other
            // lists.
            RecyclerView.RecycledViewPool pool = new RecyclerView.RecycledViewPool();
            pool.setMaxRecycledViews(2, 10);
            EditActivity activity = (EditActivity) mContext;
            // The grid adapter and the drag callback share the activity's list, so whatever a drag
            // swaps is exactly what the grid shows next.
            EditAlbumAdapter adapter = new EditAlbumAdapter(activity.mAlbumItems);
            adapter.setOnItemClickListener(activity);
            LinearLayoutManager manager = new GridLayoutManager(activity, 4);
            manager.setRecycleChildrenOnDetach(true);
            RecyclerView rv = holder.getView(R.id.recycler_view);
            rv.setRecycledViewPool(pool);
            rv.setLayoutManager(manager);
            rv.addItemDecoration(new ImageSpaceDecoration(DisplayUtils.dp2Px(5)));
            rv.setHasFixedSize(true);
            rv.setAdapter(adapter);
            ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new AlbumTouchHelperCallback((fromPos, toPos) -> {
                // 两个Item交换位置
                Collections.swap(activity.mAlbumItems, fromPos, toPos);
                adapter.notifyItemMoved(fromPos, toPos);
                // 同步相册顺序
                activity.requestSyncAlbumOrder(false);
            }));
            itemTouchHelper.attachToRecyclerView(rv);
            AppHelper.weakenRecyclerViewAnimations(rv);
        }
        return holder;
    }

    public void setUser(User user) {
        this.mUser = user;
    }

}
