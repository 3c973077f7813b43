/*
 * A white text badge that shows a user's age and gender. setGenderAge chooses the text, text size,
 * typeface and a background drawable for the gender. init reads two attributes from the
 * AnchorLevelView styleable: a normal-size flag that defaults to true and a text size that
 * defaults to 12.
 */
package qsbk.app.live.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import qsbk.app.core.model.User;
import qsbk.app.core.utils.TypefaceCache;
import qsbk.app.live.R;

/**
 * <pre>
 *     desc  : 性别年龄
 * </pre>
 */

public class GenderAgeView extends AppCompatTextView {
    private boolean isNormalSize = false;
    private int textSize;

    public GenderAgeView(Context context) {
        this(context, null);
    }

    public GenderAgeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GenderAgeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AnchorLevelView, defStyleAttr, 0);
        isNormalSize = a.getBoolean(R.styleable.AnchorLevelView_anchorLevelNormal, true);
        // Read as a plain integer, and used only when the user's age is known.
        textSize = a.getInt(R.styleable.AnchorLevelView_anchorLevelTextSize, 12);
        a.recycle();

        setGravity(Gravity.RIGHT| Gravity.CENTER_VERTICAL);
        setIncludeFontPadding(true);
        setTextColor(Color.WHITE);
    }

    public void setGenderAge(User user) {
        setVisibility(View.VISIBLE);
        setText(genderAgeText(user));
        // A known age uses the configured size and the italic font. Otherwise the label uses the
        // default bold font at 8 for normal size or 10 for the big size; setTextSize(int) treats
        // the value as sp.
        setTextSize((user.age > 0)? textSize:(isNormalSize? 8:10));
        setTypeface((user.age > 0)? TypefaceCache.getBloggerSansFontBoldItalic():Typeface.DEFAULT_BOLD);
        // Female is checked before male; any other user gets the unknown-gender drawable, which
        // has no big variant.
        if (user.isFemale()) {
            setBackgroundResource(isNormalSize? R.drawable.female:R.drawable.female_big);
        } else if (user.isMan()) {
            setBackgroundResource(isNormalSize? R.drawable.male:R.drawable.male_big);
        } else {
            setBackgroundResource(R.drawable.user_gender_unknow);
        }
    }

    private String genderAgeText(User user) {
        StringBuilder b = new StringBuilder();
        // One-digit ages get two trailing spaces and longer ages one, so 7 gives "7  " and 25
        // gives "25 ". An unknown age shows "填写 " on the user's own profile and "未知 " for anyone
        // else.
        b.append(user.age > 0 ? (user.age + (user.age > 9 ? " " : "  ")) : (user.isMe()? "填写 ":"未知 "));
        return b.toString();
    }
}
