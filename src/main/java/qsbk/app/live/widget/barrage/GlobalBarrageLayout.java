package qsbk.app.live.widget.barrage;

import android.content.Context;
import android.util.AttributeSet;

import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;

/**
 * Site-wide barrages (broadcasts from other rooms, e.g. red envelopes) flying on one line across
 * the top of the room; tapping one hands the message to the listener, which may go to that room.
 */
public class GlobalBarrageLayout extends BarrageLayout {

    public GlobalBarrageLayout(Context context) {
        super(context);
    }

    public GlobalBarrageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlobalBarrageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLineCount() {
        return 1;
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.live_global_barrage_item;
    }

    @Override
    protected void onBarrageClick(LiveMessage message) {
        if (mListener != null) {
            mListener.onGlobalBarrageClicked(message);
        }
    }
}
