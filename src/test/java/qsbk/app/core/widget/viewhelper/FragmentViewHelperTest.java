/*
 * Checks that a ViewHelper made from a fragment keeps working after the fragment's view is
 * destroyed and rebuilt. The fragment is added and given text once. It is then replaced under a
 * back-stack entry so its view is torn down, and popped back so that onCreateView makes a fresh
 * TextView. The second setText must land on that new view, which is read through requireView.
 */
package qsbk.app.core.widget.viewhelper;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentViewHelperTest {
    /**
     * Page's whole view is one TextView with the id text1. The class is public and static so the
     * fragment manager can create it by reflection.
     */
    public static class Page extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
            TextView text = new TextView(inflater.getContext());
            text.setId(android.R.id.text1);
            return text;
        }
    }

    /** A fragment back from the back stack has a new view: the helper sets that one. */
    @Test
    public void theViewOfAFragmentBackFromTheBackStackIsSet() {
        FragmentManager fragments = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
        Page page = new Page();
        // commitNow runs at once, so the view exists before ViewHelper.of is called.
        fragments.beginTransaction().add(android.R.id.content, page).commitNow();
        ViewHelper vh = ViewHelper.of(page);
        vh.setText(android.R.id.text1, "a");
        // replace with addToBackStack destroys Page's view but keeps the fragment instance;
        // executePendingTransactions applies this before the pop.
        fragments.beginTransaction().replace(android.R.id.content, new Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        // The rebuilt view starts with no text, so "b" showing proves that the helper reached the
        // current view and not the first one.
        vh.setText(android.R.id.text1, "b");
        assertEquals("b", ((TextView) page.requireView()).getText().toString());
    }
}
