// Stand-in for MiPush's log setup (com.xiaomi.mipush.sdk.Logger). It keeps the logger it is given;
// the stand-in SDK writes nothing to it.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public final class Logger {
    private static LoggerInterface sLogger;

    private Logger() {
    }

    public static void setLogger(Context context, LoggerInterface logger) {
        sLogger = logger;
    }
}
