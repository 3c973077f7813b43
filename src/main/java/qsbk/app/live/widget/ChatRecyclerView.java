/*
 * A chat-list RecyclerView whose three constructors chain down to the three-argument one, which
 * puts the inherited fading edge at the bottom; all other behaviour comes from
 * CustomFadingEdgeRecyclerView.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.annotation.Nullable;

import qsbk.app.live.widget.gift.CustomFadingEdgeRecyclerView;

/**
 * 直播间聊天列表
 */

public class ChatRecyclerView extends CustomFadingEdgeRecyclerView {
    public ChatRecyclerView(Context context) {
        this(context, null);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFadingEdgeGravity(Gravity.BOTTOM);
    }
}
