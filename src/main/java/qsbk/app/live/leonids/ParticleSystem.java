/*
 * Animates a particle effect on a fixed 33 ms clock. The constructor fills a pool with
 * maxParticles particles that share one bitmap, and the chained setters fix the ranges.
 * emitWithGravity adds a ParticleField to the parent, works out the emitter area and posts mTick.
 * Each tick moves pool particles into mActiveParticles at the set rate, advances every active one,
 * returns expired ones to the pool and redraws the field. stopEmitting only halts new particles;
 * cancel stops the tick, removes the field and returns all particles to the pool.
 */
package qsbk.app.live.leonids;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.plattysoft.leonids.Particle;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Emits up to maxParticles copies of one bitmap from an emitter view into a {@link ParticleField}
 * laid over the parent view group: each flies off at a random speed and angle of the set ranges,
 * turns, is scaled, is pulled by the acceleration and disappears after timeToLive milliseconds.
 */
public class ParticleSystem {

    /**
     * Step of the simulated clock. Each tick advances mCurrentTime by exactly this amount,
     * whatever time really passed between posts.
     */
    private static final long TIMER_TASK_INTERVAL = 33; // ~30 fps

    private final Random mRandom = new Random();
    private final long mTimeToLive;
    /**
     * Pool of idle particles. Its size caps how many can be in flight at once.
     */
    private final List<Particle> mParticles = new ArrayList<>();
    /**
     * Copy-on-write so that onUpdate can remove expired particles while iterating over the list.
     * The same list is handed to the ParticleField for drawing.
     */
    private final CopyOnWriteArrayList<Particle> mActiveParticles = new CopyOnWriteArrayList<>();

    private ViewGroup mParentView;
    private ParticleField mDrawingView;

    private float mSpeedMin;
    private float mSpeedMax;
    private int mMinAngle;
    private int mMaxAngle;
    private float mAccelerationValue;
    private int mAccelerationAngle;
    private int mMinRotation;
    private int mMaxRotation;
    private float mMinScale = 1f;
    private float mMaxScale = 1f;

    private int mEmitterXMin;
    private int mEmitterXMax;
    private int mEmitterYMin;
    private int mEmitterYMax;

    private float mParticlesPerMillisecond;
    /**
     * Counts the particles released since emitWithGravity. onUpdate compares it with rate ×
     * elapsed time to decide how many more to release.
     */
    private int mActivatedParticles;
    private long mCurrentTime;
    private boolean mRunning;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Drops a tick that was already queued when cancel cleared mRunning.
            if (!mRunning) {
                return;
            }
            onUpdate(mCurrentTime);
            mCurrentTime += TIMER_TASK_INTERVAL;
            if (mDrawingView != null) {
                mDrawingView.postDelayed(this, TIMER_TASK_INTERVAL);
            }
        }
    };

    public ParticleSystem(Activity activity, int maxParticles, Bitmap bitmap, long timeToLive) {
        mTimeToLive = timeToLive;
        // The parent defaults to the activity's content view. Call setParentViewGroup before
        // emitWithGravity, because that method adds the field to mParentView.
        mParentView = activity.findViewById(android.R.id.content);
        for (int i = 0; i < maxParticles; i++) {
            mParticles.add(new Particle(bitmap));
        }
    }

    /**
     * @param acceleration in pixels per square millisecond
     * @param angle        in degrees, 0 to the right, 90 down
     */
    public ParticleSystem setAcceleration(float acceleration, int angle) {
        mAccelerationValue = acceleration;
        mAccelerationAngle = angle;
        return this;
    }

    public ParticleSystem setInitialRotationRange(int minAngle, int maxAngle) {
        mMinRotation = minAngle;
        mMaxRotation = maxAngle;
        return this;
    }

    public ParticleSystem setScaleRange(float minScale, float maxScale) {
        mMinScale = minScale;
        mMaxScale = maxScale;
        return this;
    }

    /**
     * @param speedMin pixels per millisecond
     * @param minAngle degrees, 0 to the right, 90 down
     */
    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        mMinAngle = minAngle;
        mMaxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setParentViewGroup(ViewGroup viewGroup) {
        mParentView = viewGroup;
        return this;
    }

    /**
     * Emits particlesPerSecond particles a second from the side of the emitter the gravity names,
     * until {@link #stopEmitting()} or {@link #cancel()}.
     */
    public void emitWithGravity(View emitter, int gravity, int particlesPerSecond) {
        configureEmiter(emitter, gravity);
        mActivatedParticles = 0;
        // Example: 20 particles per second gives 0.02 per millisecond.
        mParticlesPerMillisecond = particlesPerSecond / 1000f;
        mDrawingView = new ParticleField(mParentView.getContext());
        mParentView.addView(mDrawingView);
        mDrawingView.setParticles(mActiveParticles);
        // Restarts the clock so that emission counts and particle ages begin from zero.
        mCurrentTime = 0;
        mRunning = true;
        // The first tick runs at time 0, where the target 0.02 × 0 releases nothing. The first
        // particle appears at 33 ms.
        mDrawingView.post(mTick);
    }

    /**
     * Takes the emitter's area, in the parent's coordinates, from where the emitter now is: the
     * line along its bottom edge for Gravity.BOTTOM, and so on; its centre when no side is named.
     */
    public void configureEmiter(View emitter, int gravity) {
        int[] location = new int[2];
        emitter.getLocationInWindow(location);
        int[] parentLocation = new int[2];
        if (mParentView != null) {
            mParentView.getLocationInWindow(parentLocation);
        }
        // Offsets are taken relative to the parent because the field is drawn inside it. With no
        // parent, the emitter's window position is used as is.
        int left = location[0] - parentLocation[0];
        int top = location[1] - parentLocation[1];
        int width = emitter.getWidth();
        int height = emitter.getHeight();

        // LEFT (0x03) and RIGHT (0x05) both contain the CENTER_HORIZONTAL bit (0x01), so they must
        // be tested first; TOP and BOTTOM likewise contain CENTER_VERTICAL. Example: an emitter at
        // window (100, 400) sized 60×40, with the parent at (0, 80) and Gravity.BOTTOM, gives x
        // from 100 to 160 and y of 360.
        if (hasGravity(gravity, Gravity.LEFT)) {
            mEmitterXMin = left;
            mEmitterXMax = left;
        } else if (hasGravity(gravity, Gravity.RIGHT)) {
            mEmitterXMin = left + width;
            mEmitterXMax = left + width;
        } else if (hasGravity(gravity, Gravity.CENTER_HORIZONTAL)) {
            mEmitterXMin = left + width / 2;
            mEmitterXMax = left + width / 2;
        } else {
            // No horizontal gravity was given, so particles start anywhere across the emitter's
            // width.
            mEmitterXMin = left;
            mEmitterXMax = left + width;
        }

        if (hasGravity(gravity, Gravity.TOP)) {
            mEmitterYMin = top;
            mEmitterYMax = top;
        } else if (hasGravity(gravity, Gravity.BOTTOM)) {
            mEmitterYMin = top + height;
            mEmitterYMax = top + height;
        } else if (hasGravity(gravity, Gravity.CENTER_VERTICAL)) {
            mEmitterYMin = top + height / 2;
            mEmitterYMax = top + height / 2;
        } else {
            mEmitterYMin = top;
            mEmitterYMax = top + height;
        }
    }

    private static boolean hasGravity(int gravity, int gravityToCheck) {
        // True only when every bit of gravityToCheck is set in gravity.
        return (gravity & gravityToCheck) == gravityToCheck;
    }

    /**
     * No new particles; those in flight finish their lives.
     */
    public void stopEmitting() {
        // A rate of zero fails the first test of the emission loop in onUpdate. Particles already
        // active keep updating until they expire.
        mParticlesPerMillisecond = 0;
    }

    /**
     * Stops at once and takes the particles off the screen.
     */
    public void cancel() {
        mRunning = false;
        if (mDrawingView != null) {
            mDrawingView.removeCallbacks(mTick);
            if (mParentView != null) {
                mParentView.removeView(mDrawingView);
            }
            mDrawingView = null;
        }
        // Active particles go back to the pool so that a later emit can reuse them.
        mParticles.addAll(mActiveParticles);
        mActiveParticles.clear();
    }

    private void onUpdate(long milliseconds) {
        // Catches emission up to rate × elapsed time. At 0.02/ms and 330 ms the target is 6.6, so
        // particles are released until 7 have gone out since emitting began, or fewer if the pool
        // runs dry.
        while (mParticlesPerMillisecond > 0 && !mParticles.isEmpty()
                && mActivatedParticles < mParticlesPerMillisecond * milliseconds) {
            activateParticle(milliseconds);
        }
        for (Particle particle : mActiveParticles) {
            // A false from update retires the particle, which returns to the pool for reuse.
            if (!particle.update(milliseconds)) {
                mActiveParticles.remove(particle);
                mParticles.add(particle);
            }
        }
        if (mDrawingView != null) {
            mDrawingView.postInvalidate();
        }
    }

    private void activateParticle(long delay) {
        // Takes from the front of the pool. The loop in onUpdate guarantees the pool is not empty.
        Particle p = mParticles.remove(0);
        p.mScale = randomFloat(mMinScale, mMaxScale);
        p.mInitialRotation = randomInt(mMinRotation, mMaxRotation);
        float speed = randomFloat(mSpeedMin, mSpeedMax);
        // Angles are in degrees, with 90 pointing down because screen y grows downward. For
        // example, speed 0.2 at 90° gives speedX 0 and speedY 0.2 px/ms.
        double angle = Math.toRadians(randomInt(mMinAngle, mMaxAngle));
        p.mSpeedX = (float) (speed * Math.cos(angle));
        p.mSpeedY = (float) (speed * Math.sin(angle));
        double accelerationAngle = Math.toRadians(mAccelerationAngle);
        p.mAccelerationX = (float) (mAccelerationValue * Math.cos(accelerationAngle));
        p.mAccelerationY = (float) (mAccelerationValue * Math.sin(accelerationAngle));
        // The start point is drawn from the emitter area set by configureEmiter, with both ends
        // inclusive.
        p.configure(mTimeToLive, randomInt(mEmitterXMin, mEmitterXMax), randomInt(mEmitterYMin, mEmitterYMax));
        // The delay is the current clock time, so the particle's age is measured from the tick
        // that released it.
        p.activate(delay);
        mActiveParticles.add(p);
        mActivatedParticles++;
    }

    private float randomFloat(float min, float max) {
        // Uniform in [min, max). Equal bounds give min.
        return min + mRandom.nextFloat() * (max - min);
    }

    private int randomInt(int min, int max) {
        // Inclusive range: bounds 30 and 60 give 30 + nextInt(31), so 30 to 60. When max ≤ min it
        // returns min, which avoids nextInt's error on a bound of 0 or less.
        return max > min ? min + mRandom.nextInt(max - min + 1) : min;
    }
}
