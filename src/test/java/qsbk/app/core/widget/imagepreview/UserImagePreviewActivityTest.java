/*
 * Opens the detail of post 5 and answers its detail request with three picture URLs, then taps the
 * second picture in the post's grid. The intent that tap starts is used to build
 * UserImagePreviewActivity. Its counter shows the one-based position over the count and follows
 * the ViewPager. Calling onMediaClick finishes the preview with the last page index in "pos" and
 * the Gallery list in "infos", with the page reached marked as viewed.
 */
package qsbk.app.core.widget.imagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.TestSetup;
import qsbk.app.core.model.Gallery;
import qsbk.app.feed.ui.FeedDetailActivity;

/** A post's pictures open in the preview at the one tapped; paging counts along and the last page seen goes back. */
@RunWith(RobolectricTestRunner.class)
public class UserImagePreviewActivityTest {
    @Rule
    public final TestSetup app = new TestSetup();

    @Test
    public void aTappedPictureOpensThePreviewAtItsPlace() throws Exception {
        // The "id" long extra 5 selects the post whose detail URL is answered next.
        FeedDetailActivity detail = Robolectric.buildActivity(FeedDetailActivity.class, new Intent().putExtra("id", 5L)).setup().get();
        TestSetup.answer("https://api.community.example/v1/community/5/detail", "{\"err\":0,\"data\":{\"id\":5,\"author\":{\"id\":7,\"name\":\"小红\"},"
                + "\"pic_urls\":[\"https://img.app.example/1.jpg\",\"https://img.app.example/2.jpg\",\"https://img.app.example/3.jpg\"]}}");
        View pictures = detail.findViewById(qsbk.app.feed.R.id.view_picture);
        // texts is called here for its layout side effect, so that the grid has child views to
        // click; its result is unused.
        TestSetup.texts(pictures);
        RecyclerView grid = findList(pictures);
        // Child 1 is the second picture, so the preview should open at index 1, shown as "2/3".
        grid.getChildAt(1).performClick();

        Intent open = shadowOf(detail).getNextStartedActivity();
        UserImagePreviewActivity preview = Robolectric.buildActivity(UserImagePreviewActivity.class, open).setup().get();
        TextView count = preview.findViewById(R.id.user_img_preview_aty_tv_ind);
        assertEquals("2/3", count.getText().toString());
        ((ViewPager) preview.findViewById(R.id.preview_viewpager)).setCurrentItem(2);
        // Moving the pager to index 2 updates the counter straight away to "3/3".
        assertEquals("3/3", count.getText().toString());

        // onMediaClick is called directly instead of through a tap on the image.
        preview.onMediaClick();
        assertTrue(preview.isFinishing());
        Intent result = shadowOf(preview).getResultIntent();
        // pos is zero-based: the last page shown is index 2.
        assertEquals(2, result.getIntExtra("pos", -1));
        List<?> seen = (List<?>) result.getSerializableExtra("infos");
        assertEquals("https://img.app.example/3.jpg", ((Gallery) seen.get(2)).galleryUrl);
        // The page reached by paging is flagged as viewed in the returned list.
        assertTrue(((Gallery) seen.get(2)).viewed);
    }

    /**
     * Depth-first search for the first RecyclerView in a view tree, children in index order;
     * returns null when there is none.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
