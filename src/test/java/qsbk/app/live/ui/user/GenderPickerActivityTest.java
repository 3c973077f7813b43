/*
 * Covers both ways out of the gender picker, each opened by route through ExtraScreens. With next
 * and next_from extras, the picker sends the modify request on confirm. Only after that request is
 * answered does the signed-in user's gender change, the next page start with from and type extras,
 * and the picker finish with RESULT_OK. With from set to gender, the picker preselects the user's
 * current gender and returns the new choice and the pos extra in its result, sending nothing.
 */
package qsbk.app.live.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.android.arouter.launcher.ARouter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import qsbk.app.live.ExtraScreens;
import qsbk.app.live.R;

/** Picking a gender: saved for the user and passed on to the page asked for, or handed back to the profile editor. */
@RunWith(RobolectricTestRunner.class)
public class GenderPickerActivityTest {

    @Before
    public void setUp() {
        // Called before each test, ahead of any screen being opened through ExtraScreens.
        ExtraScreens.start();
    }

    @Test
    public void pickedGenderIsSavedAndTheCallGoesOn() {
        GenderPickerActivity picker = ExtraScreens.open(ARouter.getInstance().build("/live/gender/picker")
                .withString("next", "/ovo/detail").withString("next_from", "ovo_list_entry"));
        picker.findViewById(R.id.positive).performClick();
        // Confirming before any pick only shows a toast; the modify request is checked only after
        // a gender is chosen.
        assertEquals("请选择性别", ShadowToast.getTextOfLatestToast());

        picker.findViewById(R.id.tv_gender_female).performClick();
        picker.findViewById(R.id.positive).performClick();
        assertEquals("f", ExtraScreens.param(ExtraScreens.sent("https://api.example/v1/user/modify"), "gender"));
        ExtraScreens.answer("https://api.example/v1/user/modify", "{\"err\":0}");
        assertEquals("f", ExtraScreens.signedIn.me.gender);
        Intent next = ExtraScreens.started();
        assertEquals("ovo_list_entry", next.getStringExtra("from"));
        assertEquals(1, next.getIntExtra("type", 0));
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void profileEditorGetsTheChoiceBackUnsaved() {
        // Set before the picker opens so that its initial selection can be checked against it.
        ExtraScreens.signedIn.me.gender = "f";
        GenderPickerActivity picker = ExtraScreens.open(ARouter.getInstance().build("/live/gender/picker")
                .withString("from", "gender").withInt("pos", 3));
        assertTrue(picker.findViewById(R.id.iv_gender_female).isSelected());
        picker.findViewById(R.id.iv_gender_male).performClick();
        picker.findViewById(R.id.positive).performClick();
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals("m", result.getStringExtra("content"));
        assertEquals(3, result.getIntExtra("pos", 0));
        // No modify request was found, which shows the editor path never reaches the server.
        assertNull(ExtraScreens.sent("https://api.example/v1/user/modify"));
    }
}
