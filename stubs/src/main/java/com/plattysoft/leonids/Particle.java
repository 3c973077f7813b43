// Stand-in for the leonids particle (com.plattysoft.leonids.Particle): a small working replacement.
// A particle is a bitmap that moves from where it was emitted at a constant speed, turns, and is
// drawn centred on its current position with its scale and alpha until its time to live is over.
package com.plattysoft.leonids;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class Particle {
    protected Bitmap mImage;

    public float mCurrentX;
    public float mCurrentY;
    public float mScale = 1f;
    public int mAlpha = 255;
    public float mInitialRotation;
    public float mRotationSpeed;
    public float mSpeedX;
    public float mSpeedY;
    public float mAccelerationX;
    public float mAccelerationY;

    private float mStartX;
    private float mStartY;
    private long mTimeToLive;
    private long mStartingMillisecond;
    private float mRotation;

    private final Matrix mMatrix = new Matrix();
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public Particle(Bitmap bitmap) {
        mImage = bitmap;
    }

    /**
     * Places the particle at the emitter (its centre) with a life of timeToLive milliseconds.
     */
    public void configure(long timeToLive, float emitterX, float emitterY) {
        mTimeToLive = timeToLive;
        mStartX = emitterX - mImage.getWidth() / 2f;
        mStartY = emitterY - mImage.getHeight() / 2f;
        mCurrentX = mStartX;
        mCurrentY = mStartY;
    }

    /**
     * Starts the particle's life at startingMillisecond (on the system's own clock).
     */
    public void activate(long startingMillisecond) {
        mStartingMillisecond = startingMillisecond;
        mRotation = mInitialRotation;
    }

    /**
     * Moves the particle to where it is at the given time (speeds in pixels and degrees per
     * millisecond, accelerations in pixels per square millisecond); returns false once its time
     * to live has passed.
     */
    public boolean update(long millisecond) {
        long realMillisecond = millisecond - mStartingMillisecond;
        if (realMillisecond > mTimeToLive) {
            return false;
        }
        mCurrentX = mStartX + mSpeedX * realMillisecond + mAccelerationX * realMillisecond * realMillisecond;
        mCurrentY = mStartY + mSpeedY * realMillisecond + mAccelerationY * realMillisecond * realMillisecond;
        mRotation = mInitialRotation + mRotationSpeed * realMillisecond;
        return true;
    }

    public void draw(Canvas canvas) {
        int halfWidth = mImage.getWidth() / 2;
        int halfHeight = mImage.getHeight() / 2;
        mMatrix.reset();
        mMatrix.postRotate(mRotation, halfWidth, halfHeight);
        mMatrix.postScale(mScale, mScale, halfWidth, halfHeight);
        mMatrix.postTranslate(mCurrentX, mCurrentY);
        mPaint.setAlpha(mAlpha);
        canvas.drawBitmap(mImage, mMatrix, mPaint);
    }
}
