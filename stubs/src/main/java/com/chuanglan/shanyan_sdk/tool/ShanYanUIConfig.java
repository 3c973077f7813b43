// Stand-in for the shanyan one-click login SDK's auth page look
// (com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig) and its Builder. Plain: no auth page is ever
// shown, so the builder takes the settings and keeps none of them.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

/**
 * Instances come only from build, through the private constructor, and each one is empty, so the
 * configs passed to OneKeyLoginManager.setAuthThemeConfig carry nothing.
 */
public class ShanYanUIConfig {

    private ShanYanUIConfig() {
    }

    public static class Builder {

        public Builder setAuthBGImgPath(Drawable d) {
            return this;
        }

        public Builder setStatusBarColor(int color) {
            return this;
        }

        public Builder setLightColor(boolean light) {
            return this;
        }

        public Builder setAuthNavTransparent(boolean transparent) {
            return this;
        }

        public Builder setLogoHidden(boolean hidden) {
            return this;
        }

        public Builder setShanYanSloganHidden(boolean hidden) {
            return this;
        }

        public Builder setNavReturnBtnHeight(int dp) {
            return this;
        }

        public Builder setNavReturnBtnWidth(int dp) {
            return this;
        }

        public Builder setNavReturnBtnOffsetX(int dp) {
            return this;
        }

        public Builder setNavReturnImgPath(Drawable d) {
            return this;
        }

        public Builder setNavText(String text) {
            return this;
        }

        public Builder setNumberBold(boolean bold) {
            return this;
        }

        public Builder setNumberColor(int color) {
            return this;
        }

        public Builder setNumberSize(int sp) {
            return this;
        }

        public Builder setNumFieldHeight(int dp) {
            return this;
        }

        public Builder setNumFieldOffsetX(int dp) {
            return this;
        }

        public Builder setNumFieldOffsetBottomY(int dp) {
            return this;
        }

        /**
         * The view is placed nowhere and the listener is never called, unlike the SDK, which adds
         * the view to its auth page and calls the listener on a click.
         */
        public Builder addCustomView(View view, boolean finishOnClick, boolean inTitleBar, ShanYanCustomInterface listener) {
            return this;
        }

        public Builder setLogBtnImgPath(Drawable d) {
            return this;
        }

        public Builder setLogBtnWidth(int dp) {
            return this;
        }

        public Builder setLogBtnHeight(int dp) {
            return this;
        }

        public Builder setLogBtnText(String text) {
            return this;
        }

        public Builder setLogBtnTextColor(int color) {
            return this;
        }

        public Builder setLogBtnTextSize(int sp) {
            return this;
        }

        public Builder setLogBtnTextBold(boolean bold) {
            return this;
        }

        public Builder setLogBtnOffsetBottomY(int dp) {
            return this;
        }

        public Builder setAppPrivacyColor(int baseColor, int linkColor) {
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            return this;
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public Builder setPrivacyTextSize(int sp) {
            return this;
        }

        public Builder setPrivacyOffsetBottomY(int dp) {
            return this;
        }

        public Builder setPrivacyCustomToast(Toast toast) {
            return this;
        }

        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) {
            return this;
        }

        /**
         * The privacy box's starting state is dropped, unlike the SDK, which opens the auth page
         * with the box checked or unchecked as given.
         */
        public Builder setPrivacyState(boolean checked) {
            return this;
        }

        public Builder setCheckBoxHidden(boolean hidden) {
            return this;
        }

        public Builder setCheckedImgPath(Drawable d) {
            return this;
        }

        public Builder setOperatorPrivacyAtLast(boolean last) {
            return this;
        }

        public Builder setPrivacyGravityHorizontalCenter(boolean center) {
            return this;
        }

        public Builder setPrivacyText(String before, String sep1, String sep2, String sep3, String after) {
            return this;
        }

        public Builder setSloganHidden(boolean hidden) {
            return this;
        }

        public Builder setSloganTextSize(int sp) {
            return this;
        }

        public Builder setSloganTextColor(int color) {
            return this;
        }

        public Builder setSloganOffsetBottomY(int dp) {
            return this;
        }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig();
        }
    }
}
