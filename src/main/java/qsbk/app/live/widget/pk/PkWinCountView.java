/*
 * Shows a win-streak count next to an icon and hides itself when the count is zero or less. Text
 * color and icon can come from android:textColor and android:src in XML, but setWinCount then sets
 * the color from the success state.
 */
package qsbk.app.live.widget.pk;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import qsbk.app.live.R;

/**
 * 是否已经赢得PK的控件
 */

public class PkWinCountView extends LinearLayout {
    private ImageView ivWinCount;
    private TextView tvWinCount;

    public PkWinCountView(Context context) {
        this(context, null);
    }

    public PkWinCountView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PkWinCountView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        View.inflate(getContext(), R.layout.pk_win_count_view, this);

        ivWinCount = findViewById(R.id.iv_win_count);
        tvWinCount = findViewById(R.id.tv_win_count);

        if (attrs != null) {
            int textColorRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "textColor", 0);
            // A color resource reference wins; otherwise a literal color value is used, with white
            // as the default.
            int textColor = textColorRes != 0 ? getResources().getColor(textColorRes)
                    : attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "textColor", Color.WHITE);
            tvWinCount.setTextColor(textColor);

            int resId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
            // With no android:src given, the resource id is 0.
            ivWinCount.setImageResource(resId);
        }
    }

    /**
     * 是否连胜成功
     *
     * @param success 是否成功
     * @param count   连胜次数
     */
    public void setWinCount(boolean success, long count) {
        // A count of zero or less hides the view, yet the color and text below are still set.
        setVisibility(count > 0 ? VISIBLE : GONE);
        // Success gives white, otherwise yellow, replacing any color from XML.
        tvWinCount.setTextColor(success ? Color.WHITE : Color.parseColor("#FFEB00"));
        tvWinCount.setText(String.valueOf(count));
    }
}
