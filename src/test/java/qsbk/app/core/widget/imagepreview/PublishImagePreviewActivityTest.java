/*
 * Opens PublishImagePreviewActivity with two picked pictures under the "galleries" extra. It
 * checks that the title counts position over total and that the action button deletes the current
 * picture without closing. It then checks that finishing returns RESULT_OK with the remaining
 * Gallery list under "infos".
 */
package qsbk.app.core.widget.imagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.model.Gallery;

/** Previewing the pictures picked for a post: deleting one and closing hands back the rest under "infos". */
@RunWith(RobolectricTestRunner.class)
public class PublishImagePreviewActivityTest {

    @Test
    public void deleteThenCloseReturnsTheRemainingPictures() {
        Application app = RuntimeEnvironment.getApplication();
        // Fresco must be initialized before the activity builds its Fresco image views.
        Fresco.initialize(app);
        // An ArrayList is Serializable, so it goes into the intent as a serializable extra.
        ArrayList<Gallery> picked = new ArrayList<>(Arrays.asList(new Gallery("/sdcard/a.jpg"), new Gallery("/sdcard/b.jpg")));
        Intent intent = new Intent(app, PublishImagePreviewActivity.class).putExtra("galleries", picked);
        PublishImagePreviewActivity activity = Robolectric.buildActivity(PublishImagePreviewActivity.class, intent).setup().get();

        TextView title = activity.findViewById(R.id.tv_title);
        // The title is the one-based current page over the total.
        assertEquals("1/2", title.getText().toString());
        View delete = activity.findViewById(R.id.iv_action);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // Deleting page one of two leaves only b.jpg, so the title becomes "1/1" and the activity
        // stays open.
        assertEquals("1/1", title.getText().toString());
        assertFalse(activity.isFinishing());

        // The result is read after finish; it must hold only b.jpg, the picture that was not
        // deleted.
        activity.finish();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<?> left = (List<?>) shadow.getResultIntent().getSerializableExtra("infos");
        assertEquals(1, left.size());
        assertEquals("/sdcard/b.jpg", ((Gallery) left.get(0)).galleryUrl);
    }
}
