package qsbk.app.live.widget.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import qsbk.app.core.model.ConfigResponse;
import qsbk.app.core.model.GiftCategory;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.live.R;

/** The gift box lists the config's gifts; the gift picked reaches the listener, and only a picked gift can be sent. */
@RunWith(RobolectricTestRunner.class)
public class GiftBoxTest {

    private static GiftData gift(long id, String name) {
        GiftData data = new GiftData();
        data.giftId = id;
        data.giftName = name;
        data.price = 10 * id;
        return data;
    }

    @Test
    public void pickedGiftReachesTheListenerAndIsSent() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSettings.initialize(app);
        AppHelper.init(app, 0, "", "test");
        Fresco.initialize(app);
        GiftData rose = gift(1, "玫瑰");
        GiftData car = gift(2, "跑车");
        ConfigResponse config = new ConfigResponse();
        config.allGiftDataMap = new HashMap<>();
        config.allGiftDataMap.put(1L, rose);
        config.allGiftDataMap.put(2L, car);
        GiftCategory category = new GiftCategory();
        category.id = 1;
        category.name = "礼物";
        category.giftIds = Arrays.asList(1L, 2L);
        config.giftCategories = Arrays.asList(category);
        Method setConfig = TemplateUtils.class.getDeclaredMethod("setConfig", ConfigResponse.class);
        setConfig.setAccessible(true);
        setConfig.invoke(TemplateUtils.instance(), config);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GiftBox box = new GiftBox(activity);
        activity.setContentView(box);
        List<GiftData> picked = new ArrayList<>();
        int[] sent = {0};
        box.setGiftBoxListener(new GiftBox.GiftBoxListener() {
            @Override
            public void onGiftItemClick(GiftData gift) {
                picked.add(gift);
            }

            @Override
            public void toPayActivity() {
            }

            @Override
            public void doSendGift() {
                sent[0]++;
            }
        });
        box.show();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = box.findViewById(R.id.gift_recycler_view);
        assertEquals(2, list.getAdapter().getItemCount());
        assertFalse(box.getGiftSendBtn().isEnabled());
        box.getGiftSendBtn().performClick();
        assertEquals(0, sent[0]);

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Arrays.asList(car), picked);
        assertSame(car, box.getCurrentGift());
        box.getGiftSendBtn().performClick();
        assertEquals(1, sent[0]);

        // a second tap lets the gift go: nothing is left to send
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNull(box.getCurrentGift());
        assertFalse(box.getGiftSendBtn().isEnabled());
        box.getGiftSendBtn().performClick();
        assertEquals(1, sent[0]);
    }
}
