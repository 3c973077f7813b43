/*
 * Rotates one-line lottery announcements built from a JSON array, with one object per line.
 * setTexts replaces the array and returns to the first entry. textDisp renders the entry at the
 * current position: a shortened name, silver or gold wording, single or ten-draw wording, and a
 * highlighted prize that is either a named gift with a count or a diamond amount.
 */
package qsbk.app.live.widget.game.lottery;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import org.json.JSONArray;
import org.json.JSONObject;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.widget.AdvanceTextSwitcher;

public class LotteryTextSwitcher extends AdvanceTextSwitcher {
    private JSONArray mTexts;

    public LotteryTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getTextsSize() {
        return mTexts != null ? mTexts.length() : 0;
    }

    public void setTexts(JSONArray texts) {
        // A null argument keeps the current texts and position but still refreshes the display.
        if (texts != null) {
            mTexts = texts;
            currentPos = 0;
        }
        updateDisp();
    }

    @Override
    protected void textDisp() {
        if (mTexts == null) return;

        JSONObject itemObj = mTexts.optJSONObject(currentPos);
        String name = itemObj.optString("n");
        // "b" defaults to 1, which gives the silver wording; any other value gives gold. "w" equal
        // to 10 gives the ten-draw wording; anything else gives single.
        int colorType = itemObj.optInt("b", 1);
        int type = itemObj.optInt("w", 1);
        String giftCount = itemObj.optString("c");
        String diamondCount = itemObj.optString("v");
        String giftName = itemObj.optString("a");

        // 超过字数要省略
        if (type == 10) {
            // For ten-draw lines, names longer than 4 characters keep 2 plus an ellipsis, e.g.
            // "abcdef" becomes "ab…". For other lines, names longer than 6 keep 4.
            if (name.length() > 4) name = name.substring(0, 2) + "…";
        } else {
            if (name.length() > 6) name = name.substring(0, 4) + "…";
        }

        StringBuilder builder = new StringBuilder();
        builder.append(name);
        builder.append(AppHelper.getString(colorType == 1 ? R.string.game_lottery_silver : R.string.game_lottery_gold));
        builder.append(AppHelper.getString(type == 10 ? R.string.game_lottery_ten_open : R.string.game_lottery_single_open));
        builder.append(" ");
        // Start of the prize text, recorded so that only the prize is coloured.
        int diamondStart = builder.length();
        // A non-empty gift name gives text such as "Rosex3". Without one, the "v" amount is
        // followed by the diamond label.
        if (!TextUtils.isEmpty(giftName)) {
            builder.append(giftName);
            builder.append("x");
            builder.append(giftCount);
        } else {
            builder.append(diamondCount);
            builder.append(AppHelper.getString(R.string.live_diamond));
        }
        int diamondEnd = builder.length();

        SpannableString spannableString = new SpannableString(builder.toString());
        // The span runs from diamondStart to the end of the string, covering exactly the prize
        // text.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), diamondStart, diamondEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        setText(spannableString);
    }
}
