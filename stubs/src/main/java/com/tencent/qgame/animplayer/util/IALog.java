// Stand-in for the VAP player's log sink (com.tencent.qgame.animplayer.util.IALog).
package com.tencent.qgame.animplayer.util;

public interface IALog {
    void i(String tag, String msg);

    void d(String tag, String msg);

    void e(String tag, String msg);

    void e(String tag, String msg, Throwable tr);
}
