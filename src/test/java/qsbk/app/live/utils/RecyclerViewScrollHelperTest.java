/*
 * Checks that RecyclerViewScrollHelper.scrollToPosition brings a distant row flush with the list's
 * top. The list is 500 px tall and holds 100 rows of 100 px each, so it shows rows 0 to 4, and row
 * 40's top starts 4000 px down. After the scroll settles, row 40 must be the first visible row and
 * sit at offset 0.
 */
package qsbk.app.live.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.LiveTestSupport;

/** Scrolling a list to a row: the row ends at the list's top. */
@RunWith(RobolectricTestRunner.class)
public class RecyclerViewScrollHelperTest {

    @Test
    public void aRowPagesBelowEndsAtTheTop() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        LinearLayoutManager rows = new LinearLayoutManager(activity);
        list.setLayoutManager(rows);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                // The fixed 100 px row height is what makes the row offsets predictable.
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 100;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        // Lets the first layout pass run so the list has its height and first rows before the
        // scroll begins.
        LiveTestSupport.idleFor(100);
        new RecyclerViewScrollHelper(list).scrollToPosition(40); // five rows shown, the 41st four pages below
        // Five seconds of looper time give the smooth scroll time to finish; asserting earlier
        // could catch it mid-way.
        LiveTestSupport.idleFor(5000);
        assertEquals(40, rows.findFirstVisibleItemPosition());
        // A top of 0 shows the row is snapped to the top edge, not merely visible somewhere in the
        // list.
        assertEquals(0, rows.findViewByPosition(40).getTop());
    }
}
