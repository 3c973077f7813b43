// Stand-in for the bytedance applog SDK's auto-track hook (com.bytedance.applog.tracker.Tracker,
// which the code calls from its listeners). Plain: the SDK would record the click for analytics;
// here nothing is recorded and nothing is sent.
package com.bytedance.applog.tracker;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;

public final class Tracker {
    private Tracker() {
    }

    public static void onClick(View view) {
    }

    public static void onClick(DialogInterface dialog, int which) {
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    public static void onFocusChange(View view, boolean hasFocus) {
    }

    public static void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    public static void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    public static void dispatchTouchEvent(MotionEvent event) {
    }

    public static void onPageStarted(WebViewClient client, WebView view, String url, Bitmap favicon) {
    }

    public static void onPageFinished(WebViewClient client, WebView view, String url) {
    }
}
