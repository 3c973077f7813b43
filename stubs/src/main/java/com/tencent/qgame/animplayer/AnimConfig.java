// Stand-in for the VAP player's video description (com.tencent.qgame.animplayer.AnimConfig): the
// output size and the size of the video it is read from.
package com.tencent.qgame.animplayer;

public class AnimConfig {
    private int width;
    private int height;
    private int videoWidth;
    private int videoHeight;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    @Override
    public String toString() {
        return "AnimConfig(width=" + width + ", height=" + height + ", videoWidth=" + videoWidth
                + ", videoHeight=" + videoHeight + ")";
    }
}
