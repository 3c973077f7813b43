/*
 * Gates live broadcasting on login: a logged-in user goes straight to the live start screen,
 * otherwise login is requested first and the result decides whether live start opens.
 */
package qsbk.app.remix.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

public class LiveEntryActivity extends Activity {
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lets the applog tracker see each touch before normal dispatch.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!AccountManager.getInstance().isLogin()) {
            final int REQUEST_CODE_LOGIN = 1001;
            AppRouter.toLogin(this, REQUEST_CODE_LOGIN);
        } else {
            startLive();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1001 must match the code passed to toLogin in onCreate; other request codes leave this
        // activity open.
        if (requestCode == 1001) {
            if (resultCode == Activity.RESULT_OK) {
                AppRouter.toStartLive(this);
            }
            // Finishes on success or cancel, so this entry screen does not stay on the back stack.
            finish();
        }
    }

    private void startLive() {
        AppRouter.toStartLive(this);
        finish();
    }
}
