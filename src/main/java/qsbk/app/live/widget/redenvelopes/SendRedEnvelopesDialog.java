/*
 * Shows a dialog for sending a red envelope with an optional password and one of the configured
 * envelope items. The constructor stores the config. initView binds the layout views, and
 * initData, which dereferences those views, wires up several parts: the help toggle, the send
 * button, a randomly picked template text that clears on first focus, the help and tips strings,
 * and a horizontal item list. Pressing send passes the typed text and the adapter's selected item
 * to the listener given to setOnSendListener. The dialog closes only when that listener returns
 * true.
 */
package qsbk.app.live.widget.redenvelopes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;
import java.util.Random;

import qsbk.app.core.model.RedEnvelopeItem;
import qsbk.app.core.model.RedEnvelopesConfig;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.live.R;
import qsbk.app.live.adapter.SendRedEnvelopesAdapter;

public class SendRedEnvelopesDialog extends BaseDialog {

    private EditText mEditText;
    private RecyclerView mRecyclerView;
    private View btnSend;
    private TextView tvTips;


    /**
     * Receives the password text and the selected item. Returning true dismisses the dialog;
     * returning false keeps it open with its input as it was.
     */
    public interface OnSendListener {
        boolean onSend(String passwd, RedEnvelopeItem item);
    }

    private View ivClose;
    private TextView tvHelp;
    private View llContent;
    private ImageView ivTitle;
    private RedEnvelopesConfig mRedEnvelopesConfig;

    public SendRedEnvelopesDialog(Context context, RedEnvelopesConfig config) {
        super(context);
        mRedEnvelopesConfig = config;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_send_red_envelopes_dialog;
    }

    @Override
    protected void initData() {
        getWindow().setWindowAnimations(R.style.SimpleDialog_RedEnvelopes);
        // The close icon toggles the help text. When help is visible, it is hidden first and the
        // title and content slide from the help height back to 0. Otherwise they slide down from 0
        // to the help height, and help appears once the slide ends. For example, with a 120px help
        // height the views move from 0 to 120 and then the help shows.
        ivClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                int helpH = tvHelp.getHeight();
                float start = 0;
                float end = 0;
                if (tvHelp.getVisibility() == View.VISIBLE) {
                    tvHelp.setVisibility(View.INVISIBLE);
                    start = helpH;
                } else {
                    end = helpH;
                }
                // Captured as final so the end listener can read it; a start of 0 marks the
                // opening direction.
                final float finalStart = start;
                ValueAnimator animator = ValueAnimator.ofFloat(start, end);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        Float y = (Float) animation.getAnimatedValue();
                        ivTitle.setTranslationY(y);
                        llContent.setTranslationY(y);
                    }
                });
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (finalStart == 0) {
                            tvHelp.setVisibility(View.VISIBLE);
                        }
                    }
                });
                animator.start();

            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.bytedance.applog.tracker.Tracker.onClick(v);
                String pwd = mEditText.getText().toString();

                // The password is limited to 10 characters, so an 11-character entry shows a toast
                // and sends nothing. An empty entry never gets here, because the send button is
                // disabled while the field is empty.
                if (pwd.length() > 10) {
                    ToastUtils.Short(R.string.live_red_envelopes_pwd_max_len);
                    return;
                }

                SendRedEnvelopesAdapter adapter = (SendRedEnvelopesAdapter) mRecyclerView.getAdapter();
                RedEnvelopeItem item = adapter.getSelectedItem();
                // mOnSendListener must be set before send is pressed, since it is dereferenced
                // here without a check.
                if (mOnSendListener.onSend(pwd, item)) {
                    SendRedEnvelopesDialog.this.dismiss();
                }
            }
        });

        List<String> templates = mRedEnvelopesConfig.templates;
        if (templates != null && !templates.isEmpty()) {
            // Picks one template uniformly at random, for example an index of 0, 1 or 2 with three
            // templates, and puts the cursor after its last character. With no templates the field
            // starts empty.
            String letter = templates.get(new Random().nextInt(templates.size()));
            mEditText.setText(letter);
            mEditText.setSelection(letter.length());
        }

        // The first focus change clears the prefilled template and removes this listener, so later
        // focus changes keep whatever the user typed.
        mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                com.bytedance.applog.tracker.Tracker.onFocusChange(v, hasFocus);
                mEditText.setText("");
                mEditText.setOnFocusChangeListener(null);
            }
        });

        tvHelp.setText(AppHelper.getString(R.string.live_red_envelopes_help, mRedEnvelopesConfig.minPercent));
        tvTips.setText(AppHelper.getString(R.string.live_red_envelopes_send_tips, mRedEnvelopesConfig.globalMinCoin));
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // The adapter holds the item selection that the send button reads back.
        mRecyclerView.setAdapter(new SendRedEnvelopesAdapter(getContext(), mRedEnvelopesConfig.items));
        // The button starts enabled only when a template filled the field. From then on the
        // watcher keeps it enabled exactly while the text is non-empty, including after the focus
        // listener clears it.
        btnSend.setEnabled(mEditText.getText().length() > 0);
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                btnSend.setEnabled(s.length() > 0);
            }
        });
    }

    @Override
    protected void initView() {
        ivClose = findViewById(R.id.iv_close);
        ivTitle = findViewById(R.id.iv_title);
        tvHelp = findViewById(R.id.tv_help);
        btnSend = findViewById(R.id.btn_send);
        llContent = findViewById(R.id.ll_content);
        mRecyclerView = findViewById(R.id.recyclerview);
        mEditText = findViewById(R.id.tv_pwd);
        tvTips = findViewById(R.id.tv_tips);
    }


    private OnSendListener mOnSendListener;

    public void setOnSendListener(OnSendListener onSendListener) {
        mOnSendListener = onSendListener;
    }

    @Override
    protected float getDimAmount() {
        return 0.6f;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getWidthFactor() {
        return 0.0f;
    }
}
