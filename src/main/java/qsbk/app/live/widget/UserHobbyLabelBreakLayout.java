/*
 * Fills a LabelBreakLayout with colored text labels built from user extra items. setColorLabels
 * clears the layout, then for each item inflates one label per value, up to two. Each label is
 * styled with the item's background and text colors through the two helper methods.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.model.UserExtraItem;
import qsbk.app.core.model.UserExtraValue;
import qsbk.app.core.utils.CollectionUtils;
import qsbk.app.core.utils.DisplayUtils;

public class UserHobbyLabelBreakLayout extends LabelBreakLayout {
    public UserHobbyLabelBreakLayout(Context context) {
        super(context);
    }

    public UserHobbyLabelBreakLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserHobbyLabelBreakLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected GradientDrawable createGradientDrawable(String colorStr) {
        GradientDrawable drawable = null;
        if (!TextUtils.isEmpty(colorStr)) {
            drawable = new GradientDrawable();
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse. An
            // empty string gives no drawable, so the label keeps the background from its layout.
            drawable.setColor(Color.parseColor(colorStr));
            drawable.setCornerRadius(DisplayUtils.dp2Px(18));
        }
        return drawable;
    }

    protected int getLabelTextColor(String colorStr) {
        // 0 means no color, so a parsed fully transparent black is also treated as unset and the
        // label keeps its default text color.
        int color = 0;
        if (!TextUtils.isEmpty(colorStr)) {
            color = Color.parseColor(colorStr);
        }
        return color;
    }


    //每项最多显示两个标签
    public void setColorLabels(List<UserExtraItem> labels) {
        removeAllViews();
        // A null or empty list leaves the layout empty after the clear.
        if (CollectionUtils.isNullOrEmpty(labels)) return;

        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (UserExtraItem item : labels) {
            for (int index = 0; index < item.values.size(); index++) {
                // Only indexes 0 and 1 are used, so an item with three values adds two labels.
                if (index > 1) break;
                UserExtraValue value = item.values.get(index);

                TextView viewLabel = (TextView) inflater.inflate(mLabelLayoutId, this, false);
                viewLabel.setText(value.value);
                GradientDrawable gradientDrawable = null;
                gradientDrawable = createGradientDrawable(item.bgColor);
                if (gradientDrawable != null) {
                    viewLabel.setBackground(gradientDrawable);
                }

                int textColor = getLabelTextColor(item.fgColor);
                if (textColor != 0) {
                    viewLabel.setTextColor(textColor);
                }
                addView(viewLabel);
            }
        }
    }
}
