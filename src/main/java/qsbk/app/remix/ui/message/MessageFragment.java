/*
 * Lists the user's notices through the base class's RefreshRecyclerView. This class configures it
 * with an adapter factory, request URL, parameters and response parsing, then forces the first
 * load. Pages are chained by an anchor: the first page sends 0, and each response's anchor is kept
 * for the next request. A successful first page also marks everything as read: it zeroes the
 * unread count, updates the main screen's badge and cancels the common notification.
 */
package qsbk.app.remix.ui.message;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseTabListFragment;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.RefreshRecyclerView;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Message;
import qsbk.app.remix.ui.MainActivity;
import qsbk.app.remix.ui.adapter.MessageAdapter;
import qsbk.app.remix.util.NotificationHelper;

public class MessageFragment extends BaseTabListFragment<Message> {
    /**
     * Anchor from the latest response, sent with every request after the first page.
     */
    private long mAnchor = 0;

    public static Fragment newInstance() {
        return new MessageFragment();
    }

    @Override
    protected String getNotLoginText() {
        return getString(R.string.message_not_login);
    }

    @Override
    protected boolean checkUserLogin() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        mRefreshRecyclerView.buildRefreshLogic(new RefreshRecyclerView.RequestCallback<Message>() {
            @Override
            public RecyclerView.Adapter<?> getAdapter(final List<Message> items) {
                final MessageAdapter adapter = new MessageAdapter(getActivity(), items, false);
                adapter.setFollowListener(new RestoreFollowListener() {
                    @Override
                    public void restoreFollow(User user) {
                        // One user can appear in several notices, so every user_follow message
                        // with the confirmed user ID is marked as followed before redrawing.
                        for (Message message : items) {
                            if (message.type.equals("user_follow") && message.getUser().id == user.id) {
                                message.getUser().isFollow = true;
                            }
                        }
                        adapter.notifyDataSetChanged();
                    }
                });
                return adapter;
            }

            @Override
            public Map<String, String> getRequestParams() {
                Map<String, String> params = new HashMap<>();
                if (mRefreshRecyclerView.isFirstPage()) {
                    params.put("anchor", "" + 0);
                } else {
                    params.put("anchor", "" + mAnchor);
                }
                return params;
            }

            @Override
            public String getRequestUrl() {
                return "https://api.yuanbobo.com/v1/notice/get_list_v1";
            }

            @Override
            public List<Message> onSuccess(BaseResponse response) {
                if (mRefreshRecyclerView.isFirstPage()) {
                    AppSettings.INSTANCE.setMessageUnread(0);
                    // The badge is refreshed only when MainActivity hosts this fragment; other
                    // hosts just get the stored counter reset.
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).updateMessageUnreadCount();
                    }
                    NotificationHelper.instance().cancelCommonNotification();
                }
                // Read on every page, including the first, so the next non-first request continues
                // from this response.
                mAnchor = response.getSimpleDataLong("anchor");
                return BaseResponseExKt.getListResponse(response, "data", new TypeToken<List<Message>>() {
                });
            }

            @Override
            public void setEmptyContent(EmptyPlaceholderView emptyView) {
                emptyView.setTextOnly(R.string.empty_message);
            }
        });
        mRefreshRecyclerView.forceRefresh();
    }

    @Override
    protected boolean isNeedRefresh() {
        // A positive unread count forces a refresh even when the base class would skip it.
        return super.isNeedRefresh() || AppSettings.INSTANCE.getMessageUnread() > 0;
    }

    /**
     * Implemented here and by MessageDrawerActivity; MessageAdapter calls it so the owning screen
     * can mark all of a user's follow notices as followed.
     */
    public interface RestoreFollowListener {
        void restoreFollow(User user);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Same handling of result 1001 as the drawer screen: RESULT_OK clears the loaded list.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            clearData();
        }
    }
}
