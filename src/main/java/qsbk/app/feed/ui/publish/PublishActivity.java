/*
 * Provides the shared screen for composing a feed post: a text box capped at TEXT_LIMIT
 * characters, an optional topic, and buttons that switch to the video or image publish screens
 * through ARouter paths. Subclasses plug in through the hook methods getPublishTypeContentId,
 * isPublishFeedEmpty, getPublishFeed, setPublishFeed, toPickerContent and onSendBtnClicked, which
 * here default to no feed. A draft of type path, text and feed JSON lives in AppSettings: initData
 * restores it, onBackPressed saves or deletes it, and switching type deletes it before navigating.
 * setSendBtnEnabled recomputes the counter and send-button state after each edit, topic result or
 * restored feed.
 */
package qsbk.app.feed.ui.publish;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.bytedance.applog.tracker.Tracker;

import kotlin.Unit;

import qsbk.app.core.map.CachedLocation;
import qsbk.app.core.map.LocationDelegate;
import qsbk.app.core.model.Topic;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.AppCheckUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.feed.R;

@Route(path = "/feed/publish", extras = 1)
public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult tell the topic picker's result apart from others.
     */
    private final int REQUEST_CODE_ADD_TOPIC = 10000;

    /**
     * Maximum length, enforced by the input filter and shown in the counter, for example "15/200".
     */
    private final int TEXT_LIMIT = 200;

    protected CachedLocation mLocation;
    /**
     * The location callback is routed into onLocationChanged, which stores the value and refreshes
     * the location row.
     */
    protected final LocationDelegate mLocationDelegate = new LocationDelegate(this.getLifecycle(), true, location -> onLocationChanged(location));
    /**
     * Null means no topic is chosen; the value is forwarded to the other publish type screens by
     * toPublishType.
     */
    protected Topic mTopic = null;
    private EditText etContent;
    private TextView tvTextCount;
    protected TextView btnSend;
    private TextView tvLocation;
    private ImageView ivTopicDelete;
    private TextView tvTopic;

    @Override
    public void finish() {
        super.finish();
        // Zero animations make finishing look like an instant switch, matching the
        // withTransition(0, 0) used in toPublishType.
        overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_publish;
    }

    public String getPublishContent() {
        // Trimmed text feeds the emptiness checks, the counter, the draft and the hand-off, so
        // input of only spaces counts as empty and the counter shows 0.
        return etContent.getText().toString().trim();
    }

    @Override
    protected void initData() {
        // When the AppCheckUtils flag is set, the topic row is hidden and any topic extra is
        // ignored; otherwise a "topic" extra preselects the topic.
        if (AppCheckUtils.isInReview) {
            findViewById(R.id.line_topic).setVisibility(View.GONE);
            findViewById(R.id.fl_topic).setVisibility(View.GONE);
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                Topic topic = (Topic) intent.getSerializableExtra("topic");
                setTopic(topic);
            }
        }
        // Needs etContent, which initView binds, and may navigate to the saved draft type and
        // finish this screen.
        onRestoreDraft();
    }

    @Override
    protected void initView() {
        setTitle(getString(R.string.live_share_publish));
        setOnUpClickListener(this);

        // Subclasses supply a layout id to fill the type-specific area; the base value 0 leaves
        // the stub uninflated.
        ViewStub viewStubPublishType = findViewById(R.id.stub_publish_type);
        if (viewStubPublishType != null) {
            if (getPublishTypeContentId() > 0) {
                viewStubPublishType.setLayoutResource(getPublishTypeContentId());
                viewStubPublishType.inflate();
            }
        }

        InputFilter[] filters = {new InputFilter.LengthFilter(TEXT_LIMIT)};
        etContent = findViewById(R.id.et_content);
        etContent.setFilters(filters);
        // Only afterTextChanged acts, refreshing the counter and send state after each edit.
        etContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                setSendBtnEnabled();
            }
        });

        tvTextCount = findViewById(R.id.tv_text_count);


        btnSend = findViewById(R.id.tv_action);
        btnSend.setText(R.string.feed_publish);
        btnSend.setVisibility(View.VISIBLE);
        btnSend.setOnClickListener(this);

        tvLocation = findViewById(R.id.tv_location);

        tvTopic = findViewById(R.id.tv_topic);
        tvTopic.setOnClickListener(this);

        ivTopicDelete = findViewById(R.id.iv_topic_delete);
        ivTopicDelete.setOnClickListener(this);

        findViewById(R.id.btn_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                // Tapping the current type's button opens its picker; tapping the other type goes
                // through draft deletion and the confirm dialog.
                if (!(PublishActivity.this instanceof PublishVideoActivity)) {
                    showChangeFeedTypeConfirmDialog("/feed/publish/video");
                } else {

                    toPickerContent();
                }
            }
        });
        findViewById(R.id.btn_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (!(PublishActivity.this instanceof PublishImageActivity)) {
                    showChangeFeedTypeConfirmDialog("/feed/publish/image");
                } else {
                    toPickerContent();
                }
            }
        });
    }

    /**
     * The Kotlin lambda type requires a Unit return, satisfied here by returning null.
     */
    private Unit onLocationChanged(CachedLocation location) {
        mLocation = location;
        onUpdateLocation();
        return null;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result with data changes the topic, so cancelling the picker keeps the
        // current one; the send state is refreshed for every result.
        if (requestCode == REQUEST_CODE_ADD_TOPIC && resultCode == RESULT_OK) {
            if (data != null) {
                Topic topic = (Topic) data.getSerializableExtra("topic");
                setTopic(topic);
            }
        }
        setSendBtnEnabled();
    }

    @Override
    public void onBackPressed() {
        // With no text and no attached feed, the draft is cleared and the screen closes directly;
        // otherwise "不保留" deletes the draft and "保留" saves it, and both finish.
        if (TextUtils.isEmpty(getPublishContent()) && isPublishFeedEmpty()) {
            onDeleteDraft();
            super.onBackPressed();
        } else {
            // 保留此次编辑？
            DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                    PublishActivity.this.onDeleteDraft();
                    PublishActivity.this.finish();
                }

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    PublishActivity.this.onSaveDraft();
                    PublishActivity.this.finish();
                }
            };
            dialog.message("保留此次编辑？");
            dialog.negativeAction("不保留");
            dialog.positiveAction("保留");
            AppHelper.showDialogFragment(getActivity(), dialog);
        }
    }

    @Override
    public void onClick(View view) {
        Tracker.onClick(view);
        int id = view.getId();
        // The up button was bound through setOnUpClickListener and shares the back-press draft
        // logic.
        if (id == R.id.iv_up) {
            onBackPressed();

        } else if (id == R.id.tv_action) {
            onSendBtnClicked();

        } else if (id == R.id.tv_topic) {
            startActivityForResult(new Intent(getActivity(), PublishAddTopicActivity.class), REQUEST_CODE_ADD_TOPIC);
        } else if (id == R.id.iv_topic_delete) {
            // Resets the topic row to its unselected look and clears mTopic so no topic is carried
            // to another type or screen.
            tvTopic.setText(R.string.feed_add_topic);
            tvTopic.setTextColor(Color.parseColor("#909090"));
            tvTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_publish_ic_topic, 0, 0, 0);
            ivTopicDelete.setVisibility(View.GONE);
            mTopic = null;
        }
    }


    /**
     * Only error -1717 opens a dialog; every other code is ignored. The positive action opens the
     * mobile binding flow.
     */
    protected void checkRealNameVerify(int errCode, String msg) {
        // -1717: the account has to bind a mobile number before publishing
        if (errCode == -1717) {
            DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                @Override
                public void onNegativeActionClicked(DialogFragment fragment) {
                    super.onNegativeActionClicked(fragment);
                }

                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    AppHelper.getInstance().getUserInfoProvider().toMobileBind(PublishActivity.this.getActivity(), 2);
                }
            };
            dialog.message(msg).positiveAction(getString(R.string.bind_now)).negativeAction(getString(R.string.bind_later));
            AppHelper.showDialogFragment(this, dialog);
        }
    }

    /**
     * Returns true after showing a toast when the text is over the limit, so true means the
     * content is rejected.
     */
    public boolean checkPublishContent() {
        if (getPublishContent().length() > TEXT_LIMIT) {
            ToastUtils.Short(R.string.comment_error_length_limit);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
    }

    /**
     * 0 marks the base screen with no type-specific area; onRestoreDraft also uses it to tell the
     * base screen from a type screen.
     */
    protected int getPublishTypeContentId() {
        return 0;
    }

    /**
     * Empty strings mean no draft, which is what onRestoreDraft tests with isEmpty.
     */
    protected void onDeleteDraft() {
        AppSettings.INSTANCE.setFeedDraftType("");
        AppSettings.INSTANCE.setFeedDraftContent("");
        AppSettings.INSTANCE.setFeedDraftData("");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the location row each time the screen returns to the foreground.
        onUpdateLocation();
    }

    private void onRestoreDraft() {
        String draftType = AppSettings.INSTANCE.getFeedDraftType();
        // Only the base screen redirects to the saved draft's type, so a type screen restoring its
        // own draft does not navigate again.
        if (!TextUtils.isEmpty(draftType) && getPublishTypeContentId() == 0) {
            toPublishType(draftType);
            return;
        }
        // Text passed by toPublishType from another type screen wins over the saved draft text.
        String content = null;
        Intent intent = getIntent();
        if (intent != null) {
            content = intent.getStringExtra("content");
        }
        if (TextUtils.isEmpty(content)) {
            content = AppSettings.INSTANCE.getFeedDraftContent();
        }
        if (!TextUtils.isEmpty(content)) {
            etContent.setText(content);
            // Places the cursor after the restored text.
            etContent.setSelection(content.length());
        }
        String feeddata = AppSettings.INSTANCE.getFeedDraftData();
        // A saved feed JSON is rebuilt by the subclass; without one the picker opens at once, so a
        // new image post starts in the picker.
        if (!TextUtils.isEmpty(feeddata)) {
            setPublishFeed(feeddata);
            setSendBtnEnabled();
        } else {
            toPickerContent();
        }
    }

    protected void onSaveDraft() {
        // The base screen saves an empty type, so onRestoreDraft later stays on the base screen.
        String type = "";
        if (this instanceof PublishVideoActivity) {
            type = "/feed/publish/video";
        } else if (this instanceof PublishImageActivity) {
            type = "/feed/publish/image";
        }
        AppSettings.INSTANCE.setFeedDraftType(type);
        String content = getPublishContent();
        AppSettings.INSTANCE.setFeedDraftContent(content);
        Object feedObject = getPublishFeed();
        // The feed is serialized with Gson; a null feed is stored as an empty string, which means
        // no feed on restore.
        if (feedObject != null) {
            String json = AppHelper.getGson().toJson(feedObject);
            AppSettings.INSTANCE.setFeedDraftData(json);
        } else {
            AppSettings.INSTANCE.setFeedDraftData("");
        }
    }

    /**
     * The base screen has no feed type, so publishing only asks the user to pick one; subclasses
     * override this.
     */
    protected void onSendBtnClicked() {
        ToastUtils.Short("请选择图文类型");
    }

    private void onUpdateLocation() {
        if (mLocation != null) {
            tvLocation.setText(mLocation.city);
            tvLocation.setVisibility(View.GONE);
            findViewById(R.id.line_location).setVisibility(View.GONE);
        } else {
            tvLocation.setVisibility(View.GONE);
            findViewById(R.id.line_location).setVisibility(View.GONE);
        }
    }

    protected void setSendBtnEnabled() {
        String content = getPublishContent();
        tvTextCount.setText(String.format("%d/%d", content.length(), TEXT_LIMIT));
        // Enabled only when the trimmed text is non-empty and the subclass reports a feed; the
        // base isPublishFeedEmpty always returns true, so the base button stays disabled.
        btnSend.setEnabled(!TextUtils.isEmpty(content) && !isPublishFeedEmpty());
    }

    private void setTopic(Topic topic) {
        // A null topic leaves the current selection unchanged.
        if (topic != null) {
            mTopic = topic;
            ivTopicDelete.setVisibility(View.VISIBLE);
            tvTopic.setText(topic.title);
            tvTopic.setTextColor(Color.parseColor("#55BDFB"));
            tvTopic.setCompoundDrawablesWithIntrinsicBounds(R.drawable.feed_publish_ic_topic_selected, 0, 0, 0);
        }
    }

    protected void showChangeFeedTypeConfirmDialog(final String path) {
        // 切换图文类型，删除草稿
        onDeleteDraft();

        // 如果当前内容为空，直接切换到对应类型页面
        if (!isPublishFeedEmpty()) {
            // 提示用户切换后之前内容会被替换
            DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog_Fullscreen) {
                @Override
                public void onPositiveActionClicked(DialogFragment fragment) {
                    super.onPositiveActionClicked(fragment);
                    toPublishType(path);
                }
            };
            dialog.message("添加后之前内容将被替换").negativeAction(getString(R.string.setting_cancel)).positiveAction(getString(R.string.setting_confirm)).setCancelable(false);
            AppHelper.showDialogFragment(getActivity(), dialog);
        } else {
            toPublishType(path);
        }
    }

    protected void toPickerContent() {

    }

    private void toPublishType(String path) {
        // The target screen reads the "content" and "topic" extras in onRestoreDraft and initData;
        // finishing removes this screen so only one publish screen remains.
        ARouter.getInstance().build(path)
                .withSerializable("content", getPublishContent())
                .withSerializable("topic", mTopic)
                .withTransition(0, 0)
                .navigation();
        finish();
    }

    /**
     * Base default: no feed is attached; type screens override it.
     */
    protected boolean isPublishFeedEmpty() {
        return true;
    }

    public Object getPublishFeed() {
        return null;
    }

    public void setPublishFeed(String feedJson) {

    }
}
