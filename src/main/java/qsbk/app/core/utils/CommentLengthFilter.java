/*
 * Limits an editable's total length by trimming inserted text so it fits, and shows the toast
 * resource whenever input is cut. It also counts CJK characters in a string.
 */
package qsbk.app.core.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps typed text at maxLength characters; input past the cap is cut and the toast is shown.
 */
public class CommentLengthFilter implements InputFilter {
    private final int mMaxLength;
    private final int mToastResId;

    public CommentLengthFilter(int maxLength, int toastResId) {
        mMaxLength = maxLength;
        mToastResId = toastResId;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // keep is the room left once the replaced range is gone. Example: max 10 and a dest of 8
        // with 2 selected gives 10 - (8 - 2) = 4 characters allowed.
        int keep = mMaxLength - (dest.length() - (dend - dstart));
        if (keep >= end - start) {
            return null;
        }
        // A toast id of 0 means cut silently.
        if (mToastResId != 0) {
            ToastUtils.Short(mToastResId);
        }
        if (keep <= 0) {
            return "";
        }
        keep += start;
        // Cutting between a surrogate pair would leave half a character, so the cut moves back
        // one. If nothing then remains, nothing is inserted.
        if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            keep--;
            if (keep == start) {
                return "";
            }
        }
        return source.subSequence(start, keep);
    }

    /**
     * How many characters of text are Chinese (CJK ideographs and CJK punctuation).
     */
    public static int getChineseCount(String text) {
        if (text == null) {
            return 0;
        }
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            // The halfwidth and fullwidth block also holds fullwidth Latin letters and digits, so
            // those count too.
            if (block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                    || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                    || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS) {
                count++;
            }
        }
        return count;
    }
}
