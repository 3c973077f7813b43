/*
 * Shows the user's guard level, progress and daily tasks, plus a group-gift panel with its
 * sponsors, all read in initData from the host GuardActivity's GuardResponse. The anchor flag, set
 * by newInstance and read in onCreate, hides the level, task and bottom-bar sections and changes
 * how the group-gift panel behaves. When sponsors exist, the send button runs doDraw, which posts
 * a draw, refreshes the gift text and shows the result dialog; otherwise it hands a gift category
 * back to the caller and closes the activity. The pay button moves the host pager to its second
 * page.
 */
package qsbk.app.live.ui.guard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.model.User;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.UserTask;
import qsbk.app.live.ui.helper.LevelTextHelper;
import qsbk.app.live.widget.ExpProgressView;

public class GuardTaskFragment extends BaseFragment {
    protected RecyclerView mRecyclerView;
    private boolean mAnchor;

    /**
     * Posts the draw for the host activity's anchor; without a GuardActivity or an anchor, the
     * request goes out with no parameters.
     */
    private void doDraw() {
        HttpClient.getInstance().post("https://live.example/guardian/draw", new RequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                if (getActivity() instanceof GuardActivity) {
                    User anchor = ((GuardActivity) getActivity()).mAnchor;
                    if (anchor != null) {
                        params.put("t_s", String.valueOf(anchor.getOrigin()));
                        params.put("t_id", String.valueOf(anchor.getOriginId()));
                    }
                }

                return params;
            }

            @Override
            public void onSuccess(BaseResponse response) {
                JSONObject jsonObject = response.getData("data");
                // A missing data object leaves the panel untouched and shows no dialog.
                if (jsonObject != null) {
                    // The de field replaces the group-gift text before the result dialog opens.
                    onUpdateGroupGift(jsonObject.optString("de"));

                    new GuardDrawResultDialog(getActivity(), jsonObject.optString("icon"), jsonObject.optString("text")).show();
                }
            }
        });
    }

    /**
     * Puts the anchor flag in the fragment's arguments; onCreate reads it back, and a fragment
     * created without arguments behaves as the non-anchor view.
     */
    public static Fragment newInstance(boolean anchor) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("anchor", anchor);

        Fragment fragment = new GuardTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void onUpdateGroupGift(String text) {
        TextView textView = findViewById(R.id.tv_group_gift);
        textView.setText(Html.fromHtml(text));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_guard_task_fragment;
    }

    @Override
    protected void initData() {
        List<UserTask> userTasks = null;
        // The anchor view hides the level, task and bottom-bar sections and skips task binding, so
        // mRecyclerView gets no adapter.
        if (mAnchor) {
            setGone(R.id.container_level);
            setGone(R.id.container_daily_task);
            setGone(R.id.container_bottom_bar);
        } else {
            if (getActivity() instanceof GuardActivity) {
                GuardResponse guardResponse = ((GuardActivity) getActivity()).mGuardResponse;
                if (guardResponse != null) {
                    if (guardResponse.self != null) {
                        TextView textView = findViewById(R.id.tv_progress);
                        // Progress shows as progress/max, for example 30/100, and the bar is fed
                        // the same two values.
                        textView.setText(String.format("%s/%s", guardResponse.self.progress, guardResponse.self.max));

                        ExpProgressView progressView = findViewById(R.id.progress);
                        progressView.setMax(guardResponse.self.max);
                        progressView.setProgress(guardResponse.self.progress);

                        LevelTextHelper.setGuardLevelText(findViewById(R.id.tv_level), guardResponse.self.level);
                        LevelTextHelper.setGuardLevelText(findViewById(R.id.tv_my_level), guardResponse.self.level);

                        TextView descTextView = findViewById(R.id.tv_level_desc);
                        descTextView.setText(guardResponse.self.desc);

                        TextView expireTextView = findViewById(R.id.tv_expire);
                        // A lapsed guard shows the expired message instead of the date, and its
                        // button asks to renew immediately.
                        expireTextView.setText(guardResponse.self.valid ?
                                getString(R.string.noble_open_expired_at, guardResponse.self.expire) :
                                getString(R.string.live_guard_expired));
                        TextView payBtnTextView = findViewById(R.id.btn_pay);
                        payBtnTextView.setText(guardResponse.self.valid ? R.string.live_guard_renew : R.string.live_guard_renew_immediately);
                    }

                    userTasks = guardResponse.task_info;
                }
            }

            GuardTaskAdapter taskAdapter = new GuardTaskAdapter(getActivity(), userTasks);

            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
            mRecyclerView.setAdapter(taskAdapter);
            mRecyclerView.setItemAnimator(new DefaultItemAnimator());
            mRecyclerView.setHasFixedSize(true);

            // The list is sized to fit all rows at 66dp each, each converted to pixels and then
            // multiplied, so three tasks give three times 66dp; with no tasks the layout height
            // stays as declared.
            if (userTasks != null && !userTasks.isEmpty()) {
                mRecyclerView.getLayoutParams().height = DisplayUtils.dp2Px(66) * userTasks.size();
            }
        }

        User user = AppHelper.getInstance().getUserInfoProvider().getUser();
        List<User> users = null;
        if (getActivity() instanceof GuardActivity) {
            GuardResponse guardResponse = ((GuardActivity) getActivity()).mGuardResponse;
            if (guardResponse != null && guardResponse.pack != null) {
                users = guardResponse.pack.sponsors;
                onUpdateGroupGift(guardResponse.pack.desc);
            } else if (!mAnchor) {
                findViewById(R.id.container_group_gift).setVisibility(View.GONE);
            }
        }
        // send means at least one sponsor exists; it drives every visibility below and decides
        // what the send button does.
        boolean send = users != null && !users.isEmpty();

        View groupGiftIcon = findViewById(R.id.iv_group_gift);
        groupGiftIcon.setSelected(send);

        View emptyView = findViewById(R.id.tv_group_gift_empty);
        // For an anchor with no sponsors the hint shows and the send button hides; a non-anchor
        // view never shows the hint and always shows the button.
        emptyView.setVisibility(!send && mAnchor ? View.VISIBLE : View.GONE);

        TextView sendTextView = findViewById(R.id.btn_send);
        sendTextView.setVisibility(!send && mAnchor ? View.GONE : View.VISIBLE);
        // With sponsors the button reads as a lottery draw; without them, it invites the user to
        // send the group gift.
        sendTextView.setText(send ? R.string.game_lottery : R.string.live_guard_group_gift_send);
        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (send) {
                    doDraw();
                } else {
                    // Sets RESULT_OK with a giftCategoryId extra and finishes the host; if the
                    // fragment is detached, nothing happens.
                    if (getActivity() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("giftCategoryId", 3L);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    }
                }
            }
        });

        findViewById(R.id.tv_group_gift_sender).setVisibility(send ? View.VISIBLE : View.GONE);

        RecyclerView recyclerView = findViewById(R.id.recycler_view_sender);
        recyclerView.setVisibility(send ? View.VISIBLE : View.GONE);
        // The sponsor list gets an adapter only when sponsors exist, so an empty list is never
        // bound.
        if (send) {
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new GuardGroupGiftSponsorAdapter(getActivity(), users));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setHasFixedSize(true);
        }

        if (user != null) {
            SimpleDraweeView imageView = findViewById(R.id.iv_avatar);
            imageView.setImageURI(user.getAvatar());

            TextView textView = findViewById(R.id.tv_name);
            textView.setText(user.getName());
        }

        findViewById(R.id.btn_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Moves the host pager to index 1; does nothing outside a GuardActivity or while
                // its pager is null.
                if (getActivity() instanceof GuardActivity && ((GuardActivity) getActivity()).mPager != null) {
                    ((GuardActivity) getActivity()).mPager.setCurrentItem(1);
                }
            }
        });
    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag is read here, before initData branches on it; missing arguments leave mAnchor
        // false.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mAnchor = bundle.getBoolean("anchor", false);
        }
    }
}
