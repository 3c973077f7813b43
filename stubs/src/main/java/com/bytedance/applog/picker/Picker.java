// Stand-in for the bytedance applog SDK's visual event picker (com.bytedance.applog.picker.Picker).
// Plain: it shows nothing.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker {
    public Picker(Application application, InitConfig config) {
    }
}
