/*
 * Base class for dialog fragments that inflate a subclass layout and configure their dialog window
 * from overridable hooks. The lifecycle order drives it. onCreate applies the no-title style and
 * theme and hands any arguments to handleArguments. onCreateView inflates or reuses mRootView,
 * onViewCreated calls initViews and applies the cancel and touch-forwarding settings,
 * onActivityCreated calls bindView, and onStart sizes, positions, dims and animates the window
 * before the dialog is shown. The show helpers look up an existing fragment by tag and then skip,
 * dismiss it first, or fall back to a state-loss commit when showNow fails; after restoration a
 * DialogListener is searched in the parent fragment or activity and passed to
 * onRebuildDialogListener.
 */
package qsbk.app.core.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.CallSuper;
import androidx.annotation.FloatRange;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.ConvertUtils;

import java.lang.reflect.Field;

import qsbk.app.core.R;
import qsbk.app.core.utils.DisplayUtils;

/**
 * 配置可以参考：$ {@link #initHeight()} / {@link #initWidth()} / {@link #getHeightLayout()} / {@link #getWidthLayout()}
 */
@SuppressWarnings("unused")
public abstract class BaseDialogFragment extends androidx.fragment.app.DialogFragment {

    public static final String TAG = "BaseDialogFragment";

    /**
     * 当前Activity Context.
     */
    protected Context mContext;

    /**
     * dialog挂载的view.
     */
    protected View mRootView;
    /**
     * 默认Tag，由类名加hashCode生成；
     * 如果需要在一个类中添加多个BaseDialogFragment就需要指定Tag
     */
    private final String mDialogDefaultTag = BaseDialogFragment.class.getSimpleName() + hashCode();
    /**
     * 取消事件监听回调.
     */
    private DismissListener mOnDismissListener;


    /**
     * A public no-argument constructor is needed because the fragment framework recreates
     * fragments through it after process or configuration restore.
     */
    public BaseDialogFragment() {

    }

    /**
     * Forwards every key event that reaches the dialog to the host activity, and the activity's
     * result decides whether the dialog consumes it. With no activity it returns false, so the
     * dialog's own key handling, such as back to cancel, still runs.
     */
    private boolean onDialogKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (getActivity() != null) {
            return getActivity().dispatchKeyEvent(event);
        }
        return false;
    }

    /**
     * Passes touches on the dialog root view into the activity's dispatch and returns the
     * activity's result as the consumed flag. With no activity it returns false and the root view
     * handles the touch as usual.
     */
    private boolean onDialogTouch(View v, MotionEvent event) {
        if (getActivity() != null) {
            return getActivity().dispatchTouchEvent(event);
        }
        return false;
    }

    /**
     * Marker interface with no methods; onViewStateRestored looks for an implementation in the
     * parent fragment, the activity or their fields and hands it to onRebuildDialogListener.
     */
    public interface DialogListener {

    }

    /**
     * 返回dialog layout ID.
     *
     * @return {@link LayoutRes}
     */
    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * 设置参数
     */
    @CallSuper
    protected void handleArguments(@NonNull Bundle arguments) {

    }

    /**
     * initialize views.
     */
    protected abstract void initViews(View rootView);

    /**
     * bind view data or click listener.
     */
    protected void bindView(@Nullable View rootView) {

    }

    /**
     * 使用者返回这个int值， 0表示屏幕宽度减去两侧margin，也可返回MATCH_PARENT / WRAP_CONTENT
     *
     * @return w
     */
    protected int getWidthLayout() {
        return 0;
    }

    /**
     * 使用者返回这个int值， 0表示屏幕高度减去两侧margin，也可返回MATCH_PARENT / WRAP_CONTENT
     *
     * @return h
     */
    protected int getHeightLayout() {
        return 0;
    }

    /**
     * 使用者定义距离屏幕两侧的margin
     *
     * @return margin
     */
    protected int getMargin() {
        // Treated as dp and doubled only when the layout size hook returns 0. For a fixed pixel
        // size, initWidth and initHeight subtract it once as a raw value.
        return 0;
    }

    /**
     * 使用者返回这个int值， 默认居中
     *
     * @return g
     */
    protected int getGravity() {
        return Gravity.CENTER;
    }

    /**
     * dialog theme id.
     *
     * @return style id
     */
    @StyleRes
    public int getThemeId() {
        // The default of 0 leaves the theme choice to the framework when setStyle runs in
        // onCreate.
        return 0;
    }

    /**
     * 是否日志打印生命周期
     *
     * @return log
     */
    protected boolean isLogLifecycle() {
        return false;
    }

    /**
     * 返回值表示外部点击可以取消，默认可以取消
     *
     * @return b
     */
    protected boolean isCanOutCancelable() {
        // Passed to setCancelable in onViewCreated, so false blocks back-key cancel as well as
        // outside taps.
        return true;
    }

    /**
     * dialog是否全屏展示, 包括导航栏
     *
     * @return full
     */
    protected boolean isFullScreen() {
        return false;
    }

    /**
     * DialogFragment 触摸事件下传给Activity
     *
     * @return value
     */
    protected boolean isDispatchTouchEventToActivity() {
        // Also gates the key forwarding installed in onStart, so this one switch controls both
        // touch and key forwarding.
        return false;
    }

    /**
     * 窗口是否不获取焦点且背景透明
     *
     * @return true / false
     */
    public boolean clickInTo() {
        // When true, initParams adds FLAG_NOT_FOCUSABLE so the dialog window does not take input
        // focus.
        return false;
    }

    /**
     * dialog弹窗背部颜色遮罩透明度
     *
     * @return amount
     */
    @FloatRange(from = 0.0, to = 1.0)
    protected float getDimAmount() {
        // Written to the window's dimAmount in initParams; 0 means no dimming behind the dialog
        // and 1 means fully dark.
        return 0.500f;
    }

    /**
     * Styles
     *
     * @return style
     */
    @StyleRes
    protected int getAnimStyle() {
        // Returning 0 lets initParams pick a default animation from the gravity, while any nonzero
        // style is used as given.
        return 0;
    }

    /**
     * fragment恢复后调用，重建listener。<br>
     */
    protected void onRebuildDialogListener(@NonNull DialogListener dialogListener) {

    }

    /**
     * Fragment再次创建， 需要重新建立listener。
     *
     * @return boolean
     */
    protected boolean needRebuildListener() {
        // Consulted only when onViewStateRestored receives a non-null bundle.
        return true;
    }

    /**
     * 日志输出。
     */
    protected String logTag() {
        return TAG;
    }

    /**
     * Logs unconditionally; the lifecycle messages guard their calls with isLogLifecycle
     * themselves.
     */
    protected void logi(String message) {
        Log.i(TAG, message);
    }

    protected void logw(String message) {
        Log.w(TAG, message);
    }

    /*=======================================================
     * DialogFragment life cycle
     *=======================================================*/

    /**
     * Fragment创建的过程调用，从Actvitiy中初始化成员变量。
     *
     * @param context
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cleared again in onDismiss and onDestroy, so subclasses see null once the dialog has
        // been dismissed.
        mContext = context;
    }

    /**
     * 设置Style然后处理bundle。
     *
     * @param savedInstanceState bundle.
     */
    @Override
    @CallSuper
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE is read through the same-package DialogFragment, which inherits it from
        // the androidx class. The style has to be set here, before onCreateDialog builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, getThemeId());
        Bundle arguments = getArguments();
        // Missing arguments only log a warning, so handleArguments is never called with null.
        if (arguments != null) {
            handleArguments(arguments);
        } else {
            logw(getClass().getSimpleName() + " arguments is null!");
        }
        if (isLogLifecycle()) logi(getClass().getSimpleName() + "：onCreate()");
    }

    /**
     * dialog绑定view.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        logi(getClass().getSimpleName() + ":onCreateView");
        // mRootView outlives the view lifecycle, so a later onCreateView returns the same view. It
        // is first detached from its old parent, because a view that still has a parent cannot be
        // added to another.
        if (mRootView == null) {
            // A layout id of 0 leaves mRootView null; the fragment then supplies no content view
            // and onActivityCreated skips bindView.
            if (getLayoutId() != 0) {
                mRootView = inflater.inflate(getLayoutId(), container, false);
            } else {
                logw(getClass().getSimpleName() + " Fragment onCreateView getLayoutResId() < 0");
            }
        } else {
            if (mRootView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mRootView.getParent()).removeView(mRootView);
            }
        }
        if (isLogLifecycle()) logi(getClass().getSimpleName() + "：onCreateView()");
        return mRootView;
    }

    /**
     * view绑定数据。
     *
     * @param savedInstanceState bundle.
     */
    @Override
    @CallSuper
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // bindView runs after onViewCreated, so views prepared in initViews are ready here.
        if (mRootView != null) {
            bindView(mRootView);
        }
        if (isLogLifecycle()) logi(getClass().getSimpleName() + "：onActivityCreated()");
    }

    /**
     * dialog view创建回调。
     *
     * @param view  Dialog Root View.
     * @param state saveInstanceState.
     */
    @SuppressLint("ClickableViewAccessibility")
    @CallSuper
    @Override
    public void onViewCreated(View view, @Nullable Bundle state) {
        super.onViewCreated(view, state);
        // initViews runs before the cancelable and touch settings are applied to the fragment.
        initViews(view);
        setCancelable(isCanOutCancelable());
        /* Dialog传递Activity点击事件 */
        if (isDispatchTouchEventToActivity()) {
            view.setOnTouchListener((v, event) -> onDialogTouch(v, event));
        }
        if (isLogLifecycle()) logi(getClass().getSimpleName() + "：onViewCreated()");
    }

    /**
     * 在这里获取dialog的window进行参数设置以及window中点击事件的拦截。
     *
     * @see #initParams(Window)
     */
    @SuppressLint({"RestrictedApi", "ObsoleteSdkInt"})
    @Override
    @CallSuper
    public void onStart() {
        // getDialog returns null when no dialog was created; in that case none of the window or
        // key settings below apply.
        Dialog dialog = getDialog();
        if (dialog != null) {
            /* dialog window params, 必须在这个生命周期方法回调中设置并生效 */
            Window window = dialog.getWindow();
            if (window != null) {
                initParams(dialog.getWindow());
                if (isFullScreen()) {
                    DisplayUtils.fullscreen(window);
                }
            }
            /* Dialog拦截按键事件所有按键， 传递给Activity */
            if (isDispatchTouchEventToActivity()) {
                // The key listener is installed here rather than in onViewCreated because the
                // dialog object is only certain to exist by onStart.
                dialog.setOnKeyListener((di, keyCode, event) -> onDialogKey(di, keyCode, event));
            }
        }
        if (isLogLifecycle()) logi(getClass().getSimpleName() + "：onStart()");
        // super.onStart shows the dialog, so the window parameters above are already in place when
        // it appears. Any failure there is printed and swallowed instead of propagating out of the
        // lifecycle.
        try {
            super.onStart();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * 设置window的遮罩、位置、动画和宽高。
     *
     * @param window dialog window.
     */
    @CallSuper
    protected void initParams(Window window) {
        WindowManager.LayoutParams windowParam = window.getAttributes();
        windowParam.dimAmount = getDimAmount();
        windowParam.gravity = getGravity();
        // A default animation is chosen only when no style is given. Gravity BOTTOM uses
        // Common_DefaultEnterExitAnimation, and a gravity equal to RIGHT|END uses the end variant.
        // Any other gravity, including combinations such as BOTTOM|CENTER_HORIZONTAL, keeps the
        // theme's animation.
        if (getAnimStyle() == 0) {
            if (getGravity() == Gravity.BOTTOM) {
                windowParam.windowAnimations = R.style.Common_DefaultEnterExitAnimation;
            } else if (getGravity() == (Gravity.RIGHT | Gravity.END)) {
                windowParam.windowAnimations = R.style.Common_DefaultEndEnterExitAnimation;
            }
        } else {
            windowParam.windowAnimations = getAnimStyle();
        }
        /* 背景透明，窗口不获取焦点 */
        if (clickInTo()) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            windowParam.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        // The size is computed after the flags; see initWidth and initHeight for the 0,
        // WRAP_CONTENT and MATCH_PARENT cases.
        windowParam.width = initWidth();
        windowParam.height = initHeight();
        // The transparent background applies whether or not clickInTo is true, so the inflated
        // layout has to draw its own background.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // The edited parameters take effect on the window only through this call.
        window.setAttributes(windowParam);
    }

    /**
     * With getHeightLayout returning 0, the height is the screen height minus the dp margin on
     * both sides: a 2340 px screen with margin 16 at density 3 gives 2340 - 2*48 = 2244.
     * WRAP_CONTENT and MATCH_PARENT are returned unchanged. Any other value has getMargin
     * subtracted once without dp conversion, so 600 with margin 16 gives 584.
     */
    protected int initHeight() {
        int margin = getMargin();
        int layoutHeight = getHeightLayout();
        if (layoutHeight == 0) {
            layoutHeight = ScreenUtils.getScreenHeight();
            margin = 2 * ConvertUtils.dp2px(margin);
        } else if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return layoutHeight;
        } else if (layoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            return layoutHeight;
        }
        return layoutHeight - margin;
    }

    /**
     * Applies the same rules as initHeight to the width: 0 with margin 16 on a 1080 px screen at
     * density 3 gives 1080 - 96 = 984.
     */
    protected int initWidth() {
        int margin = getMargin();
        int layoutWidth = getWidthLayout();
        if (layoutWidth == 0) {
            layoutWidth = ScreenUtils.getScreenWidth();
            margin = 2 * ConvertUtils.dp2px(margin);
        } else if (layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return layoutWidth;
        } else if (layoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
            return layoutWidth;
        }
        return layoutWidth - margin;
    }

    /**
     * 状态恢复时按需重建listener
     *
     * @param savedInstanceState is rebuild
     */
    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A null bundle means first creation, so nothing is rebuilt; only a restored fragment goes
        // looking for a DialogListener.
        if (savedInstanceState == null) {
            logw(getClass().getSimpleName() + " rebuildListener onCreate savedInstanceState is null");
        } else {
            logw(getClass().getSimpleName() + " rebuildListener onCreate savedInstanceState is not null!!!");
            if (needRebuildListener()) {
                DialogListener dialogListener = getDialogListener(DialogListener.class);
                if (dialogListener != null) {
                    onRebuildDialogListener(dialogListener);
                }
            }
        }
    }

    /**
     * 获取dialog的activity 或 fragment里的DialogListener
     *
     * @return 有可能为null
     */
    @Nullable
    private DialogListener getDialogListener(Class<DialogListener> clz) {
        // A parent fragment takes priority. If it implements DialogListener it is returned;
        // otherwise only its fields are searched, and the activity is not consulted. Without a
        // parent fragment, the activity is checked the same way.
        Fragment parentFragment = getParentFragment();
        if (parentFragment != null) {
            if (clz.isAssignableFrom(parentFragment.getClass())) {
                return (DialogListener) parentFragment;
            } else {
                return getDialogListener(parentFragment);
            }
        }
        FragmentActivity activity = getActivity();
        Class<? extends FragmentActivity> aClass = activity.getClass();
        if (activity != null) {
            if (clz.isAssignableFrom(aClass)) {
                return (DialogListener) activity;
            } else {
                return getDialogListener(activity);
            }
        }
        return null;
    }

    @Override
    @CallSuper
    public void onDismiss(DialogInterface dialog) {
        // The context is dropped on every dismissal, so dismiss callbacks in subclasses should not
        // rely on mContext.
        mContext = null;
        // The external listener runs before the superclass handles the dismissal.
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
        if (isLogLifecycle()) logi(getClass().getSimpleName() + "：onDismiss()");
        super.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isLogLifecycle()) logi(getClass().getSimpleName() + "：onDestroyView()");
    }

    @Override
    @CallSuper
    public void onDestroy() {
        // Neither the context nor the dismiss listener is saved, so a recreated fragment has no
        // listener until setOnDismissListener is called again.
        mContext = null;
        mOnDismissListener = null;
        if (isLogLifecycle()) logi(getClass().getSimpleName() + "：onDestroy()");
        super.onDestroy();
    }

    /**
     * @param listener m
     * @return this
     */
    public BaseDialogFragment setOnDismissListener(DismissListener listener) {
        // Returns this so the call can be chained with a show call.
        mOnDismissListener = listener;
        return this;
    }

    /*=======================================================
     * DialogFragment helper & listener
     *=======================================================*/

    /**
     * dismiss dialog，允许丢失状态。
     */
    @CallSuper
    @Override
    public void dismiss() {
        // Without a FragmentManager, meaning the fragment is not added, nothing is dismissed.
        // Otherwise state loss is allowed, so dismissing after onSaveInstanceState does not throw.
        if (getFragmentManager() != null) {
            super.dismissAllowingStateLoss();
        }
        if (isLogLifecycle()) logi(getClass().getSimpleName() + "：dismiss()");
    }

    /**
     * 显示dialog。如果已经添加到了Activity的FragmentManager中，多次调用不会添加多次。
     */
    @CallSuper
    public void showOnce(FragmentActivity activity, String tag) {
        // Finishing activities are skipped. The lookup result is cast to BaseDialogFragment, so
        // the tag must be unused or belong to one.
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            BaseDialogFragment fragment = (BaseDialogFragment) fm.findFragmentByTag(tag);
            // Only a fragment that is added, attached and visible blocks the call; in every other
            // case this instance is shown under the tag.
            if (fragment != null && fragment.isAdded() && !fragment.isDetached() && fragment.isVisible()) {
                logi("BaseDialogFragment show, fragment not null, just return!");
                return;
            }
            show(fm, tag);
        }
    }

    /**
     * show super method.
     */
    @CallSuper
    @Override
    public void show(FragmentManager manager, String tag) {
        /* showNow 抛出 IllegalStateException 时，改为允许丢失状态地提交 */
        try {
            // showNow commits synchronously, so isAdded and findFragmentByTag reflect the dialog
            // as soon as it returns.
            super.showNow(manager, tag);
        } catch (IllegalStateException exception) {
            FragmentTransaction ft = manager.beginTransaction();
            // If the fragment is already added, it is made visible instead of being added a second
            // time.
            if (isAdded()) {
                ft.show(this);
            } else {
                // The fallback adds under the same tag, so a later findFragmentByTag for this tag
                // finds it.
                ft.add(this, tag);
            }
            // Failures of the fallback commit are swallowed, so this method does not throw from
            // either path.
            try {
                ft.commitNowAllowingStateLoss();
            } catch (Throwable throwable) {
                // ignored
            }
        }
    }

    /**
     * 使用默认tag显示dialog
     *
     * @param activity fa
     */
    public void show(@Nullable FragmentActivity activity) {
        // The default tag is built from the base class's simple name plus this instance's
        // hashCode, for example "BaseDialogFragment12345" for every subclass. An earlier showing
        // of this same instance is therefore found and dismissed before it is shown again.
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            BaseDialogFragment fragment = (BaseDialogFragment) fm.findFragmentByTag(mDialogDefaultTag);
            if (fragment != null) {
                logi("BaseDialogFragment show, fragment not null, dismiss!");
                fragment.dismiss();
            }
            show(fm, mDialogDefaultTag);
        }
    }

    /**
     * 如果已经存在dialogFragment，会先进行dismiss, 然后掉用show
     */
    @CallSuper
    public void show(FragmentActivity activity, String tag) {
        if (activity != null && !activity.isFinishing()) {
            FragmentManager fm = activity.getSupportFragmentManager();
            BaseDialogFragment fragment = (BaseDialogFragment) fm.findFragmentByTag(tag);
            // Unlike showOnce, any fragment already under this tag is dismissed first, whatever
            // its state.
            if (fragment != null) {
                logi("BaseDialogFragment show, fragment not null, dismiss!");
                fragment.dismiss();
            }
            show(fm, tag);
        }
    }

    /**
     * 通过反射在父对象的字段中查找DialogListener。
     *
     * @param parent 父对象。
     * @return 父对象中的dialogListener or null.
     */
    @Nullable
    private DialogListener getDialogListener(Object parent) {
        try {
            // getDeclaredFields covers only the fields declared by the runtime class itself, not
            // inherited ones. The first field whose value implements DialogListener wins, and null
            // values fail the instanceof check.
            Field fields[] = parent.getClass().getDeclaredFields();
            for (Field field : fields) {
                boolean canAccess = field.isAccessible();
                if (!canAccess) {
                    // Private fields are opened for reading so that listeners held in non-public
                    // fields are found too.
                    field.setAccessible(true);
                }
                Object obj = field.get(parent);
                if (obj instanceof DialogListener) {
                    // Restores the matching field's previous accessibility before returning its
                    // value.
                    field.setAccessible(canAccess);
                    return (DialogListener) obj;
                }
            }
        } catch (IllegalAccessException e) {
            // An access failure is printed and the method falls through to return null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Set through setOnDismissListener and invoked from onDismiss with the dialog being dismissed.
     */
    public interface DismissListener {
        void onDismiss(DialogInterface dialog);
    }
}
