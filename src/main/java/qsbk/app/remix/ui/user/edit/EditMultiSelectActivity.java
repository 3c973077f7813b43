/*
 * Shows a multi-select picker where the user chooses values from option lists grouped by category,
 * then returns the choices to the caller. initData reads an intent item. Its categories fill the
 * left list, and its existing values fill a horizontal strip of chips; the first category's
 * options are shown at start. The three adapters share mItems: the option adapter adds and removes
 * entries, the chip adapter removes entries, and this activity refreshes the views after each
 * change. Saving puts mItems, plus the caller's from and pos values, into the result and finishes.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraOption;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.remix.R;

@Route(path = "/user/edit/multi/select")
public class EditMultiSelectActivity extends BaseActivity {

    private RecyclerView mCategoryRecyclerView;
    private EditMultiSelectCategoryAdapter mCategoryAdapter;
    private RecyclerView mOptionRecyclerView;
    private EditMultiSelectOptionAdapter mOptionAdapter;
    private RecyclerView mRecyclerView;
    private EditMultiSelectAdapter mAdapter;

    /**
     * Shared by reference with the chip adapter and the option adapter, so an edit made through
     * either one is seen by both and by the saved result.
     */
    private ArrayList<UserExtraValue> mItems = new ArrayList<>();
    private List<UserExtraOption> mCategoryItems = new ArrayList<>();
    /**
     * Options of the category now shown. The list is refilled in place, because the option adapter
     * holds this same list.
     */
    private List<String> mOptionItems = new ArrayList<>();

    private String mFrom;
    private int mPosition;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_multi_select;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * Uses the views and adapters built in initView, so it must run after initView.
     */
    @Override
    protected void initData() {
        setTitle(getIntent().getStringExtra("title"));
        mFrom = getIntent().getStringExtra("from");
        mPosition = getIntent().getIntExtra("pos", 0);
        UserExtraItem item = (UserExtraItem) getIntent().getSerializableExtra("data");
        // Without a data item or its category list there is nothing to pick from, so the screen
        // closes at once.
        if (item == null || item.items == null) {
            finish();
        } else {
            if (item.values != null) mItems.addAll(item.values);
            mRecyclerView.setVisibility(mItems.isEmpty() ? View.GONE : View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            // Aiming at the item count, one past the last chip, scrolls the strip to its end.
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
            mCategoryItems.addAll(item.items);
            mCategoryAdapter.notifyDataSetChanged();
            // The first category starts as selected, matching the category adapter's initial index
            // of 0. setCategory then marks which of its options are already in mItems.
            UserExtraOption option = mCategoryItems.get(0);
            if (option.selects != null) mOptionItems.addAll(option.selects);
            mOptionAdapter.setCategory(option.id);
            mOptionAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void initView() {
        setUp();

        TextView tvAction = findViewById(R.id.tv_action);
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setTextSize(16);
        tvAction.setTextColor(ContextCompat.getColor(this, R.color.color_accent));
        tvAction.setText("保存");
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                Intent intent = new Intent();
                intent.putExtra("from", mFrom);
                intent.putExtra("pos", mPosition);
                // ArrayList is Serializable, so the chosen list travels as a serializable extra.
                intent.putExtra("data", mItems);
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Runs after a chip has removed its value from mItems. When the option list shows the
        // selected category, setCategory rebuilds its checked set so a removed value is unchecked.
        mAdapter = new EditMultiSelectAdapter(this, mItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                UserExtraOption option = mCategoryAdapter.getSelectedItem();
                if (option != null && TextUtils.equals(option.id, mOptionAdapter.getCategory())) {
                    mOptionAdapter.setCategory(option.id);
                    mOptionAdapter.notifyDataSetChanged();
                }
                mRecyclerView.setVisibility(mItems.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        mRecyclerView = findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL));
        // Stays hidden until initData or a later change finds mItems non-empty.
        mRecyclerView.setVisibility(View.GONE);

        mCategoryAdapter = new EditMultiSelectCategoryAdapter(this, mCategoryItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // Switching category refills the shared option list; setCategory then recomputes
                // which of the new options are already chosen.
                mOptionItems.clear();
                UserExtraOption option = mCategoryItems.get(position);
                if (option.selects != null) mOptionItems.addAll(option.selects);
                mOptionAdapter.setCategory(option.id);
                mOptionAdapter.notifyDataSetChanged();
            }
        });
        mCategoryRecyclerView = findViewById(R.id.recycler_view_category);
        mCategoryRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mCategoryRecyclerView.setAdapter(mCategoryAdapter);

        mOptionAdapter = new EditMultiSelectOptionAdapter(this, mOptionItems, mItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Tracker.onItemClick(parent, view, position, id);
                // The option adapter has already changed mItems, so the chip strip only needs to
                // redraw and update its visibility.
                mAdapter.notifyDataSetChanged();
                // id is 1 when an option was added, 0 when it was removed
                if (id == 1) mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount());
                mRecyclerView.setVisibility(mItems.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        mOptionRecyclerView = findViewById(R.id.recycler_view_options);
        mOptionRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mOptionRecyclerView.setAdapter(mOptionAdapter);
    }

}
