package qsbk.app.core.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * The app's toast: one at a time when cancelPrevious is set, centred on screen when
 * centerVertical is set.
 */
public class CustomToast {

    private static Toast sLastToast;

    private CustomToast() {
    }

    public static void show(Context context, String text, int duration, boolean cancelPrevious, boolean centerVertical) {
        if (context == null || text == null || text.isEmpty()) {
            return;
        }
        if (cancelPrevious && sLastToast != null) {
            sLastToast.cancel();
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), text, duration);
        if (centerVertical) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        toast.show();
        sLastToast = toast;
    }
}
