/*
 * Exercises FrameAnimationView playing PNG frames read from a folder, with native graphics so the
 * bitmaps decode with real pixels. Set-up writes three 2x2 frames filled red, green and blue and
 * points the view at the folder. It sets the frame frequency, keeps the last frame after the end,
 * and counts start and end callbacks. Each case starts playback and then calls watch, which pumps
 * the main looper and notes each change in the top-left pixel of the shown bitmap. The assertions
 * compare those colour sequences and the callback counts.
 */
package qsbk.app.core.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Plays three one-colour frames from a folder and notes the colours the view shows, in order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameAnimationViewTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Colours seen, with repeats collapsed so that each run of one frame gives one entry.
     */
    private final List<Integer> shown = new ArrayList<>();
    private FrameAnimationView view;
    private int starts;
    private int ends;

    @Before
    public void setUp() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            Bitmap frame = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colors[i]);
            // The files are named f0 to f2, so their name order matches the colour order red,
            // green, blue.
            try (FileOutputStream out = new FileOutputStream(dir.newFile("f" + i + ".png"))) {
                frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        view = new FrameAnimationView(RuntimeEnvironment.getApplication());
        view.setFramesInSdCard(dir.getRoot().getPath());
        view.setFreq(100);
        view.setFillAfter(true);
        view.setAnimationListener(new FrameAnimationView.AnimationListener() {
            public void onEnd() { ends++; }
            public void onStart() { starts++; }
        });
    }

    @After
    public void tearDown() {
        view.release();
    }

    /**
     * Runs the main thread while the view plays (at most 3 s), noting each new colour it shows. The
     * first frame may be decoded over before the view first shows the bitmap, so the cases check
     * the order from the second frame on.
     */
    private void watch() throws InterruptedException {
        // A wall-clock cap of three seconds, so a view that never ends cannot hang the test.
        long until = System.currentTimeMillis() + 3000;
        // The loop stops once an end is reported, once playback has started and then stopped, or
        // at the time cap; before the start callback, isPlaying is not consulted.
        do {
            // Lets real time pass between looper runs; idleMainLooper by itself only runs what is
            // already due.
            Thread.sleep(5);
            ShadowLooper.idleMainLooper();
            // Before the first frame is set, the drawable may be absent or of another type, so
            // only bitmap drawables are read.
            if (view.getDrawable() instanceof BitmapDrawable) {
                int color = ((BitmapDrawable) view.getDrawable()).getBitmap().getPixel(0, 0);
                // The Integer from the list is unboxed against the int pixel, so this compares
                // values; a colour is added only when it differs from the last one noted.
                if (shown.isEmpty() || shown.get(shown.size() - 1) != color) {
                    shown.add(color);
                }
            }
        } while (ends == 0 && (starts == 0 || view.isPlaying()) && System.currentTimeMillis() < until);
    }

    @Test
    public void playStartsOnceAndShowsEveryFrameUpToTheLast() throws Exception {
        view.play();
        watch();
        assertEquals(1, starts);
        // Starting the sublist at green skips any red that may or may not have been seen, so the
        // check is green then blue with nothing after.
        assertEquals(Arrays.asList(Color.GREEN, Color.BLUE), shown.subList(shown.indexOf(Color.GREEN), shown.size()));
        assertEquals(1, ends);
    }

    @Test
    public void loopShowsTheFirstFrameAgainOnTheNextPass() throws Exception {
        // With a loop count of 1 the frames play twice, so after green and blue the sequence goes
        // red, green, blue again following the loop delay.
        view.loopDelay(300);
        view.enableCache(false); // every frame decodes into the one bitmap the view shows
        view.setLoopCount(1);
        view.play();
        watch();
        assertEquals(Arrays.asList(Color.GREEN, Color.BLUE, Color.RED, Color.GREEN, Color.BLUE),
            shown.subList(shown.indexOf(Color.GREEN), shown.size()));
    }

    @Test
    public void goOnAfterStopPlaysOnToTheEnd() throws Exception {
        view.play();
        // Stopping right after play and waiting 300 ms leaves playback halted; goOn must resume it
        // so that blue and the single end callback still come.
        view.stop();
        Thread.sleep(300);
        view.goOn();
        watch();
        assertTrue(shown.contains(Color.BLUE));
        assertEquals(1, ends);
    }
}
