/*
 * Shows a room's title (caption) or introduction on a full-screen page and lets the user edit and
 * submit it. A caller starts it through launch with the room id, the current text and the mode.
 * initData reads those extras and sets up the views for that mode, and the confirm button ends in
 * change, which posts the new text and returns it to the caller with RESULT_OK. Title mode opens
 * straight into the editor with the keyboard up, while intro mode first shows scrollable read-only
 * text and swaps to the editor on the first confirm tap. The keyboard listener set in initView
 * keeps isHide current and slides the header, and the root touch listener reads isHide to decide
 * whether a tap outside hides the keyboard or closes the page.
 */
package qsbk.app.live.ui.audio;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bytedance.applog.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import qsbk.app.core.net.ApiRequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.R;

public class AudioRoomNoticeActivity extends BaseActivity {

    public LinearLayout head;

    public TextView title;

    public TextView confirm;

    public EditText content;

    public ImageView close;

    public TextView contentTv;

    public ConstraintLayout root;

    public FrameLayout frameLayout;

    public int type;

    public boolean showConfirm = true;

    public String contentStr;

    public long room_id;

    public String caption;

    public static final int TYPE_INTRO = 0;

    public static final int TYPE_CAPTION = 1;

    /**
     * Hit test in screen coordinates: the raw touch x/y is compared against the view's on-screen
     * position from getLocationOnScreen plus its measured size, with the edges counting as inside.
     * For example, a view at (100, 400) sized 200x50 contains (300, 450) but not (301, 450). A
     * null view returns false, so every point counts as outside it.
     */
    private boolean isTouchPointInView(View view, int x, int y) {
        if (view == null) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        int right = left + view.getMeasuredWidth();
        int bottom = top + view.getMeasuredHeight();
        return y >= top && y <= bottom && x >= left
                && x <= right;
    }

    /**
     * Packs the arguments into extras under the keys initData reads. When started from an
     * Activity, the page opens for a result with no transition animation, so the caller receives
     * the edited text in onActivityResult. Any other Context cannot receive a result, so the page
     * starts in a new task and requestCode goes unused.
     */
    public static void launch(Context context, long roomId, String content, String caption, int type, boolean showConfirm, int requestCode){
        Intent intent = new Intent();
        intent.setClass(context, AudioRoomNoticeActivity.class);
        intent.putExtra("room_id", roomId);
        intent.putExtra("content", content);
        intent.putExtra("caption", caption);
        intent.putExtra("type", type);
        intent.putExtra("showConfirm", showConfirm);
        if (context instanceof Activity) {
            Activity activity = ((Activity) context);
            activity.startActivityForResult(intent, requestCode);
            activity.overridePendingTransition(0, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Checks the text and then submits it. In title mode, empty text is rejected with a toast;
     * empty intro text is allowed. If the text equals the text passed in, nothing is sent and the
     * page closes as cancelled. Otherwise the request sends "title" or "intro" as the type, with
     * the text always under the "intro" key. On success the keyboard is hidden and the new text
     * goes back under "content" with RESULT_OK; on failure the server message is toasted and the
     * page stays open for another try.
     */
    public void change(final String title) {

        if (TextUtils.isEmpty(title) && type == TYPE_CAPTION) {
            ToastUtils.Short(R.string.live_notice_title_not_empty);
            return;
        }

        if (TextUtils.equals(contentStr, title)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        HttpClient.getInstance().post("https://live.streamapp.example/audio/room/intro/modify", new ApiRequestCallback() {

            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("type", type == TYPE_CAPTION ? "title" : "intro");
                map.put("intro", title);
                map.put("room_id", room_id + "");
                return map;
            }

            @Override
            public void onFailed(int code, String message) {
                ToastUtils.Short(message);
            }

            @Override
            public void onSuccess(JSONObject data) {
                KeyBoardUtils.hideSoftInput(getActivity());
                ToastUtils.Short(R.string.live_notice_change_success);

                Intent intent = new Intent();
                intent.putExtra("content", title);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Every close path, including the success callback, the close button and outside taps, goes
     * through here and drops the exit animation, matching the zero transition used in launch.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_notice;
    }

    @Override
    protected void initData() {
        // Missing extras fall back to title mode, a shown confirm button and room id -1.
        type = getIntent().getIntExtra("type", TYPE_CAPTION);
        contentStr = getIntent().getStringExtra("content");
        showConfirm = getIntent().getBooleanExtra("showConfirm", true);
        caption = getIntent().getStringExtra("caption");
        room_id = getIntent().getLongExtra("room_id", -1);
        // With confirm hidden the page is view-only, and empty text is replaced by a placeholder:
        // a welcome line built from caption when present, otherwise the empty-notice string. The
        // placeholder goes into both the editor and the read-only view, so whichever one is
        // visible shows it.
        if (showConfirm) {
            confirm.setVisibility(View.VISIBLE);
        } else {
            confirm.setVisibility(View.GONE);
            if (TextUtils.isEmpty(contentStr)) {
                if (!TextUtils.isEmpty(caption)) {
                    content.setText(getString(R.string.live_notice_welcome, caption));
                    contentTv.setText(getString(R.string.live_notice_welcome, caption));
                } else {
                    content.setText(R.string.live_notice_empty);
                    contentTv.setText(R.string.live_notice_empty);
                }
            }
        }

        // Real text overrides any placeholder and fills both views, so the editor is already
        // filled in when intro mode switches to it.
        if(!TextUtils.isEmpty(contentStr)){
            content.setText(contentStr);
            contentTv.setText(contentStr);
        }

        // Title mode shows only the editor, forces the keyboard visible, tightens the margins,
        // caps input with CommentLengthFilter at 64 with a too-long message, and puts the cursor
        // at the end. isHide is set to false here so that an early outside tap hides the keyboard
        // instead of closing the page.
        if(type == TYPE_CAPTION){
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE  | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frameLayout.getLayoutParams();
            params.bottomMargin = DisplayUtils.dp2Px(25);
            params.topMargin = DisplayUtils.dp2Px(18);
            frameLayout.setLayoutParams(params);
            contentTv.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) confirm.getLayoutParams();
            params1.bottomMargin = DisplayUtils.dp2Px(20);
            confirm.setLayoutParams(params1);
            title.setText(R.string.live_notice_change_title);
            confirm.setText(R.string.live_start_complete);
            content.setHint(R.string.live_notice_edit_title);
            content.requestFocus();
            content.setSelection(content.getText().length());
            InputFilter[] filters = {new CommentLengthFilter(64, R.string.comment_too_long)};
            content.setFilters(filters);
            KeyBoardUtils.showSoftInput(this);
            isHide = false;
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    change(content.getText().toString());
                }
            });
        }else if(type == TYPE_INTRO){
            // Intro mode hides the keyboard, shows the scrolling read-only text, and disables the
            // editor with a 300-character cap. With isHide true, an outside tap closes the page.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            confirm.setText(R.string.live_notice_edit);
            title.setText(R.string.live_notice_title);
            KeyBoardUtils.hideSoftInput(this);
            isHide = true;
            contentTv.setVisibility(View.VISIBLE);
            contentTv.setMovementMethod(ScrollingMovementMethod.getInstance());
            content.setVisibility(View.GONE);
            content.setEnabled(false);
            content.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    // switch from read-only text to the editor
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            contentTv.setVisibility(View.GONE);
                            content.setVisibility(View.VISIBLE);
                            content.setEnabled(true);
                            content.requestFocus();
                            content.setSelection(content.getText().length());
                            KeyBoardUtils.showSoftInput(getActivity());
                            confirm.setText(R.string.live_start_complete);
                            confirm.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Tracker.onClick(v);
                                    change(content.getText().toString());
                                }
                            });
                        }
                    });

                }
            });
        }
    }

    /**
     * Whether the soft keyboard is hidden. It is written by initData and by the keyboard listener,
     * and read on ACTION_UP by the root touch listener.
     */
    protected boolean isHide;

    protected KeyBoardUtils mKeyboardUtils;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        root = findViewById(R.id.root);
        head = findViewById(R.id.head);
        title = findViewById(R.id.title);
        confirm = findViewById(R.id.confirm);
        content = findViewById(R.id.content);
        contentTv = findViewById(R.id.content_tv);
        frameLayout = findViewById(R.id.frame);
        close = findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        // ACTION_DOWN returns false when the touch starts inside contentTv, so the root does not
        // take that gesture; scrolling the read-only text therefore never closes the page.
        // Everywhere else it returns true, so this listener also receives the matching ACTION_UP.
        root.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        int x = (int) event.getRawX();
                        int y = (int) event.getRawY();
                        return !isTouchPointInView(contentTv, x, y);
                    case MotionEvent.ACTION_UP:
                        // tapping outside hides the keyboard first, then closes the page
                        if(!isHide){
                            KeyBoardUtils.hideSoftInput(getActivity());
                        }else {
                            setResult(Activity.RESULT_CANCELED);
                            finish();
                        }
                    default:
                        break;
                }
                return true;
            }
        });

        mKeyboardUtils = KeyBoardUtils.build();
        // On each keyboard visibility change, isHide follows the new state and the header slides
        // up when the keyboard shows and back down when it hides.
        mKeyboardUtils.setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.KeyboardListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int height, boolean hide) {
                isHide = hide;
                startUpOrDownAnim(!hide, height);
            }

            @Override
            public void onNavigationBarChanged(int height) {

            }
        });
    }

    /**
     * Animates only the header's translationY. Going up runs from 0 to -height/2 over 200 ms, so a
     * 600 px keyboard lifts it 300 px. Going down runs from the current offset back to 0 over 100
     * ms, so an interrupted slide still ends at rest. requestLayout runs when either animation
     * ends.
     */
    public void startUpOrDownAnim(boolean up, int height) {

        ObjectAnimator heightTransAnimator = null;

        if (up) {
            heightTransAnimator = ObjectAnimator.ofFloat(head, View.TRANSLATION_Y, 0, -height/2);
        } else if (!up) {
            heightTransAnimator = ObjectAnimator.ofFloat(head, View.TRANSLATION_Y, head.getTranslationY(), 0);
        }

        if (heightTransAnimator != null) {
            heightTransAnimator.setDuration(up ? 200 : 100);
            heightTransAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    head.requestLayout();
                }
            });
            heightTransAnimator.start();
        }
    }
}
