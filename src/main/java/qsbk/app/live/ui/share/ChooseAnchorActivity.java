/*
 * Displays a list of recommended users in a dialog-style activity with a transparent window, and
 * closes after the user picks an action. The list arrives in the launching intent under the "user"
 * extra. initData builds the adapter and attaches it to recyclerView, which initView looks up, so
 * initView must run first. A row click with type 0 opens the author's user page, and type 1 starts
 * a one-to-one call tagged "recommend_popup". Both actions close the activity.
 */
package qsbk.app.live.ui.share;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import qsbk.app.core.model.User;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.adapter.ChooseAnchorRecyclerAdapter;
import qsbk.app.live.model.RecommendUser;
import qsbk.app.live.ui.ovo.OvoHelper;

public class ChooseAnchorActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_choose_anchor;
    }

    public ArrayList<RecommendUser> users;

    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            // Unchecked cast: the "user" extra must hold an ArrayList of RecommendUser, or this
            // line throws ClassCastException.
            users = (ArrayList<RecommendUser>) intent.getSerializableExtra("user");
        }
        // A missing or empty list has nothing to show, so the activity closes at once. The return
        // stops it before any adapter is built.
        if (users == null || users.size() == 0) {
            finish();
            return;
        }

        adapter = new ChooseAnchorRecyclerAdapter(users, this);
        adapter.setClickListener(new ChooseAnchorRecyclerAdapter.AnchorClickListener() {
            @Override
            public void onClick(int type, int position) {
                User author = users.get(position).author;
                // Only types 0 and 1 are handled. Any other type leaves the dialog open and does
                // nothing.
                if (type == 0) {
                    AppHelper.getInstance().getUserInfoProvider().toUserPage(getActivity(), author);
                    finish();
                } else if (type == 1) {
                    OvoHelper.navToOvoCall(getActivity(), author, "recommend_popup");
                    finish();
                }
            }
        });
        recyclerView.setAdapter(adapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setFocusable(false);
        recyclerView.setFocusableInTouchMode(false);

        adapter.notifyDataSetChanged();

    }

    private ImageView close;
    public RecyclerView recyclerView;

    public ChooseAnchorRecyclerAdapter adapter;

    @Override
    protected void initView() {
        close = findViewById(R.id.dialog_choose_close);
        recyclerView = findViewById(R.id.recyclerview);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click is reported to the analytics tracker before the dialog closes.
                com.bytedance.applog.tracker.Tracker.onClick(view);
                finish();
            }
        });

    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window background is made transparent so only the dialog layout covers the previous
        // screen.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }
}
