// Stand-in for bytedance boost_multidex (com.bytedance.boost_multidex.BoostMultiDex): hands on to
// androidx.multidex, which installs the secondary dex files the same way (and does nothing where the
// runtime loads them itself).
package com.bytedance.boost_multidex;

import android.content.Context;

import androidx.multidex.MultiDex;

public final class BoostMultiDex {
    private BoostMultiDex() {
    }

    public static void install(Context context) {
        MultiDex.install(context);
    }
}
