package qsbk.app.live.widget;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import qsbk.app.live.LiveTestSupport;

/** The spinning progress ring: it draws the progress it is given. */
@RunWith(RobolectricTestRunner.class)
public class CircleProgressViewTest {
    private int redraws;

    @Test
    public void aRingAtItsMaxRedrawsWhenProgressFallsBack() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CircleProgressView ring = new CircleProgressView(activity) {
            @Override
            public void invalidate() {
                redraws++;
                super.invalidate();
            }
        };
        activity.setContentView(ring);
        ring.setMaxProgress(10);
        ring.setProgress(10); // full: the ring stops spinning
        LiveTestSupport.idleFor(1000);
        redraws = 0;
        ring.setProgress(3); // counting down, as a call's balance countdown does
        LiveTestSupport.idleFor(1000);
        assertTrue("redraws " + redraws, redraws > 0);
    }
}
