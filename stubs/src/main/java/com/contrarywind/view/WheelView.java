// Stand-in for PickerView's wheel (com.contrarywind.view.WheelView): a small working replacement built
// on the platform's NumberPicker, showing the texts it is given and reporting the index chosen.
package com.contrarywind.view;

import android.content.Context;
import android.os.Build;
import android.widget.NumberPicker;

import java.util.List;

public class WheelView extends NumberPicker {

    public enum DividerType {
        FILL, WRAP, CIRCLE
    }

    private int mCount;
    private boolean mCyclic;

    public WheelView(Context context) {
        super(context);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    /**
     * Shows the given texts; the selection moves to the nearest index that still exists.
     */
    public void setItems(List<String> items) {
        int current = getCurrentItem();
        mCount = items.size();
        setDisplayedValues(null);
        setMinValue(0);
        if (mCount == 0) {
            setMaxValue(0);
            setDisplayedValues(new String[]{""});
            setEnabled(false);
        } else {
            setMaxValue(mCount - 1);
            setDisplayedValues(items.toArray(new String[0]));
            setEnabled(true);
        }
        setWrapSelectorWheel(mCyclic);
        setCurrentItem(current);
    }

    public int getItemsCount() {
        return mCount;
    }

    public int getCurrentItem() {
        return mCount == 0 ? 0 : getValue();
    }

    public void setCurrentItem(int index) {
        setValue(Math.max(0, Math.min(index, Math.max(0, mCount - 1))));
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
        setWrapSelectorWheel(cyclic);
    }

    public void setTextStyle(int textColor, float textSizeSp) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            setTextColor(textColor);
            setTextSize(textSizeSp * getResources().getDisplayMetrics().scaledDensity);
        }
    }
}
