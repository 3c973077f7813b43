/*
 * Edits one text field on a screen opened by route with title, from, pos, content and hint extras.
 * initData sizes and limits the input according to the from key. On save the text is validated,
 * then from, pos and content are returned with RESULT_OK so the caller can tell which field and
 * row changed. Nickname input ("name") gets a shorter limit and extra checks.
 */
package qsbk.app.remix.ui.user.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.remix.R;

/**
 * 个人信息——详细内容输入
 */
@Route(path = "/user/edit/input")
public class EditInputActivity extends BaseActivity {

    private EditText mEtContent;
    private String mFrom;
    private int mPosition;
    public static final String EXTRA_HINT = "hint";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_edit_input;
    }

    @Override
    protected void initView() {
        setUp();
        TextView tvAction = findViewById(R.id.tv_action);
        tvAction.setVisibility(View.VISIBLE);
        tvAction.setTextSize(16);
        tvAction.setTextColor(ContextCompat.getColor(this, R.color.color_accent));
        tvAction.setText("保存");
        tvAction.setOnClickListener(v -> onSaveClick(v));

        mEtContent = findViewById(R.id.et_content);
        // Focuses the input so the user can start typing right away.
        mEtContent.requestFocus();
        mEtContent.requestFocusFromTouch();
    }

    private void onSaveClick(View v) {
        Tracker.onClick(v);
        String content = mEtContent.getText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.Short(R.string.empty_input);
        } else if (TextUtils.equals(mFrom, "name") && content.length() + CommentLengthFilter.getChineseCount(content) < 4) {
            ToastUtils.Short(R.string.user_edit_nick_is_too_short);
        } else if (TextUtils.equals(mFrom, "name") && isEmoji(content)) {
            ToastUtils.Short(R.string.user_edit_nick_is_emoji);
        } else {
            Intent intent = new Intent();
            intent.putExtra("from", mFrom);
            intent.putExtra("pos", mPosition);
            intent.putExtra("content", content);
            setResult(RESULT_OK, intent);
            finish();
        }

    }

    private boolean isEmoji(String source) {

        int len = source.length();

        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isNotEmojiCharacter(codePoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts NUL, tab, newline, carriage return and the ranges 0x20–0xD7FF and 0xE000–0xFFFD.
     * Other control chars, surrogate halves, 0xFFFE and 0xFFFF all count as emoji.
     */
    private boolean isNotEmojiCharacter(char codePoint) {
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent window background lets whatever lies behind this activity show through.
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    @Override
    protected void initData() {
        // Relies on mEtContent having already been set by initView.
        setTitle(getIntent().getStringExtra("title"));
        mFrom = getIntent().getStringExtra("from");
        mPosition = getIntent().getIntExtra("pos", 0);
        String hint = getIntent().getStringExtra(EXTRA_HINT);
        InputFilter[] filters;
        // Nicknames are capped at 16 and other fields at 132, both measured by
        // CommentLengthFilter, which is given the too-long string resource.
        int maxLength = TextUtils.equals(mFrom, "name") ? 16 : 132;
        filters = new InputFilter[]{new CommentLengthFilter(maxLength, R.string.user_edit_desc_is_too_long)};
        mEtContent.setFilters(filters);
        mEtContent.setMinHeight(DisplayUtils.dp2Px(TextUtils.equals(mFrom, "name") ? 60 : 160));
        mEtContent.setText(getIntent().getStringExtra("content"));
        // Places the cursor at the end of the prefilled text.
        mEtContent.setSelection(mEtContent.getText().length());
        // The hint is only overridden when one is passed; otherwise the layout's own hint stays.
        if (!TextUtils.isEmpty(hint)) {
            mEtContent.setHint(hint);
        }
    }
}
