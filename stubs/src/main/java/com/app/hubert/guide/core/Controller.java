// Stand-in for NewbieGuide's controller (com.app.hubert.guide.core.Controller): shows a guide's pages
// one after another over the anchor, unless the label was already shown as often as allowed (and
// the guide is not set to always show); remove() takes the guide away.
package com.app.hubert.guide.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.app.hubert.guide.listener.OnGuideChangedListener;
import com.app.hubert.guide.model.GuidePage;

import java.util.List;

public class Controller {
    private static final String PREFS = "NewbieGuide";

    private final Activity mActivity;
    private final String mLabel;
    private final boolean mAlwaysShow;
    private final int mShowCounts;
    private final View mAnchor;
    private final List<GuidePage> mGuidePages;
    private final OnGuideChangedListener mListener;
    private final SharedPreferences mPrefs;

    private GuideLayout mCurrentLayout;
    private int mCurrentIndex = -1;
    private boolean mShowing;

    Controller(Builder builder) {
        mActivity = builder.activity;
        mLabel = builder.label;
        mAlwaysShow = builder.alwaysShow;
        mShowCounts = builder.showCounts;
        mAnchor = builder.anchor;
        mGuidePages = builder.guidePages;
        mListener = builder.onGuideChangedListener;
        mPrefs = mActivity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void show() {
        if (mShowing || mGuidePages.isEmpty()) {
            return;
        }
        int shown = mPrefs.getInt(mLabel, 0);
        if (!mAlwaysShow && shown >= mShowCounts) {
            return;
        }
        final ViewGroup parent = getParent();
        if (parent == null) {
            return;
        }
        mShowing = true;
        // Posted, as the library does, so the highlighted views have been laid out first.
        parent.post(() -> {
            if (!mShowing) {
                return;
            }
            mPrefs.edit().putInt(mLabel, shown + 1).apply();
            showPage(0);
            if (mListener != null) {
                mListener.onShowed(this);
            }
        });
    }

    private ViewGroup getParent() {
        View anchor = mAnchor != null ? mAnchor : mActivity.getWindow().getDecorView();
        return anchor instanceof ViewGroup ? (ViewGroup) anchor : null;
    }

    public void showPage(int index) {
        ViewGroup parent = getParent();
        if (index < 0 || index >= mGuidePages.size() || parent == null) {
            return;
        }
        removeCurrentLayout();
        mCurrentIndex = index;
        mCurrentLayout = new GuideLayout(mActivity, mGuidePages.get(index), this);
        parent.addView(mCurrentLayout, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Moves on from the page on show: to the next page, or away when it was the last.
     */
    void onPageDismissed() {
        if (mCurrentIndex + 1 < mGuidePages.size()) {
            showPage(mCurrentIndex + 1);
        } else {
            remove();
        }
    }

    public void resetLabel() {
        mPrefs.edit().putInt(mLabel, 0).apply();
    }

    public void remove() {
        if (!mShowing) {
            return;
        }
        mShowing = false;
        removeCurrentLayout();
        if (mListener != null) {
            mListener.onRemoved(this);
        }
    }

    private void removeCurrentLayout() {
        if (mCurrentLayout != null && mCurrentLayout.getParent() instanceof ViewGroup) {
            ((ViewGroup) mCurrentLayout.getParent()).removeView(mCurrentLayout);
        }
        mCurrentLayout = null;
    }
}
