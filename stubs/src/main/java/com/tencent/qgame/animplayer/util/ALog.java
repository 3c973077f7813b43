// Stand-in for the VAP player's logger (com.tencent.qgame.animplayer.util.ALog): passes the player's
// messages to the sink it is given; debug messages only while debug is on.
package com.tencent.qgame.animplayer.util;

public final class ALog {
    public static final ALog INSTANCE = new ALog();

    private volatile boolean mDebug;
    private volatile IALog mLog;

    private ALog() {
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public void setLog(IALog log) {
        mLog = log;
    }

    public void d(String tag, String msg) {
        IALog log = mLog;
        if (mDebug && log != null) {
            log.d(tag, msg);
        }
    }

    public void e(String tag, String msg) {
        IALog log = mLog;
        if (log != null) {
            log.e(tag, msg);
        }
    }
}
