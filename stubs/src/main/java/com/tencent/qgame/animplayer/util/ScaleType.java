// Stand-in for the VAP player's scale types (com.tencent.qgame.animplayer.util.ScaleType).
package com.tencent.qgame.animplayer.util;

public enum ScaleType {
    FIT_XY,
    FIT_CENTER,
    CENTER_CROP
}
