/*
 * Checks that the call list fragment, attached to a bare host activity and given a list answer
 * with two anchors, binds one row per anchor in the order the server listed them. The fragment is
 * committed at once so its view exists, queued work runs, the list request is answered, and the
 * view is laid out so rows are bound. The list is then found by a depth-first search of the view
 * tree, so the test does not depend on where the layout puts it.
 */
package qsbk.app.live.ui.ovo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;

/** The call list shows the anchors the server lists, one row each. */
@RunWith(RobolectricTestRunner.class)
public class OvoListFragmentTest {
    @Rule
    public final TestRule requests = LiveTestSupport.releaseRequests();

    @Test
    public void listedAnchorsShowOneRowEach() throws Exception {
        LiveTestSupport.signIn(7, "小明");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        OvoListFragment list = new OvoListFragment();
        // commitNow adds the fragment synchronously, so list.getView() is non-null by the time the
        // answer is laid out and searched.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        LiveTestSupport.idle();
        LiveTestSupport.answer("/v1/onematch/list_v2", "{\"err\":0,\"objects\":[{\"room_id\":900,\"price\":60,\"status\":1,"
                + "\"author\":{\"id\":9,\"source\":1,\"source_id\":9,\"name\":\"小美\"}},{\"room_id\":901,\"price\":30,\"status\":1,"
                + "\"author\":{\"id\":10,\"source\":1,\"source_id\":10,\"name\":\"小红\"}}]}");
        // Without a layout pass the RecyclerView creates no child views, so getChildAt(0) would
        // return null even though the adapter already counts two items.
        LiveTestSupport.layout(list.getView());
        RecyclerView rows = rows(list.getView());
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals("小美", ((TextView) rows.getChildAt(0).findViewById(R.id.ovo_list_item_tv_name)).getText().toString());
        assertEquals("小红", ((TextView) rows.getChildAt(1).findViewById(R.id.ovo_list_item_tv_name)).getText().toString());
    }

    /**
     * Depth-first, children in order: a RecyclerView with an adapter is returned as is; one
     * without an adapter is searched like any ViewGroup; a plain view loops zero times; null comes
     * back when nothing matches.
     */
    private static RecyclerView rows(View view) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            return (RecyclerView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = rows(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
