// Stands in for the face-liveness SDK's CameraSizeUtil (not served by any registry): a small
// working replacement that picks a camera preview size for a view.
package com.netease.nis.alivedetected.camera;

import android.hardware.Camera;

import java.util.List;

public class CameraSizeUtil {

    /**
     * Preview sizes are landscape, so the view's long side is matched against width: the size
     * whose aspect ratio is within 0.1 of the view's and whose short side is nearest the view's
     * short side; if no ratio is that close, the nearest short side alone. Null for no sizes.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int longSide = Math.max(w, h);
        int shortSide = Math.max(1, Math.min(w, h));
        double targetRatio = (double) longSide / shortSide;
        Camera.Size optimal = null;
        double minDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > 0.1) {
                continue;
            }
            if (Math.abs(size.height - shortSide) < minDiff) {
                optimal = size;
                minDiff = Math.abs(size.height - shortSide);
            }
        }
        if (optimal == null) {
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - shortSide) < minDiff) {
                    optimal = size;
                    minDiff = Math.abs(size.height - shortSide);
                }
            }
        }
        return optimal;
    }
}
