/*
 * Renders the mining record at the current position as one line of text: the winner's name, the
 * "dug out" text, then the gift name and count, with the gift part in yellow.
 */
package qsbk.app.live.widget.game.mining;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.widget.AdvanceTextSwitcher;

public class MiningTextSwitcher extends AdvanceTextSwitcher {

    public MiningTextSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void textDisp() {
        // When the list is missing or the position is past its end, the text shown before is left
        // unchanged.
        if (mTexts == null || currentPos >= mTexts.size()) {
            return;
        }

        MiningRecords.MiningRecord record = (MiningRecords.MiningRecord) mTexts.get(currentPos);
        if (record == null || record.un == null) {
            return;
        }

        String name = record.un;
        // Names longer than 6 characters keep their first 4 plus an ellipsis, so "abcdefg" becomes
        // "abcd…"; names of 5 or 6 characters stay whole.
        if (name.length() > 6) {
            name = name.substring(0, 4) + "\u2026";
        }
        StringBuilder tips = new StringBuilder();
        tips.append(name)
                .append(AppHelper.getString(R.string.live_game_mining_dig_out))
                .append(" ")
                .append(record.gn)
                .append("x")
                .append(record.gc);
        // The highlight starts at the last space. If gn itself contains a space, as in "Gold
        // Ring", only "Ring" and the count fall inside the highlight.
        int begin = tips.lastIndexOf(" ");
        int end = tips.length();
        SpannableString span = new SpannableString(tips.toString());
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFF254")), begin, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        setText(span);
    }
}
