/*
 * setUp puts two gifts, mRose and mCar, into the config under one category, with only mCar
 * continueAble, so every box tested lists exactly these two. The open helper sets a box as the
 * activity's content, attaches a listener that logs picks in mPicked and counts sends in mSent,
 * shows the box and idles the looper. Tests then tap items and the send button with Finger. They
 * check the current gift, the send button's enabled state, the group count view, lifecycle
 * observer counts, and how far doodle points have played.
 */
package qsbk.app.live.widget.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LifecycleRegistry;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import qsbk.app.core.Finger;
import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.live.R;
import qsbk.app.live.widget.doodle.GiftDoodleAnimationView;
import qsbk.app.live.widget.doodle.GiftDoodlePoint;

/** The gift boxes list the config's gifts; the gift picked (and, in a room, the count) reaches the sender, and only a picked gift can be sent. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxTest {

    /**
     * Picks are appended in tap order, so list assertions also check that order.
     */
    private final List<GiftData> mPicked = new ArrayList<>();
    /**
     * Counts doodSendGift calls; it stays put whenever a tap on the send button must not send.
     */
    private int mSent;
    private GiftData mRose;
    private GiftData mCar;
    private Activity mActivity;

    /**
     * The price is ten times the id: 10 for mRose and 20 for mCar.
     */
    private static GiftData gift(long id, String name) {
        GiftData data = new GiftData();
        data.giftId = id;
        data.giftName = name;
        data.price = 10 * id;
        return data;
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        AppHelper.init(app, 0, "", "test");
        Fresco.initialize(app);
        mRose = gift(1, "玫瑰");
        mCar = gift(2, "跑车");
        // Only mCar is continueAble, and the room test expects the count view to show for it but
        // not for mRose.
        mCar.continueAble = true;
        ConfigResponse config = new ConfigResponse();
        config.allGiftDataMap = new HashMap<>();
        config.allGiftDataMap.put(1L, mRose);
        config.allGiftDataMap.put(2L, mCar);
        GiftCategory category = new GiftCategory();
        category.id = 1;
        category.name = "礼物";
        category.giftIds = Arrays.asList(1L, 2L);
        config.giftCategories = Arrays.asList(category);
        // The config is set before the activity or any box is created.
        LiveTestSupport.config(config);
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private <T extends GiftBox> T open(T box) {
        mActivity.setContentView(box);
        box.setGiftBoxListener(new GiftBox.GiftBoxListener() {
            @Override
            public void onGiftItemClick(GiftData gift) {
                mPicked.add(gift);
            }

            @Override
            public void toPayActivity() {
            }

            @Override
            public void doSendGift() {
                mSent++;
            }
        });
        box.show();
        // Runs pending main-looper tasks so the view holders exist before tests look them up by
        // adapter position.
        shadowOf(Looper.getMainLooper()).idle();
        return box;
    }

    @Test
    public void pickedGiftReachesTheListenerAndIsSent() {
        GiftBox box = open(new GiftBox(mActivity));
        RecyclerView list = box.findViewById(R.id.gift_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        // With nothing picked, the send button is disabled and a tap on it never reaches
        // doSendGift.
        assertFalse(box.getGiftSendBtn().isEnabled());
        Finger.tap(box.getGiftSendBtn());
        assertEquals(0, mSent);

        Finger.tap(list.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(Arrays.asList(mCar), mPicked);
        assertSame(mCar, box.getCurrentGift());
        Finger.tap(box.getGiftSendBtn());
        assertEquals(1, mSent);

        // a second tap lets the gift go: nothing is left to send
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the already picked item again clears the current gift and disables sending, so
        // mSent stays at 1.
        Finger.tap(list.findViewHolderForAdapterPosition(1).itemView);
        assertNull(box.getCurrentGift());
        assertFalse(box.getGiftSendBtn().isEnabled());
        Finger.tap(box.getGiftSendBtn());
        assertEquals(1, mSent);
    }

    @Test
    public void roomBoxHandsOnTheGiftAndTheCountForGiftsSentInGroups() {
        LiveGiftBox box = open(new LiveGiftBox(mActivity) {
            @Override
            protected void requestBalance() {
                // no server in this test: the level line is not under test
            }
        });
        // The first page of the pager is found by its tag, 0.
        RecyclerView page = box.getViewPager().findViewWithTag(0).findViewById(R.id.recycler_view);
        View count = box.findViewById(R.id.tv_send_count);

        Finger.tap(page.findViewHolderForAdapterPosition(0).itemView);
        assertSame(mRose, box.getCurrentGift());
        // mRose is not continueAble, so the count view stays hidden; picking mCar afterwards shows
        // it.
        assertEquals(View.GONE, count.getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        Finger.tap(page.findViewHolderForAdapterPosition(1).itemView);
        assertEquals(Arrays.asList(mRose, mCar), mPicked);
        assertEquals(View.VISIBLE, count.getVisibility());
        // The count arrives as text, and "66" must come out as a send count of 66.
        box.onUpdateSendCount("66");
        assertEquals(66, box.getSendCount());
        Finger.tap(box.getGiftSendBtn());
        assertEquals(1, mSent);
    }

    @Test
    public void rebuiltPagesLeaveNoHelperObservingTheBox() {
        LiveGiftBox box = open(new LiveGiftBox(mActivity) {
            @Override
            protected void requestBalance() {
            }
        });
        LifecycleRegistry lifecycle = (LifecycleRegistry) box.getLifecycle();
        // Counted before the rebuild; after notifyDataSetChanged and idling, the observer count
        // must be unchanged.
        int observers = lifecycle.getObserverCount();
        box.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(observers, lifecycle.getObserverCount());
    }

    @Test
    public void aNewDoodleShowsAllItsPointsWhileTheLastOneIsStillPlaying() {
        ShadowChoreographer.setPaused(true); // frames at the clock's pace, so the first doodle is caught half-way
        GiftDoodleAnimationView view = new GiftDoodleAnimationView(mActivity);
        List<GiftDoodlePoint> first = Arrays.asList(new GiftDoodlePoint(1, 10, 10), new GiftDoodlePoint(1, 20, 10), new GiftDoodlePoint(1, 30, 10));
        view.setGiftPoints(first, 0, 0);
        // Steps 10 ms at a time, at most 50 steps (500 ms), until the first doodle's second point
        // has a play time, so the new doodle arrives while the first is still playing.
        for (int i = 0; i < 50 && first.get(1).playTime == 0; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        List<GiftDoodlePoint> next = Arrays.asList(new GiftDoodlePoint(2, 10, 20), new GiftDoodlePoint(2, 20, 20), new GiftDoodlePoint(2, 30, 20), new GiftDoodlePoint(2, 40, 20));
        view.setGiftPoints(next, 0, 0);
        // 100 steps of 10 ms give one second, after which every point of the second doodle must
        // have a nonzero play time.
        for (int i = 0; i < 100; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        for (GiftDoodlePoint point : next) assertTrue(point.playTime > 0);
    }
}
