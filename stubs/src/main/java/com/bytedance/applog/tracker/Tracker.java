// Stand-in for the bytedance applog SDK's click tracker (com.bytedance.applog.tracker.Tracker).
// Plain: clicks are not recorded and nothing is sent.
package com.bytedance.applog.tracker;

import android.view.View;

public final class Tracker {
    private Tracker() {
    }

    public static void onClick(View view) {
    }
}
