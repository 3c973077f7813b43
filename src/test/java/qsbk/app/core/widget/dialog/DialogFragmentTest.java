/*
 * Shows a confirm dialog built from DialogBuilder.ActionDialogBuilder through
 * AppHelper.showDialogFragment on a running AuthRemindActivity, then finds the fragment by its tag
 * "confirm". It checks that the message text reaches the dialog's message view. It also checks
 * that tapping the positive button calls the builder's onPositiveActionClicked exactly once, after
 * which the dialog is hidden and the fragment is removed.
 */
package qsbk.app.core.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.R;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.pay.ui.auth.AuthRemindActivity;

/** A confirm dialog shown through AppHelper: its text shows and each button reaches the builder's hook. */
@RunWith(RobolectricTestRunner.class)
public class DialogFragmentTest {

    @Test
    public void buttonsReachTheBuilderAndCloseTheDialog() {
        // AuthRemindActivity serves as the FragmentActivity host and is started with a "msg"
        // extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AuthRemindActivity.class).putExtra("msg", "x");
        FragmentActivity activity = Robolectric.buildActivity(AuthRemindActivity.class, intent).setup().get();
        List<String> clicks = new ArrayList<>();
        DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                clicks.add("positive");
                // Calling super keeps the builder's own handling after the click is noted; the
                // checks below expect the dialog to be closed afterwards.
                super.onPositiveActionClicked(fragment);
            }
        };
        builder.message("确定取消关注吗？").positiveAction("确定").negativeAction("取消");

        AppHelper.showDialogFragment(activity, builder, "confirm");
        // Runs posted work so that the fragment and its dialog exist before the tag lookup.
        ShadowLooper.idleMainLooper();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("confirm");
        Dialog dialog = fragment.getDialog();
        assertEquals("确定取消关注吗？", ((TextView) dialog.findViewById(R.id.message)).getText().toString());

        dialog.findViewById(R.id.positive).performClick();
        // Runs the looper again so the dismissal has removed the fragment before the tag is looked
        // up.
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks.size());
        assertFalse(dialog.isShowing());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("confirm"));
    }
}
