// Stand-in for the realtime blur view (com.github.mmin18.widget.RealtimeBlurView). Plain: a view
// that draws nothing (no blur of what lies behind it).
package com.github.mmin18.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    public RealtimeBlurView(Context context) {
        super(context);
    }

    public RealtimeBlurView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
