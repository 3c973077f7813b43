/*
 * A custom view that paints a particle list supplied from outside: setParticles stores the list
 * reference, and each onDraw walks it and draws every non-null particle onto the canvas. Assigning
 * the list does not by itself request a redraw.
 */
package qsbk.app.live.leonids;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.plattysoft.leonids.Particle;

import java.util.concurrent.CopyOnWriteArrayList;

public class ParticleField extends View {

    private CopyOnWriteArrayList<Particle> mParticles;

    public ParticleField(Context context) {
        super(context);
    }

    public ParticleField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParticleField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            // The copy-on-write list iterates over a snapshot, so particles added or removed
            // elsewhere during drawing do not break the loop.
            synchronized (this) {
                if (mParticles != null && !mParticles.isEmpty()) {
                    for (Particle p : mParticles) {
                        if (p != null) {
                            p.draw(canvas);
                        }
                    }
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    public void setParticles(CopyOnWriteArrayList<Particle> particles) {
        mParticles = particles;
    }
}
