/*
 * Maps an animation fraction to a point on the quadratic Bézier curve from startValue to endValue
 * around controlPoint, using (1−t)²·P0 + 2t(1−t)·C + t²·P1 for each axis. A new Point is returned
 * on each call, and its coordinates are truncated to Int.
 */
package qsbk.app.live.utils

import android.animation.TypeEvaluator
import android.graphics.Point

/**
 * 贝塞尔曲线取点类
 */
class BezierPointEvaluator(private val controlPoint: Point) : TypeEvaluator<Point> {
    override fun evaluate(fraction: Float, startValue: Point, endValue: Point): Point {
        val current = Point()
        // Example: at fraction 0.5 with start x 110, control x 510 and end x 510, this gives 27.5
        // + 255 + 127.5 = 410.
        current.x = ((1 - fraction) * (1 - fraction) * startValue.x + 2 * fraction * (1 - fraction) * controlPoint.x + fraction * fraction * endValue.x).toInt()
        current.y = ((1 - fraction) * (1 - fraction) * startValue.y + 2 * fraction * (1 - fraction) * controlPoint.y + fraction * fraction * endValue.y).toInt()
        return current
    }
}
