/*
 * Keeps one process-wide instance, made by init, holding the application context, app id, secret,
 * channel, a main-thread Handler, the pluggable user info and image providers, and activity
 * lifecycle state. The constructor registers lifecycle callbacks on the Application, so the front
 * activity, the count of started activities and the restart flag stay current without callers
 * doing anything. init must run before getInstance or the static getString helpers, since those
 * read sInstance directly. The static helpers around it share one Gson and one click timestamp,
 * show dialogs even after state is saved, pad views for the status bar and free bitmaps.
 */
package qsbk.app.core.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;

import app.core.user.ImageLoader;
import app.core.user.UserInfoProvider;
import qsbk.app.core.widget.dialog.DialogBuilder;

/**
 * Process-wide holder of the app context, its id and secret (the request salt), the user info and
 * image providers, and the activity currently in front; plus small static helpers.
 */
public class AppHelper {
    /**
     * Milliseconds within which a second click counts as a double click.
     */
    private static final long FAST_CLICK_INTERVAL = 500;
    /**
     * Volatile so an instance set by init is seen by threads that call getInstance later.
     */
    private static volatile AppHelper sInstance;
    private static final Gson GSON = new Gson();
    /**
     * Static, so one debounce window covers every caller in the process.
     */
    private static long sLastClickTime;

    private final Context mAppContext;
    private final long mAppId;
    private final String mAppSecret;
    private final String mChannel;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private UserInfoProvider mUserInfoProvider;
    private ImageLoader mImageProvider;
    /**
     * Weak so holding it doesn't keep a finished activity from being collected.
     */
    private WeakReference<Activity> mAttachedActivity;
    private int mStartedActivities;
    private boolean mDevMode;
    /**
     * Starts true and is cleared by the first resume, so only the first screen of a process sees
     * true.
     */
    private boolean mRestart = true;
    private DataCache mACache;

    private AppHelper(Context context, long appId, String appSecret, String channel) {
        // Prefers the application context, so the singleton never keeps an Activity alive; it
        // falls back to the given context only when that is null.
        mAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mAppId = appId;
        mAppSecret = appSecret;
        mChannel = channel;
        // Only an Application can register callbacks. Otherwise the lifecycle state keeps its
        // defaults: no attached activity, a count of 0 (so isAppRunInBackground is true) and
        // isRestart true.
        if (mAppContext instanceof Application) {
            ((Application) mAppContext).registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // Both created and resumed overwrite it, so the newest of the two wins.
                    // Stopping or destroying never clears it; only garbage collection does.
                    mAttachedActivity = new WeakReference<>(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    // When A opens B, B starts (count 2) before A stops (count 1), so the count
                    // reaches 0 only when the last visible activity stops.
                    mStartedActivities++;
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    mAttachedActivity = new WeakReference<>(activity);
                    mRestart = false;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    mStartedActivities--;
                }
            });
        }
    }

    public static void init(Context context, long appId, String appSecret, String channel) {
        // A later call replaces the instance that getInstance returns.
        sInstance = new AppHelper(context, appId, appSecret, channel);
    }

    public static AppHelper getInstance() {
        // Returns null until init has run.
        return sInstance;
    }

    public Context getAppContext() {
        return mAppContext;
    }

    public Context getContext() {
        return mAppContext;
    }

    public long getAppId() {
        return mAppId;
    }

    public String getAppSecret() {
        return mAppSecret;
    }

    public String getChannel() {
        return mChannel;
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread it runs at once, keeping its order with the caller's code; from any
        // other thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mHandler.post(runnable);
        }
    }

    public UserInfoProvider getUserInfoProvider() {
        return mUserInfoProvider;
    }

    public void setUserInfoProvider(UserInfoProvider provider) {
        mUserInfoProvider = provider;
    }

    public ImageLoader getImageProvider() {
        return mImageProvider;
    }

    public void setImageProvider(ImageLoader imageProvider) {
        mImageProvider = imageProvider;
    }

    public Activity getAttachedActivity() {
        // Null before any activity was created or resumed, or once that activity was collected.
        return mAttachedActivity != null ? mAttachedActivity.get() : null;
    }

    public boolean isAppRunInBackground() {
        // Zero counts as background, including before any activity has started.
        return mStartedActivities <= 0;
    }

    /**
     * True until the first activity of this process has resumed.
     */
    public boolean isRestart() {
        return mRestart;
    }

    public void isDevMode(boolean devMode) {
        mDevMode = devMode;
    }

    public boolean isDevMode() {
        return mDevMode;
    }

    public boolean isTestOnlyChannel() {
        // Matches "test" in any letter case.
        return "test".equalsIgnoreCase(mChannel);
    }

    /**
     * The special (review) build hides paid and jump features; this build is the full app.
     */
    public boolean isSpecialApp() {
        return false;
    }

    public boolean isLowSpecificationDevice() {
        ActivityManager am = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        // False when the service is unavailable.
        return am != null && am.isLowRamDevice();
    }

    /**
     * Synchronized so calls from several threads create only one DataCache.
     */
    public synchronized DataCache getACache() {
        if (mACache == null) {
            mACache = DataCache.get(mAppContext);
        }
        return mACache;
    }

    public void cancelNotification(int id) {
        NotificationManager nm = (NotificationManager) mAppContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(id);
        }
    }

    /**
     * Fetches the live config with the gift list.
     */
    public void loadGiftConfig() {
        TemplateUtils.instance().updateConfigInfo(true);
    }

    public void loadConfigWithoutGift() {
        TemplateUtils.instance().updateConfigInfo(false);
    }

    public static String getString(int resId) {
        // Throws NullPointerException if init has not run, since it reads sInstance directly.
        return sInstance.mAppContext.getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return sInstance.mAppContext.getString(resId, args);
    }

    public static Gson getGson() {
        return GSON;
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    public static <T> T fromJson(String json, TypeToken<T> token) {
        return GSON.fromJson(json, token.getType());
    }

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /**
     * Example: after an accepted click at 1000 ms, a call at 1300 has a gap of 300 and returns
     * true without moving the timestamp. A call at 1600 then has a gap of 600, returns false and
     * becomes the new start. A negative gap, after the clock moved back, counts as accepted.
     */
    public static boolean isFastDoubleClick() {
        long now = System.currentTimeMillis();
        long gap = now - sLastClickTime;
        if (gap >= 0 && gap < FAST_CLICK_INTERVAL) {
            return true;
        }
        sLastClickTime = now;
        return false;
    }

    public static void copyToClipboard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
        }
    }

    public static void copyToClipboard(Context context, String text, int toastResId) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(null, text));
            Toast.makeText(context, toastResId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialog) {
        // The tag defaults to the dialog's simple class name, so hideDialogFragment can find it
        // under that name.
        showDialogFragment(activity, dialog, dialog.getClass().getSimpleName());
    }

    public static void showDialogFragment(FragmentActivity activity, DialogFragment dialog, String tag) {
        if (activity == null || activity.isFinishing() || dialog == null) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        // Once state is saved, show() would throw IllegalStateException. Committing with state
        // loss still shows the dialog, but it may not come back if the activity is recreated.
        if (fm.isStateSaved()) {
            fm.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
        } else {
            dialog.show(fm, tag);
        }
    }

    /** Shows the builder's dialog in a DialogFragment that routes its buttons back to it. */
    public static void showDialogFragment(FragmentActivity activity, DialogBuilder.ActionDialogBuilder builder) {
        // Tags it with the core DialogFragment class name, so every builder dialog shares that tag
        // unless one is given.
        showDialogFragment(activity, builder, qsbk.app.core.widget.dialog.DialogFragment.class.getSimpleName());
    }

    public static void showDialogFragment(FragmentActivity activity, DialogBuilder.ActionDialogBuilder builder, String tag) {
        if (builder != null) {
            showDialogFragment(activity, qsbk.app.core.widget.dialog.DialogFragment.newInstance(builder), tag);
        }
    }

    public static void hideDialogFragment(FragmentActivity activity, String tag) {
        if (activity == null) {
            return;
        }
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
        // Anything under the tag that isn't a DialogFragment is left alone. Dismissing with state
        // loss also works after state is saved.
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).dismissAllowingStateLoss();
        }
    }

    public static boolean isSupportForTransparentStatusBar() {
        return true;
    }

    /**
     * Pads the view by the status bar height so its content starts below a transparent status bar.
     */
    public static void addSupportForTransparentStatusBar(View view) {
        if (view == null || !isSupportForTransparentStatusBar()) {
            return;
        }
        int h = DisplayUtils.getStatusBarHeight(view.getContext());
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop() + h, view.getPaddingRight(), view.getPaddingBottom());
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Only a fixed height grows: 0, MATCH_PARENT (-1) and WRAP_CONTENT (-2) are left as they
        // are. Example: a 48 px bar with a 24 px status bar becomes 72 px, so its content area
        // stays 48 px.
        if (lp != null && lp.height > 0) {
            lp.height += h;
            view.setLayoutParams(lp);
        }
    }

    public static void addSupportForTransparentStatusBarMargin(View view) {
        if (view == null || !isSupportForTransparentStatusBar()) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Views without margin params are left as they are. Each call adds the height again, so
        // call once per view.
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) lp).topMargin += DisplayUtils.getStatusBarHeight(view.getContext());
            view.setLayoutParams(lp);
        }
    }

    public static void addSupportForTransparentStatusBarMargin(View... views) {
        for (View view : views) {
            addSupportForTransparentStatusBarMargin(view);
        }
    }

    public static void weakenRecyclerViewAnimations(RecyclerView recyclerView) {
        RecyclerViewUtils.weakenRecyclerViewAnimations(recyclerView);
    }

    public static void releaseImageBitmap(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        // Clears the view first, so it no longer draws the bitmap once it is recycled. Anything
        // else sharing that bitmap can no longer draw it either.
        imageView.setImageDrawable(null);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
}
