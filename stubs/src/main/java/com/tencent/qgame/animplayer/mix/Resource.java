// Stand-in for the VAP player's mixed-in element (com.tencent.qgame.animplayer.mix.Resource): a tag
// naming the text or image to mix in, and the bitmap fetched for it.
package com.tencent.qgame.animplayer.mix;

import android.graphics.Bitmap;

public class Resource {
    private String tag = "";
    private Bitmap bitmap;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public String toString() {
        return "Resource(tag=" + tag + ")";
    }
}
