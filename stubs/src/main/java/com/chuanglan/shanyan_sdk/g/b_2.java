// Stand-in for the shanyan one-click login SDK's auth page look (com.chuanglan.shanyan_sdk.g.b_2,
// as the code names it) and its builder b_3. Plain: no auth page is ever shown, so the builder
// takes the settings and keeps none of them.
package com.chuanglan.shanyan_sdk.g;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Toast;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

public class b_2 {

    private b_2() {
    }

    public static class b_3 {

        public b_3 setAuthBGImgPath(Drawable d) {
            return this;
        }

        public b_3 setStatusBarColor(int color) {
            return this;
        }

        public b_3 setLightColor(boolean light) {
            return this;
        }

        public b_3 setAuthNavTransparent(boolean transparent) {
            return this;
        }

        public b_3 setLogoHidden(boolean hidden) {
            return this;
        }

        public b_3 setShanYanSloganHidden(boolean hidden) {
            return this;
        }

        public b_3 setNavReturnBtnHeight(int dp) {
            return this;
        }

        public b_3 setNavReturnBtnWidth(int dp) {
            return this;
        }

        public b_3 setNavReturnBtnOffsetX(int dp) {
            return this;
        }

        public b_3 setNavReturnImgPath(Drawable d) {
            return this;
        }

        public b_3 setNavText(String text) {
            return this;
        }

        public b_3 setNumberBold(boolean bold) {
            return this;
        }

        public b_3 setNumberColor(int color) {
            return this;
        }

        public b_3 setNumberSize(int sp) {
            return this;
        }

        public b_3 setNumFieldHeight(int dp) {
            return this;
        }

        public b_3 setNumFieldOffsetX(int dp) {
            return this;
        }

        public b_3 setNumFieldOffsetBottomY(int dp) {
            return this;
        }

        public b_3 addCustomView(View view, boolean finishOnClick, boolean inTitleBar, ShanYanCustomInterface listener) {
            return this;
        }

        public b_3 setLogBtnImgPath(Drawable d) {
            return this;
        }

        public b_3 setLogBtnWidth(int dp) {
            return this;
        }

        public b_3 setLogBtnHeight(int dp) {
            return this;
        }

        public b_3 setLogBtnText(String text) {
            return this;
        }

        public b_3 setLogBtnTextColor(int color) {
            return this;
        }

        public b_3 setLogBtnTextSize(int sp) {
            return this;
        }

        public b_3 setLogBtnTextBold(boolean bold) {
            return this;
        }

        public b_3 setLogBtnOffsetBottomY(int dp) {
            return this;
        }

        public b_3 setAppPrivacyColor(int baseColor, int linkColor) {
            return this;
        }

        public b_3 setAppPrivacyOne(String name, String url) {
            return this;
        }

        public b_3 setAppPrivacyTwo(String name, String url) {
            return this;
        }

        public b_3 setPrivacyTextSize(int sp) {
            return this;
        }

        public b_3 setPrivacyOffsetBottomY(int dp) {
            return this;
        }

        public b_3 setPrivacyCustomToast(Toast toast) {
            return this;
        }

        public b_3 setCheckBoxMargin(int left, int top, int right, int bottom) {
            return this;
        }

        public b_3 setPrivacyState(boolean checked) {
            return this;
        }

        public b_3 setCheckBoxHidden(boolean hidden) {
            return this;
        }

        public b_3 setCheckedImgPath(Drawable d) {
            return this;
        }

        public b_3 setOperatorPrivacyAtLast(boolean last) {
            return this;
        }

        public b_3 setPrivacyGravityHorizontalCenter(boolean center) {
            return this;
        }

        public b_3 setPrivacyText(String before, String sep1, String sep2, String sep3, String after) {
            return this;
        }

        public b_3 setSloganHidden(boolean hidden) {
            return this;
        }

        public b_3 setSloganTextSize(int sp) {
            return this;
        }

        public b_3 setSloganTextColor(int color) {
            return this;
        }

        public b_3 setSloganOffsetBottomY(int dp) {
            return this;
        }

        public b_2 build() {
            return new b_2();
        }
    }
}
