package qsbk.app.remix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The start command (see README): runs the app as Android starts it, the manifest's Application
 * (Robolectric makes it; {@link TestAppController} only fills ARouter's route cache first), then the
 * manifest's launcher activity, and follows each activity the app starts. For each screen it prints
 * the visible texts and saves a screenshot under target/start/. Dialogs that ask for consent are
 * answered by clicking their agreeing button, as a user would; permission requests are granted, as
 * a user tapping "allow" would. Not part of the test run (its name ends in no "Test").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int MAX_SCREENS = 8;
    /** Looper time a screen gets to settle or move on (the splash waits for its config). */
    private static final long SETTLE_MS = 15_000;
    private static final List<String> AGREE = Arrays.asList("同意", "同意并继续", "确定", "允许", "好的", "我知道了", "知道了");
    private static final File OUT = new File("target/start");

    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private int shots;

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        // What a launcher sends: the MAIN/LAUNCHER activity of the package, in a new task.
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", next);
        OUT.mkdirs();

        for (int screen = 1; next != null && screen <= MAX_SCREENS; screen++) {
            Activity activity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            System.out.println("[start] screen " + screen + ": " + activity.getClass().getName() + " " + next.toUri(0));
            next = settle(activity);
            show(activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
        }
        System.out.println("[start] screenshots in " + OUT.getAbsolutePath());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the looper until the screen starts another activity or its time is up; answers prompts. */
    private Intent settle(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        for (long t = 0; t < SETTLE_MS; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            answerPermissions(activity, shadow);
            answerDialogs();
            Intent started = shadow.getNextStartedActivity();
            if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (started != null && started.getComponent() != null) {
                shadowOf(Looper.getMainLooper()).idle();
                return started;
            }
            try {
                Thread.sleep(20); // replies of the stand-in servers arrive on other threads
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    private void answerPermissions(Activity activity, ShadowActivity shadow) {
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        if (request == null || answered.put(request, true) != null) return;
        System.out.println("[start] permission request " + Arrays.toString(request.requestedPermissions) + ": allow");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void answerDialogs() {
        for (Dialog dialog : new ArrayList<>(ShadowDialog.getShownDialogs())) {
            if (!dialog.isShowing() || answered.containsKey(dialog) || dialog.getWindow() == null) continue;
            View root = dialog.getWindow().getDecorView();
            show("dialog", root);
            View agree = findAgree(root);
            answered.put(dialog, true);
            if (agree != null) {
                System.out.println("[start] click \"" + ((TextView) agree).getText() + "\"");
                agree.performClick();
            }
        }
    }

    private static View findAgree(View view) {
        if (view instanceof TextView && view.isShown() && AGREE.contains(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findAgree(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show(String name, View root) {
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start]   texts: " + (texts.isEmpty() ? Collections.singletonList("(none)") : texts));
        File file = new File(OUT, String.format("%02d-%s.png", ++shots, name));
        try {
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                android.util.DisplayMetrics dm = root.getResources().getDisplayMetrics();
                root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
                root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start]   screenshot " + file.getPath());
        } catch (IOException | RuntimeException e) {
            System.out.println("[start]   no screenshot: " + e);
        }
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            CharSequence text = tv.getText();
            if ((text == null || text.length() == 0) && view instanceof EditText) text = tv.getHint();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectTexts(group.getChildAt(i), texts);
        }
    }
}
