/*
 * Shows the noble privilege list as a vertical grid with four columns, where the first row is a
 * full-width header. newInstance stores the level in the fragment arguments and onCreate reads it
 * back into mNobleLevel. initData then builds the adapter with that level. initData depends on
 * initView having already assigned mRecyclerView.
 */
package qsbk.app.live.ui.noble;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.model.NoblePrivilege;
import qsbk.app.core.ui.base.BaseFragment;
import qsbk.app.core.utils.NobleManager;
import qsbk.app.live.R;

public class NobleFragment extends BaseFragment {
    /**
     * Taken from the "level" argument in onCreate, and stays 0 when no arguments were set.
     */
    private long mNobleLevel;

    protected RecyclerView mRecyclerView;

    public static Fragment newInstance(long level) {
        Bundle args = new Bundle();
        args.putLong("level", level);
        Fragment fragment = new NobleFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_noble_fragment;
    }

    @Override
    protected void initData() {
        List<NoblePrivilege> noblePrivileges = NobleManager.instance().getNoblePrivileges();
        List<NoblePrivilege> items = new ArrayList<>();
        // A blank NoblePrivilege is put at position 0 as the header slot that the span lookup
        // widens to the full row. With a null privilege list, the grid holds only this item.
        items.add(new NoblePrivilege());
        if (noblePrivileges != null) {
            items.addAll(noblePrivileges);
        }
        NobleAdapter adapter = new NobleAdapter(getActivity(), items, mNobleLevel);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4, RecyclerView.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 spans all 4 columns and every other item takes 1. For example, 9
                // privileges after the header fill rows of 4, 4 and 1.
                return position == 0 ? 4 : 1;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setHasFixedSize(true);

    }

    @Override
    protected void initView() {
        mRecyclerView = findViewById(R.id.recycler_view);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Falls back to 0 when the key is absent.
            mNobleLevel = args.getLong("level", 0);
        }
    }
}
