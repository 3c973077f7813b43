/*
 * Covers the profile editor. EditActivity lists the fields, and a tap opens a screen for one
 * field; that screen's result is handed back through receiveResult before EditActivity sends
 * modify. Most tests sign in and hold requests themselves, then answer the config and user
 * requests by hand. One test builds EditMultiSelectActivity straight from an intent and makes no
 * requests, and one works against the servers directly. tearDown releases held requests after
 * every test, including those that never held any.
 */
package qsbk.app.remix.ui.user.edit;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.core.model.User;
import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraOption;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.live.LiveTestSupport;
import qsbk.app.remix.R;
import qsbk.app.remix.StartSetup;

/**
 * Editing one's own profile: a field is typed on its own screen and sent to the server; interests
 * are picked on theirs; a single-choice field's wheel shows its options by name.
 */
@RunWith(RobolectricTestRunner.class)
public class EditActivityTest {

    @After
    public void tearDown() {
        StartSetup.releaseRequests();
    }

    @Test
    public void aNewNicknameIsCheckedSentAndShown() throws Exception {
        // There is no @Before here, so each test that needs it signs in and holds requests itself.
        User me = StartSetup.signIn(1001);
        StartSetup.holdRequests();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("data", me)).setup().get();
        ViewGroup list = edit.findViewById(R.id.recycler_view);
        StartSetup.row(list, "昵称").performClick();
        Intent input = StartSetup.nextStarted();
        assertEquals(EditInputActivity.class.getName(), input.getComponent().getClassName());
        // The input screen opens with the current nickname, 用户1001 for the user signIn made.
        assertEquals("用户1001", input.getStringExtra("content"));

        EditInputActivity typing = Robolectric.buildActivity(EditInputActivity.class, input).setup().get();
        EditText text = typing.findViewById(R.id.et_content);
        // The two-character 小a is refused with a toast and the screen stays open. 小明同学 then passes
        // and the screen finishes.
        text.setText("小a");
        typing.findViewById(R.id.tv_action).performClick();
        assertEquals("昵称太短了", ShadowToast.getTextOfLatestToast());
        assertFalse(typing.isFinishing());
        text.setText("小明同学");
        typing.findViewById(R.id.tv_action).performClick();
        assertTrue(typing.isFinishing());

        // The typing screen's result intent is delivered to EditActivity by hand, as the answer to
        // the input intent. Only after that is the modify request sent.
        shadowOf(edit).receiveResult(input, RESULT_OK, shadowOf(typing).getResultIntent());
        assertEquals("小明同学", StartSetup.body("https://api.app.example/v1/user/modify").getString("name"));
        StartSetup.answer("https://api.app.example/v1/user/modify", "{\"err\":0}");
        assertNotNull(StartSetup.find(list, "小明同学"));
    }

    @Test
    public void interestsArePickedAcrossCategoriesUpToNine() {
        UserExtraItem hobbies = new UserExtraItem("hobby", "兴趣爱好");
        // Two options: sport with two picks and music with one. Eight music values are already
        // chosen, so one more pick reaches the limit of nine and a tenth is refused.
        hobbies.items = List.of(option("sport", "运动", "篮球", "足球"), option("music", "音乐", "摇滚"));
        hobbies.values = new ArrayList<>();
        for (int i = 1; i <= 8; i++) hobbies.values.add(new UserExtraValue("music", "歌" + i));
        Intent intent = new Intent().putExtra("from", "hobby").putExtra("pos", 3).putExtra("data", hobbies);
        EditMultiSelectActivity select = Robolectric.buildActivity(EditMultiSelectActivity.class, intent).setup().get();
        ViewGroup options = select.findViewById(R.id.recycler_view_options);
        StartSetup.row(options, "篮球").performClick(); // the ninth
        StartSetup.row(options, "足球").performClick();
        assertEquals("最多只能选取9个哦", ShadowToast.getTextOfLatestToast());
        StartSetup.row(options, "篮球").performClick(); // taken back
        // With 篮球 dropped, 足球 fits as the ninth.
        StartSetup.row(options, "足球").performClick();
        select.findViewById(R.id.tv_action).performClick();

        Intent result = shadowOf(select).getResultIntent();
        // The pos passed in comes back unchanged in the result.
        assertEquals(3, result.getIntExtra("pos", 0));
        List<?> chosen = (List<?>) result.getSerializableExtra("data");
        assertEquals(9, chosen.size());
        // A picked value is appended after the eight kept ones, at index 8. It carries its
        // option's id (sport) as id and the pick as value.
        UserExtraValue last = (UserExtraValue) chosen.get(8);
        assertEquals("sport/足球", last.id + "/" + last.value);
    }

    @Test
    public void aSingleChoiceFieldOffersItsOptionsByName() throws Exception {
        User me = StartSetup.signIn(1001);
        StartSetup.holdRequests();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("data", me)).setup().get();
        // The config reply gives 职业 (type 1) its one option, 学生. The user reply names the field
        // without options, so the wheel can only get 学生 from the config.
        StartSetup.answer("https://api.app.example/v1/user/base/conf", "{\"err\":0,\"conf_ver\":1,\"ls\":[{\"category\":1,\"field\":\"个人信息\","
                + "\"items\":[{\"pid\":\"1\",\"name\":\"职业\",\"type\":1,\"items\":[{\"id\":\"1\",\"name\":\"学生\"}]}]}]}");
        StartSetup.answer("https://api.app.example/v1/user/1001", "{\"err\":0,\"extra\":[{\"category\":1,\"field\":\"个人信息\","
                + "\"items\":[{\"pid\":\"1\",\"name\":\"职业\",\"type\":1}]}]}");
        // The list is laid out before its row is searched, since a RecyclerView has no row views
        // until then.
        StartSetup.row(LiveTestSupport.layout((ViewGroup) edit.findViewById(R.id.recycler_view)), "职业").performClick();
        // The picker panel sits two parents above the 确定 button. Its second child holds the
        // NumberPicker, whose first displayed value is checked.
        ViewGroup picker = (ViewGroup) StartSetup.find(edit.getWindow().getDecorView(), "确定").getParent().getParent();
        assertEquals("学生", ((NumberPicker) ((ViewGroup) picker.getChildAt(1)).getChildAt(0)).getDisplayedValues()[0]);
    }

    @Test
    public void aNewAccountAtTheServersPicksItsGender() throws Exception {
        StartSetup.signInOnServers();
        // The editor gets the account that signInOnServers left in AccountManager.
        Intent intent = new Intent().putExtra("data", qsbk.app.remix.util.AccountManager.getInstance().getUser());
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        LiveTestSupport.layout(edit.getWindow().getDecorView()); // the window at phone size
        qsbk.app.core.Finger.tap(StartSetup.row(edit.findViewById(R.id.recycler_view), "性别"));
        // The gender picker lives in another module, so it is matched by its class name as a
        // string.
        assertEquals("qsbk.app.live.ui.user.GenderPickerActivity", StartSetup.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aLabelTakesTheWhiteBackgroundItsItemAsksFor() throws Exception {
        User me = StartSetup.signIn(1001);
        StartSetup.holdRequests();
        EditActivity edit = Robolectric.buildActivity(EditActivity.class, new Intent().putExtra("data", me)).setup().get();
        // The label's item asks for bg_color #FFFFFF, which its GradientDrawable must take as
        // white.
        StartSetup.answer("https://api.app.example/v1/user/1001", "{\"err\":0,\"extra\":[{\"category\":1,\"field\":\"兴趣\",\"items\":[{\"pid\":\"7\","
                + "\"name\":\"运动\",\"icon\":\"https://img.example/i.png\",\"bg_color\":\"#FFFFFF\",\"fg_color\":\"#333333\",\"values\":[{\"id\":\"1\",\"value\":\"篮球\"}]}]}]}");
        GradientDrawable background = (GradientDrawable) StartSetup.find(LiveTestSupport.layout((ViewGroup) edit.findViewById(R.id.recycler_view)), "篮球").getBackground();
        assertEquals(Color.WHITE, background.getColor().getDefaultColor());
    }

    /**
     * Builds an option with an id, a name and the values it offers, filled in through public
     * fields.
     */
    private static UserExtraOption option(String id, String name, String... selects) {
        UserExtraOption option = new UserExtraOption();
        option.id = id;
        option.name = name;
        option.selects = List.of(selects);
        return option;
    }
}
