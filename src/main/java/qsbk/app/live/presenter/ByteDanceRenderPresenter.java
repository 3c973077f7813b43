/*
 * Drives camera beautification through a RenderManager from the effects SDK, and manages the four
 * selection panels (effect, sticker, animoji, AR scan) inside the board container. init must
 * succeed before processTexture renders anything; until then, and after deInit, processTexture
 * returns false. Panel callbacks never touch the renderer directly: they queue EffectParam items
 * through setEffect, and fireEffects later drains that queue in order into RenderManager calls.
 * onFragmentWorking keeps the panels' selections from combining wrongly, and the isSticker and
 * isBeauty LiveData values mirror the current selections for observers.
 */
package qsbk.app.live.presenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.RenderManager;

import java.io.File;
import java.util.LinkedList;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.live.R;
import qsbk.app.live.beauty.EffectParam;
import qsbk.app.live.beauty.ResourcePaths;
import qsbk.app.live.byteDance.fragment.EffectFragment;
import qsbk.app.live.byteDance.fragment.StickerFragment;
import qsbk.app.live.byteDance.fragment.TabStickerFragment;
import qsbk.app.live.byteDance.model.ComposerNode;
import qsbk.app.live.ui.LivePushActivity;
import qsbk.app.live.ui.ovo.OvoAnchorActivity;

public class ByteDanceRenderPresenter extends LivePresenter {
    private static final String TAG = "ByteDanceRenderPresenter";
    /**
     * Each tag is both the FragmentManager tag used in showFeature and the switch key in
     * generateFragment.
     */
    public static final String TAG_ARSCAN = "arscan";
    public static final String TAG_ANIMOJI = "animoji";
    public static final String TAG_STICKER = "sticker";
    public static final String TAG_EFFECT = "effect";

    /**
     * Each panel is created lazily and cached by generateFragment, so a panel is built at most
     * once per presenter.
     */
    protected EffectFragment mEffectFragment;
    private StickerFragment mStickerFragment;
    private StickerFragment mAnimojiFragment;
    private StickerFragment mARScanFragment;

    /**
     * Saved selection paths; null or empty means nothing is selected, and onFragmentWorking
     * compares these against null to decide which panels to close.
     */
    private String mSavedStickerPath;
    private String mSavedAnimojiPath;
    private String mSavedArscanPath;

    /**
     * Stays null until init succeeds and again after deInit; every renderer call in this class
     * checks it for null first.
     */
    private RenderManager mRenderManager;
    private Runnable mOnInitErrorCallback;
    /**
     * Pending effect changes in FIFO order; created on the first setEffect call and only drained
     * by fireEffects.
     */
    private LinkedList<EffectParam> mEffectNodes;
    /**
     * Volatile because the effect panel's setEffectOn callback writes it while processTexture
     * reads it, possibly on another thread.
     */
    private volatile boolean mEffectOn = true;

    /**
     * Mirrors whether a sticker path is selected; set in setStickerSelected.
     */
    public MutableLiveData<Boolean> isSticker = new MutableLiveData<>();
    public MutableLiveData<Boolean> isBeauty = new MutableLiveData<>();


    /**
     * Looked up in the constructor and again in showFeature if still null.
     */
    private FrameLayout mFeatureContainer;

    /**
     * Held while setEffect appends to and fireEffects drains mEffectNodes.
     */
    private final Object mEffectLock = new Object();

    /**
     * Lets a panel ask whether a sticker type may be used before applying it.
     */
    public interface CheckAvailableCallback {
        boolean checkAvailable(int stickerType);
    }

    /**
     * Default check that allows every sticker type; the effect, sticker and AR scan panels receive
     * it, the animoji panel does not.
     */
    private CheckAvailableCallback mCheckAvailableCallback = new CheckAvailableCallback() {
        @Override
        public boolean checkAvailable(int stickerType) {
            return true;
        }
    };

    /**
     * Passed to the effect panel as the "effect_type" argument; this presenter only uses CAMERA.
     */
    public enum EffectType {
        CAMERA,
        VIDEO
    }

    public ByteDanceRenderPresenter(FragmentActivity activity) {
        super(activity);
        mFeatureContainer = findViewById(R.id.board_container);
    }

    /**
     * Only changes the bottom margin value inside the existing layout params; nothing happens if
     * the container was not found.
     */
    public void onNavigationBarStatusChanged(int bottomMarginPx) {
        if (mFeatureContainer != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) mFeatureContainer.getLayoutParams();
            params.bottomMargin = bottomMarginPx;
        }
    }

    /**
     * 关闭显示的面板
     *
     * @return 是否打开了显示的面板
     */
    public boolean closeFeature() {
        // Only one panel is reported as showing: the first non-hidden one in the order effect,
        // sticker, animoji, AR scan.
        final Fragment fragment = getShowingFeatureFragment();
        if (fragment != null) {
            getActivity().getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
        // The container is hidden even when no panel was showing, so calling this twice is
        // harmless.
        mFeatureContainer.setVisibility(View.GONE);

        DisplayUtils.setTransparentNavigationBar(getActivity());

        // For example, it returns true when the sticker panel was open and false when every panel
        // was already hidden.
        return fragment != null;
    }

    /**
     * Maps a camera angle in degrees to the SDK rotation enum; only 90, 180 and 270 are
     * recognised, so 45 or -90 fall back to CLOCKWISE_ROTATE_0.
     */
    public BytedEffectConstants.Rotation getRotation(int degrees) {
        BytedEffectConstants.Rotation value = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0;
        switch (degrees) {
            case 90:
                value = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_90;
                break;
            case 180:
                value = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_180;
                break;
            case 270:
                value = BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_270;
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Releases the renderer and clears the reference, so isInited becomes false and a later init
     * can build a new one.
     */
    public void deInit() {
        RemixLogger.d(TAG, "deInit");
        if (mRenderManager != null) {
            mRenderManager.release();
            mRenderManager = null;
        }
    }

    /**
     * Releases the renderer whenever the presenter is detached from its activity.
     */
    @Override
    public void detachActivity() {
        super.detachActivity();
        deInit();
    }


    /**
     * The stored callback is only run by notifyInitError.
     */
    public void setOnInitErrorListener(Runnable callback) {
        mOnInitErrorCallback = callback;
    }

    /**
     * Checks panels in a fixed order and returns the first visible one, or null when all are
     * hidden or not yet created.
     */
    public Fragment getShowingFeatureFragment() {
        if (mEffectFragment != null && !mEffectFragment.isHidden()) {
            return mEffectFragment;
        } else if (mStickerFragment != null && !mStickerFragment.isHidden()) {
            return mStickerFragment;
        } else if (mAnimojiFragment != null && !mAnimojiFragment.isHidden()) {
            return mAnimojiFragment;
        } else if (mARScanFragment != null && !mARScanFragment.isHidden()) {
            return mARScanFragment;
        }
        return null;
    }

    /**
     * Safe to call repeatedly: once a renderer reports itself initialised, further calls only log
     * and return.
     */
    public void init() {
        if (isInited()) {
            RemixLogger.d(TAG, "init ignored when has already inited");
            return;
        }

        RemixLogger.d(TAG, "init");

        final FragmentActivity activity = getActivity();
        // Starts at -1 so that an exception thrown while constructing or initialising the renderer
        // still counts as a failure below.
        int result = -1;
        String licensePath = ResourcePaths.getLicensePath(activity);
        // Without a license file no renderer is created and the panels are not prepared; only the
        // two broadcasting activities show the explanatory dialog.
        if (!FileUtils.isFileExist(licensePath)) {
            if (activity instanceof OvoAnchorActivity || activity instanceof LivePushActivity) {
                String launchBeautyTips = AppSettings.INSTANCE.getLaunchBeautyTips();
                // Uses the server-provided tip when present, otherwise a built-in message.
                if (TextUtils.isEmpty(launchBeautyTips)) {
                    launchBeautyTips = "请联系客服微信 example_support 进行开通";
                }
                DialogBuilder.ActionDialogBuilder builder = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog);
                builder.title("美颜高级功能暂时无法使用").message(launchBeautyTips).positiveAction(activity.getString(R.string.i_got_it));

                AppHelper.showDialogFragment(activity, builder, "byte_dance_license_invalid");
            }
            return;
        }

        try {
            mRenderManager = new RenderManager();
            result = mRenderManager.init(activity, ResourcePaths.getModelDir(), licensePath);
        } catch (Throwable e) {
            RemixLogger.e(TAG, "byte dance render init error", e);
        }

        // Any non-zero result from RenderManager.init, or the -1 left by an exception, drops the
        // renderer so the rest of the class treats it as uninitialised.
        if (result != 0) {
            mRenderManager = null;
            RemixLogger.e(TAG, "byteDance init failed");
            return;
        }

        // Pipeline and intensity failures are only logged; the renderer is still kept.
        if (mRenderManager != null) {
            if (!mRenderManager.setPipeline(true)) {
                RemixLogger.e(TAG, "byteDance setPipeline failed");
            }

            if (!mRenderManager.updateIntensity(12, 0.0f)) {
                RemixLogger.e(TAG, "byteDance updateIntensity failed");
            }
        }

        // Panel state and views are touched on the UI thread, since init may be called from
        // another thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creates or reuses the effect panel without adding it to the FragmentManager; it
                // is only attached later by showFeature.
                final EffectFragment fragment = (EffectFragment) generateFragment(TAG_EFFECT);
                if (fragment != null) {
                    // Restores the earlier beauty settings if the panel has them, otherwise
                    // applies its defaults, which also triggers onDefaultClick.
                    if (fragment.hasCachedState()) {
                        fragment.recoverState();
                    } else {
                        fragment.onDefaultClick();
                    }
                }

                // The beauty button and isBeauty reflect whether the effect panel ended up with
                // any effect applied.
                boolean hasFilter = fragment != null && fragment.hasEffect();
                isBeauty.setValue(hasFilter);
                View view = findViewById(R.id.ll_start_beauty);
                if (view != null) {
                    view.setSelected(hasFilter);
                }

                // Restores the last persisted sticker and queues it to the renderer through
                // setStickerSelected.
                mSavedStickerPath = AppSettings.INSTANCE.getLiveSticker();
                setStickerSelected();
            }
        });
    }


    /**
     * Shows the panel for the given tag in the board container and hides whichever panel was
     * visible before.
     */
    public void showFeature(String tag) {
        if (mFeatureContainer == null) {
            mFeatureContainer = findViewById(R.id.board_container);
        }
        mFeatureContainer.setVisibility(View.VISIBLE);
        DisplayUtils.setNonTransparentNavigationBar(getActivity());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment showingFragment = getShowingFeatureFragment();
        if (showingFragment != null) {
            transaction.hide(showingFragment);
        }

        // A panel added earlier is found by its tag and shown again, otherwise it is built and
        // added; an unknown tag adds nothing.
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = generateFragment(tag);
            if (fragment != null) {
                transaction.add(R.id.board_container, fragment, tag).show(fragment);
            }
        } else {
            transaction.show(fragment);
        }
        // Committed immediately so the sticker panel exists before the delayed selection below
        // runs.
        transaction.commitNowAllowingStateLoss();

        //如果是贴纸，setSelectItem
        if (TextUtils.equals(tag, TAG_STICKER)) {
            // The one second delay gives the sticker panel time to load its items before the saved
            // path is marked as selected.
            if (!TextUtils.isEmpty(mSavedStickerPath)) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mStickerFragment != null) {
                            mStickerFragment.setSelectItem(mSavedStickerPath);
                        }
                    }
                }, 1000L);
            }
        }
    }

    /**
     * Builds the effect panel with the "body" flag set and the CAMERA effect type as arguments.
     */
    private EffectFragment generateEffectFragment() {
        final EffectFragment fragment = new EffectFragment();
        Bundle arguments = new Bundle();
        arguments.putBoolean("body", true);
        arguments.putSerializable("effect_type", EffectType.CAMERA);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns the cached panel for a tag, or builds it and wires its callbacks; returns null for
     * any tag other than the four constants.
     */
    private Fragment generateFragment(String tag) {
        Fragment fragment;
        switch (tag) {
            case TAG_EFFECT:
                if (mEffectFragment != null) {
                    fragment = mEffectFragment;
                } else {
                    fragment = mEffectFragment = generateEffectFragment();
                    ((EffectFragment) fragment).setCheckAvailableCallback(mCheckAvailableCallback).setCallback(new EffectFragment.EffectCallback() {

                        @Override
                        public void onFilterSelected(File path) {
                            RemixLogger.w(TAG, "generateFragment onFilterSelected path " + path);
                            // Queues code 1, which fireEffects sends to setFilter; a null file
                            // becomes an empty path.
                            setEffect(new EffectParam(1, path != null ? path.getAbsolutePath() : ""));
                        }

                        @Override
                        public void onFilterValueChanged(float strength) {
                            RemixLogger.d(TAG, "generateFragment onFilterValueChanged EFFECT_SET_FILTER_IDENSITY " + strength);
                            // Queues code 2, which fireEffects sends to updateIntensity with the
                            // strength.
                            setEffect(new EffectParam(2, strength));
                        }

                        @Override
                        public void updateComposeNodeIntensity(ComposerNode node) {
                            RemixLogger.d(TAG, "generateFragment updateComposeNodeIntensity " + node.getNode());
                            // The node name is joined onto the composer base path; a node "x"
                            // becomes getComposePath() + "x".
                            String name = ResourcePaths.getComposePath() + node.getNode();
                            RemixLogger.d(TAG, "generateFragment EFFECT_SET_BEAUTY_PARAM " + name + " " + node.getKey() + " " + node.getValue());
                            setEffect(new EffectParam(3, name, node.getKey(), node.getValue()));
                        }

                        @Override
                        public void updateComposeNodes(String[] nodes) {
                            for (String node : nodes) {
                                RemixLogger.d(TAG, "generateFragment updateComposeNodes " + node);
                            }
                            String basePath = ResourcePaths.getComposePath();
                            // Each node becomes a full path in the same order; for nodes {"a","b"}
                            // the paths are base+"a" and base+"b".
                            String[] paths = new String[nodes.length];
                            RemixLogger.d(TAG, "generateFragment EFFECT_SET_NODES ");
                            for (int i = 0; i < nodes.length; i++) {
                                paths[i] = basePath + nodes[i];
                                RemixLogger.d(TAG, "generateFragment EFFECT_SET_NODES path:" + paths[i]);
                            }
                            // Queues code 5, which fireEffects sends to setComposerNodes as one
                            // list.
                            setEffect(new EffectParam(5, paths));
                        }

                        @Override
                        public void setEffectOn(boolean isOn) {
                            RemixLogger.d(TAG, "generateFragment setEffectOn " + isOn);
                            // Turning effects off makes processTexture return false; postValue is
                            // used because this callback may arrive off the main thread.
                            mEffectOn = isOn;
                            isBeauty.postValue(isOn);
                        }

                        @Override
                        public void onDefaultClick() {
                            // A default effect selection counts as effect work, clearing sticker,
                            // animoji and AR scan selections.
                            onFragmentWorking(fragment);
                        }

                    });
                }
                break;

            case TAG_STICKER:
                if (mStickerFragment != null) {
                    fragment = mStickerFragment;
                } else {
                    // The sticker panel is a TabStickerFragment whose selections go through
                    // applyStickerFile.
                    fragment = mStickerFragment = new TabStickerFragment().setCheckAvailableCallback(mCheckAvailableCallback).setType(256);
                    mStickerFragment.setCallback((StickerFragment.StickerCallback) selectFile -> applyStickerFile(selectFile));
                }
                break;

            case TAG_ARSCAN:
                if (mARScanFragment != null) {
                    fragment = mARScanFragment;
                } else {
                    fragment = mARScanFragment = new StickerFragment().setCheckAvailableCallback(mCheckAvailableCallback).setType(768);
                    mARScanFragment.setCallback(new StickerFragment.StickerCallback() {
                        @Override
                        public void onStickerSelected(File selectFile) {
                            // Records the chosen AR scan path, and only a real selection closes
                            // the sticker panel.
                            mSavedArscanPath = (selectFile == null) ? null : selectFile.getAbsolutePath();
                            if (selectFile != null) {
                                onFragmentWorking(mARScanFragment);
                            }
                        }
                    });
                }
                break;

            case TAG_ANIMOJI:
                if (mAnimojiFragment != null) {
                    fragment = mAnimojiFragment;
                } else {
                    // The animoji panel is given no availability check.
                    fragment = mAnimojiFragment = new StickerFragment().setType(512);
                    mAnimojiFragment.setCallback(new StickerFragment.StickerCallback() {
                        @Override
                        public void onStickerSelected(File selectFile) {
                            mSavedAnimojiPath = (selectFile == null) ? null : selectFile.getAbsolutePath();
                            if (selectFile != null) {
                                onFragmentWorking(mAnimojiFragment);
                            }

                            // Clearing animoji restores the sticker, AR scan and effect selections
                            // that were closed when an animoji was chosen.
                            if (selectFile == null) {
                                if (!TextUtils.isEmpty(mSavedStickerPath) && mStickerFragment != null) {
                                    mStickerFragment.recoverState(mSavedStickerPath);
                                }
                                if (!TextUtils.isEmpty(mSavedArscanPath)) {
                                    mARScanFragment.recoverState(mSavedArscanPath);
                                }
                                if (mEffectFragment != null) {
                                    mEffectFragment.recoverState();
                                }
                            }
                        }
                    });}
                break;

            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Applies the exclusion rules between panels after a selection in the given panel.
     */
    private void onFragmentWorking(Fragment fragment) {
        // Sticker, animoji and AR scan selections are only cleared when one is saved, and the
        // sticker button is refreshed even if the sticker panel was never created.
        if (fragment == mEffectFragment) {
            // effect选择后，close sticker面板
            if (mStickerFragment != null) {
                if (mSavedStickerPath != null) {
                    mStickerFragment.onClose();
                    mSavedStickerPath = null;
                    setStickerSelected();
                }
            } else {
                if (mSavedStickerPath != null) {
                    mSavedStickerPath = null;
                    setStickerSelected();
                }
            }

            if (mAnimojiFragment != null && mSavedAnimojiPath != null) {
                mAnimojiFragment.onClose();
                mSavedAnimojiPath = null;
            }

            if (mARScanFragment != null && mSavedArscanPath != null) {
                mARScanFragment.onClose();
                mSavedArscanPath = null;
            }
        } else if (fragment == mStickerFragment) {
            // sticker选择后，close arscan面板
            if (mARScanFragment != null) {
                mARScanFragment.onClose();
            }
        } else if (fragment == mAnimojiFragment) {
            // animoji选择后，close effect,sticker,arscan的面板
            if (mEffectFragment != null) {
                mEffectFragment.onClose();
            }

            if (mStickerFragment != null) {
                mStickerFragment.onClose();
            }

            if (mARScanFragment != null) {
                mARScanFragment.onClose();
            }
        } else if (fragment == mARScanFragment) {
            // arscan选择之后，close sticker面板
            if (mStickerFragment != null) {
                mStickerFragment.onClose();
            }
        }
    }

    /**
     * Persists the chosen sticker path, with an empty string for no selection, then updates the
     * button and queues the sticker.
     */
    private void applyStickerFile(File selectFile) {
        mSavedStickerPath = (selectFile == null) ? "" : selectFile.getAbsolutePath();
        AppSettings.INSTANCE.setLiveSticker(mSavedStickerPath);

        // During a PK punishment with a failed result, the path is still saved but a toast is
        // shown and nothing is queued to the renderer.
        if (mActivity != null && mActivity.mPkPresenter != null && mActivity.mPkPresenter.pkInPunish()) {
            if (!mActivity.mPkPresenter.getPkPunishResult()) {
                ToastUtils.Short(R.string.live_pk_punish_pic_disable);
                return;
            }
        }

        // Only a real selection closes the AR scan panel; clearing the sticker just refreshes the
        // button.
        if (selectFile != null) {
            onFragmentWorking(mStickerFragment);
        }
        setStickerSelected();
    }

    /**
     * Does nothing while there is no parent activity or no sticker button, so no sticker item is
     * queued in those cases.
     */
    private void setStickerSelected() {
        if (mParentActivity == null) {
            return;
        }

        View ivSticker = findViewById(R.id.ll_start_sticker);
        if (ivSticker != null) {
            // A null or empty path marks the button and isSticker as unselected.
            boolean isSelected = !TextUtils.isEmpty(mSavedStickerPath);
            ivSticker.setSelected(isSelected);
            isSticker.setValue(isSelected);
            // Queues code 6 with the saved path, which fireEffects sends to setSticker.
            setEffect(new EffectParam(6, mSavedStickerPath));
        }
    }

    /**
     * True only when the container is visible and at least one panel in it is not hidden.
     */
    public boolean isShowing() {
        return mFeatureContainer != null && mFeatureContainer.getVisibility() == View.VISIBLE
                && getShowingFeatureFragment() != null;
    }

    /**
     * Runs the registered callback through postDelayed; nothing happens if none was set.
     */
    public void notifyInitError() {
        if (mOnInitErrorCallback != null) {
            postDelayed(mOnInitErrorCallback);
        }
    }

    /**
     * Returns false without drawing when the renderer is missing or effects are switched off,
     * otherwise the SDK result.
     */
    public boolean processTexture(int srcTex, int width, int height, int dstTex, int degrees, long timeStamp) {
        if (mRenderManager == null || !mEffectOn) {
            return false;
        }
        return mRenderManager.processTexture(srcTex, width, height, dstTex, getRotation(degrees), timeStamp);
    }

    /**
     * Only queues the change; nothing reaches the renderer until fireEffects runs, and items
     * queued before init stay queued.
     */
    public void setEffect(EffectParam nodeParam) {
        synchronized (mEffectLock) {
            if (mEffectNodes == null) {
                mEffectNodes = new LinkedList<>();
            }

            mEffectNodes.add(nodeParam);
        }
    }

    /**
     * 应用贴纸效果
     */
    public void recoverSticker() {
        // Queues the saved sticker path again, but only while a renderer exists.
        if (mRenderManager != null) {
            setEffect(new EffectParam(6, mSavedStickerPath));
        }
    }

    /**
     * Queues code 6 with an empty path, the same item recoverSticker queues with the saved path,
     * only while a renderer exists.
     */
    public void resetSticker() {
        if (mRenderManager != null) {
            setEffect(new EffectParam(6, ""));
        }
    }

    /**
     * Requires both a renderer object and the SDK reporting itself initialised.
     */
    public boolean isInited() {
        return mRenderManager != null && mRenderManager.isInited();
    }

    /**
     * Empties the whole queue under the lock, applying items in the order they were added, so the
     * last queued value for a setting is the one left in force.
     */
    public void fireEffects() {
        synchronized (mEffectLock) {
            if (mEffectNodes != null) {
                EffectParam nodeParam;
                RemixLogger.e(TAG, "byteDance fireEffects " + mEffectNodes.size());
                while (!mEffectNodes.isEmpty()) {
                    // Each item is removed even when no renderer exists, so items drained before
                    // init are dropped.
                    nodeParam = mEffectNodes.poll();
                    if (nodeParam == null) {
                        break;
                    }

                    // Codes map to SDK calls: 1 setFilter, 5 setComposerNodes, 2 and 7
                    // updateIntensity, 3 and 4 updateComposerNodes, 6 setSticker; any other code
                    // is discarded.
                    switch (nodeParam.getEffectType()) {
                        case 1:
                            if (mRenderManager != null) {
                                if (!mRenderManager.setFilter(nodeParam.getResourcePath())) {
                                    RemixLogger.e(TAG, "byteDance setFilter " + nodeParam.getResourcePath() + " failed");
                                } else {
                                    RemixLogger.e(TAG, "byteDance setFilter " + nodeParam.getResourcePath() + " success");
                                }
                            }
                            break;
                        case 5:
                            if (mRenderManager != null) {
                                int res = mRenderManager.setComposerNodes(nodeParam.getComposerNodes());
                                RemixLogger.e(TAG, "byteDance setComposerNodes " + nodeParam.getResourcePath() + " result " + res);
                            }
                            break;
                        // Both codes use the same intensity slot 12 that init first sets to 0.0.
                        case 2:
                        case 7:
                            if (mRenderManager != null) {
                                float value = nodeParam.getEffectValue();
                                boolean res = mRenderManager.updateIntensity(12, value);
                                RemixLogger.e(TAG, "byteDance updateIntensity " + nodeParam.getResourcePath() + " result " + res);
                            }
                            break;
                        // Updates one composer node's key with the item's value.
                        case 3:
                        case 4:
                            if (mRenderManager != null) {
                                int res = mRenderManager.updateComposerNodes(nodeParam.getResourcePath(), nodeParam.getKey(), nodeParam.getEffectValue());
                                RemixLogger.e(TAG, "byteDance updateComposerNodes " + nodeParam.getResourcePath() + " result " + res);
                            }
                            break;
                        // The item's resource path is passed as the sticker; the result is only
                        // logged.
                        case 6:
                            if (mRenderManager != null) {
                                boolean res = mRenderManager.setSticker(nodeParam.getResourcePath());
                                RemixLogger.e(TAG, "byteDance setFilter " + nodeParam.getResourcePath() + " result " + res);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
