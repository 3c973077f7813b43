package qsbk.app.remix;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import qsbk.app.remix.ui.login.LoginActivity;
import qsbk.app.remix.ui.login.RegisterActivity;

/**
 * The start command (see README): runs the app as Android starts it, the manifest's Application
 * (Robolectric makes it; {@link TestAppController} only fills ARouter's route cache first), then the
 * manifest's launcher activity, and follows each activity the app starts, keeping them on a back
 * stack: a screen that finishes hands its result to the screen that asked for it, which then goes
 * on. For each screen it prints the visible texts and saves a screenshot under target/start/.
 * Dialogs that ask for consent are answered by clicking their agreeing button, as a user would;
 * permission requests are granted, as a user tapping "allow" would. A first start is signed out:
 * on the sign-in screens it signs in by phone and code as a user would, reading the code the
 * stand-in servers "text" to the file named by -Dservers.sms.file. Not part of the test run (its
 * name ends in no "Test").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final int MAX_SCREENS = 8;
    /** Looper time a screen gets to settle or move on (the splash waits for its config). */
    private static final long SETTLE_MS = 15_000;
    /** Looper time a screen gets before the user acts on it. */
    private static final long LOOK_MS = 1_500;
    private static final String PHONE = "13800001234";
    private static final List<String> AGREE = Arrays.asList("同意", "同意并继续", "确定", "允许", "好的", "我知道了", "知道了");
    private static final File OUT = new File("target/start");

    /** An activity on the back stack, with the request it was started for (null: no result wanted). */
    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Screen caller;
        boolean shown;
        boolean stopped;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen caller) {
            this.controller = controller;
            this.intent = intent;
            this.caller = caller;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final Map<Object, Boolean> answered = new IdentityHashMap<>();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private int shots;
    private int screens;

    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("[start] application " + app.getClass().getName());
        // What a launcher sends: the MAIN/LAUNCHER activity of the package, in a new task.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull("the manifest names no launcher activity", launch);
        OUT.mkdirs();

        open(launch, -1);
        while (!stack.isEmpty()) {
            Screen top = stack.peek();
            if (!settle(top)) {
                show(top);
                System.out.println("[start] stays on " + top.activity().getClass().getName());
                break;
            }
            if (screens > MAX_SCREENS) {
                System.out.println("[start] more than " + MAX_SCREENS + " screens, stop");
                break;
            }
        }
        System.out.println("[start] screenshots in " + OUT.getAbsolutePath());
    }

    /** Builds the started activity on top of the stack, as the system would. */
    private void open(Intent intent, int requestCode) {
        Screen existing = singleTaskOnStack(intent);
        if (existing != null) {
            // a single-task screen already running takes the intent; the screens above it close
            while (stack.peek() != existing) {
                stack.peek().activity().finish();
                close(stack.peek());
            }
            System.out.println("[start] back to " + intent.getComponent().getClassName() + " " + intent.toUri(0));
            existing.controller.newIntent(intent);
            return;
        }
        screens++;
        Screen caller = stack.peek();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) close(stack.pop());
        } else if (caller != null && !caller.stopped) {
            caller.stopped = true;
            caller.controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(intent), intent);
        shadowOf(controller.get()).setIsTaskRoot(stack.isEmpty());
        Screen screen = new Screen(controller, intent, requestCode >= 0 ? caller : null);
        stack.push(screen);
        System.out.println("[start] screen " + screens + ": " + intent.getComponent().getClassName() + " " + intent.toUri(0)
                + (requestCode >= 0 ? " (for result " + requestCode + ")" : ""));
        controller.setup();
    }

    private Screen singleTaskOnStack(Intent intent) {
        try {
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        for (Screen screen : stack) {
            if (screen.activity().getClass().getName().equals(intent.getComponent().getClassName())) return screen;
        }
        return null;
    }

    /** Removes a finished screen; hands its result to the screen that asked for one. */
    private void close(Screen screen) {
        stack.remove(screen);
        ShadowActivity shadow = shadowOf(screen.activity());
        try {
            screen.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            System.out.println("[start] closing " + screen.activity().getClass().getSimpleName() + ": " + e);
        }
        Screen top = stack.peek();
        boolean back = top != null && top.stopped;
        if (back) {
            top.stopped = false;
            top.controller.restart();
        }
        if (screen.caller != null && stack.contains(screen.caller)) {
            System.out.println("[start] " + screen.activity().getClass().getSimpleName() + " returns result " + shadow.getResultCode());
            shadowOf(screen.caller.activity()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
        }
        if (back && !top.activity().isFinishing()) {
            top.controller.resume();
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the looper until the stack changes (an activity is started or one finishes) or the
     * time is up; answers prompts and, once the screen has settled, acts on it as a user would.
     * False when nothing changed in time.
     */
    private boolean settle(Screen screen) {
        boolean acted = false;
        for (long t = 0; t < SETTLE_MS; t += 100) {
            idle(100);
            answerPermissions(screen.activity());
            answerDialogs();
            ShadowActivity.IntentForResult started = shadowOf(screen.activity()).getNextStartedActivityForResult();
            if (started != null && started.intent.getComponent() != null) {
                idle(0);
                show(screen);
                open(started.intent, started.requestCode);
                return true;
            }
            for (Screen s : new ArrayList<>(stack)) {
                if (s.activity().isFinishing()) {
                    show(s);
                    close(s);
                    return true;
                }
            }
            if (!acted && t >= LOOK_MS) {
                acted = true;
                actAsUser(screen);
            }
        }
        return false;
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
        try {
            Thread.sleep(20); // replies of the stand-in servers arrive on other threads
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What a user does on the sign-in screens: phone sign-in, then the phone number and its code. */
    private void actAsUser(Screen screen) {
        Activity activity = screen.activity();
        if (activity instanceof LoginActivity) {
            CompoundButton agree = activity.findViewById(R.id.cb_user_protocol);
            if (agree != null && !agree.isChecked()) {
                System.out.println("[start] tick the user agreement");
                agree.setChecked(true);
            }
            show(screen);
            click(activity.findViewById(R.id.btn_phone));
        } else if (activity instanceof RegisterActivity) {
            File sms = new File(System.getProperty("servers.sms.file", "../stubs/servers/target/run/sms.txt"));
            int before = readLines(sms).size();
            type(activity.findViewById(R.id.et_phone), PHONE);
            click(activity.findViewById(R.id.btn_get_code));
            String code = null;
            for (int t = 0; code == null && t < 10_000; t += 100) {
                idle(100);
                List<String> lines = readLines(sms);
                for (String line : lines.subList(Math.min(before, lines.size()), lines.size())) {
                    if (line.startsWith(PHONE + " ")) code = line.substring(PHONE.length() + 1).trim();
                }
            }
            System.out.println("[start] code texted to " + PHONE + ": " + code + " (" + sms + ")");
            if (code == null) return;
            type(activity.findViewById(R.id.et_code), code);
            show(screen);
            click(activity.findViewById(R.id.btn_register));
        }
    }

    private static List<String> readLines(File file) {
        try {
            return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : Collections.emptyList();
        } catch (IOException e) {
            return Collections.emptyList();
        }
    }

    private static void type(View field, String text) {
        System.out.println("[start] type \"" + text + "\"");
        ((EditText) field).setText(text);
    }

    private static void click(View view) {
        System.out.println("[start] click \"" + (view instanceof TextView ? ((TextView) view).getText() : view) + "\"");
        view.performClick();
    }

    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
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
            if (agree != null) click(agree);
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

    private void show(Screen screen) {
        if (screen.shown) return;
        screen.shown = true;
        show(screen.activity().getClass().getSimpleName(), screen.activity().getWindow().getDecorView());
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
