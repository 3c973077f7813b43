/*
 * Logs each animation player callback under a shared tag and does nothing else. Other listeners in
 * this package extend it and override single callbacks.
 */
package qsbk.app.live.widget.vap;

import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.inter.IAnimListener;

import qsbk.app.core.utils.RemixLogger;

public class DefaultVapAnimListener implements IAnimListener {
    @Override
    public boolean onVideoConfigReady(AnimConfig config) {
        RemixLogger.d("SimpleVapAnimView", "onVideoConfigReady " + config);
        return true;
    }

    @Override
    public void onVideoRender(int frameIndex, AnimConfig config) {

    }

    @Override
    public void onVideoStart() {
        RemixLogger.d("SimpleVapAnimView", "onVideoStart");

    }

    @Override
    public void onVideoDestroy() {
        RemixLogger.d("SimpleVapAnimView", "onVideoDestroy");
    }

    @Override
    public void onFailed(int errorType, String errorMsg) {
        RemixLogger.d("SimpleVapAnimView", "onFailed code:" + errorType + ", msg:" + errorMsg);
    }

    @Override
    public void onVideoComplete() {
        RemixLogger.d("SimpleVapAnimView", "onVideoComplete");
    }
}
