/*
 * Shows and edits the comment thread of one video passed in the intent under "article", inside a
 * blurred, full-screen activity. initView finds the views, initData checks the video and wires the
 * list and input, and onCreate defers the first onLoad, which pages comments by sending the id of
 * the last loaded comment as last_id. The shared mComments list is handed to CommentAdapter and
 * changed in place, with matching notify calls after each insert, removal or page. Replying,
 * deleting and reporting all act on this list by position or object. Unsent text is kept per reply
 * target in mDrafts, and the updated comment and vote counts are returned to the caller on back.
 */
package qsbk.app.remix.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import qsbk.app.core.model.User;
import qsbk.app.core.net.RequestCallback;
import qsbk.app.core.net.HttpClient;
import qsbk.app.core.net.response.BaseResponse;
import qsbk.app.core.net.response.BaseResponseExKt;
import qsbk.app.core.ui.base.BaseBlurActivity;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.CommonEditText;
import qsbk.app.core.widget.EmptyPlaceholderView;
import qsbk.app.core.widget.dialog.BaseDialog;
import qsbk.app.core.widget.dialog.DialogFragment;
import qsbk.app.core.widget.dialog.DialogBuilder;
import qsbk.app.core.widget.refresh.SwipeRefreshLayoutBoth;
import qsbk.app.remix.R;
import qsbk.app.remix.model.Comment;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.adapter.CommentAdapter;
import qsbk.app.remix.ui.widget.CommentOperationDialog;
import qsbk.app.remix.util.AccountManager;
import qsbk.app.remix.util.AppRouter;

public class CommentActivity extends BaseBlurActivity implements CommentAdapter.OnItemClickListener, EmptyPlaceholderView.EmptyClickListener {
    private Video mVideo;
    private CommentAdapter mCommentAdapter;
    /**
     * Backing list for the adapter, which receives this same instance; rows are added and removed
     * here and the adapter is then notified.
     */
    private ArrayList<Comment> mComments = new ArrayList<Comment>();
    private SwipeRefreshLayoutBoth mSwipeRefreshLayout;
    private RecyclerView mCommentList;
    private LinearLayoutManager mLinearLayoutManager;
    private CommonEditText mCommentET;
    private Button mBtnSend;
    private EmptyPlaceholderView mEmpty;
    /**
     * Set while a list request is in flight so that scroll and pull events do not start a second
     * load.
     */
    private boolean onLoading = false;
    /**
     * Cleared when a page comes back empty or a load fails; scrolling stops triggering loads after
     * that.
     */
    private boolean hasMore = true;
    /**
     * True when the video's author is the current user; item taps then open the reply/delete sheet
     * instead of a direct reply.
     */
    private boolean mIsAuthor = false;
    /**
     * Reply target and the comment being replied to; both go into the add request and are reset by
     * deleteDraft.
     */
    private User mReplyTo = null;
    private Comment mRefComment = null;
    private RelativeLayout llComment;
    /**
     * Draft key used when there is no reply target, so a top-level draft and per-user reply drafts
     * can coexist in mDrafts.
     */
    private final String DRAFT = "draft";
    /**
     * Unsent input keyed by reply target name or DRAFT; entries live only as long as this
     * activity.
     */
    private Map<String, String> mDrafts = new HashMap<>();

    @Override
    protected boolean isNeedImmersiveNavigationBar() {
        return true;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_comment;
    }

    /**
     * Saves the current field text under the active reply target's name, or under DRAFT when
     * replying to nobody, overwriting any earlier draft for that key.
     */
    private void addDraft() {
        final String userName = mReplyTo == null ? DRAFT : mReplyTo.name;
        mDrafts.put(userName, mCommentET.getText().toString());
    }

    /**
     * Posts the trimmed input as a new comment, replying to mRefComment/mReplyTo when set; a user
     * who is not logged in is sent to login and nothing is posted.
     */
    private void comment() {
        if (!AccountManager.getInstance().isLogin()) {
            AppRouter.toLogin(getActivity());
            return;
        }
        final String content = mCommentET.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showSnackbar(getString(R.string.comment_empty));
        } else {
            // The send button stays unclickable until onFinished, so repeated taps cannot post the
            // same text twice while a request is pending.
            mBtnSend.setClickable(false);
            String url = String.format("https://api.app.example/v1/pic/%1$s/comment/add", mVideo.id);
            HttpClient.getInstance().post(url, new RequestCallback() {
                @Override
                public Map<String, String> getParams() {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("content", content);
                    // The server receives "0" for ref_id and reply_to when this is a top-level
                    // comment rather than a reply.
                    map.put("ref_id", mRefComment != null ? mRefComment.id + "" : "0");
                    map.put("reply_to", mReplyTo != null ? mReplyTo.id + "" : "0");
                    return map;
                }

                // Builds the new row locally from the response id and the field text instead of
                // reloading, and puts it at the top of the list.
                @Override
                public void onSuccess(BaseResponse result) {
                    String comment = mCommentET.getText().toString();
                    mCommentET.setText("");
                    // hideInputBox stores the now empty text as a draft; deleteDraft below then
                    // removes that key and clears the reply target.
                    hideInputBox();
                    Comment item = new Comment();
                    item.id = result.parent.optLong("id");
                    item.content = comment;
                    item.createdAt = System.currentTimeMillis();
                    item.author = AccountManager.getInstance().getUser();
                    item.replyTo = mReplyTo;
                    if (mComments == null) {
                        mComments = new ArrayList<>();
                    }
                    mComments.add(0, item);
                    mCommentAdapter.notifyItemInserted(0);
                    // Rows after the insertion point shift down by one, so the whole range is
                    // refreshed, not only the inserted row.
                    mCommentAdapter.notifyItemRangeChanged(0, mComments.size());
                    mCommentList.scrollToPosition(0);
                    // Vote and comment counts come from the response so the title and the result
                    // returned in onBackPressed match the server.
                    mVideo.voteCount = result.getSimpleDataInt("vote_count");
                    mVideo.commentCount = result.getSimpleDataInt("comment_count");
                    setTitle(getString(R.string.comment_title, mVideo.commentCount));
                    deleteDraft();
                    mCommentET.setHint(getString(R.string.comment_hint));
                }

                @Override
                public void onFailed(int code, String message) {
                    showSnackbar(getString(R.string.comment_fail) + ": " + message);
                    // this error code asks the user to bind a mobile number first
                    if (code == -1511) {
                        DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
                            @Override
                            public void onNegativeActionClicked(DialogFragment fragment) {
                                super.onNegativeActionClicked(fragment);
                            }

                            @Override
                            public void onPositiveActionClicked(DialogFragment fragment) {
                                super.onPositiveActionClicked(fragment);
                                AppHelper.getInstance().getUserInfoProvider().toMobileBind(CommentActivity.this);
                            }
                        };
                        dialog.message(message).positiveAction(getString(R.string.bind_now)).negativeAction(getString(R.string.bind_later));
                        AppHelper.showDialogFragment(CommentActivity.this, dialog);
                    }
                }

                @Override
                public void onFinished() {
                    mBtnSend.setClickable(true);
                }
            }, "comment", true);
        }
        // Runs right after the request is started (or after the empty-input warning), so the text
        // still in the field is saved as a draft and the keyboard is hidden before any response
        // arrives.
        hideInputBox();
    }

    /**
     * Deletes the comment at position; positions outside the list, including -1 from a failed
     * indexOf, are ignored.
     */
    private void deleteComment(final int position) {
        if (position >= mComments.size() || position < 0) {
            return;
        }
        // The URL is built before removal because it needs the comment's id from the list.
        String url = String.format("https://api.app.example/v1/pic/%1$s/comment/%2$s/delete", mVideo.id, mComments.get(position).id);
        // The row is removed at once, before the server answers; a failed request leaves it
        // removed.
        removeComment(position);
        HttpClient.getInstance().post(url, new RequestCallback() {
            @Override
            public void onSuccess(BaseResponse result) {
                int errCode = result.getSimpleDataInt("err");
                if (errCode == 0) {
                    ToastUtils.Short(getString(R.string.comment_delete_success));
                } else {
                    // A non-zero "err" is shown as the code followed by the server message.
                    ToastUtils.Short(errCode + result.getSimpleDataStr("err_msg"));
                }
            }

            @Override
            public void onFailed(int code, String msg) {
            }
        });
    }

    /**
     * Drops the draft for the current reply target and then resets the target, so the next send is
     * a top-level comment; the key has to be read before mReplyTo is cleared.
     */
    private void deleteDraft() {
        final String userName = mReplyTo == null ? DRAFT : mReplyTo.name;
        mDrafts.remove(userName);
        mReplyTo = null;
        mRefComment = null;
    }

    /**
     * Starts the next page only when the last visible row is within three of the end; for example,
     * with 20 items, the first visible at 12 and 5 visible, 17 >= 17 loads, while the pull
     * indicator is simply stopped otherwise.
     */
    private void doLoadMore() {
        long lastId = 0L;
        int visibleItemCount = mLinearLayoutManager.getChildCount();
        int totalItemCount = mLinearLayoutManager.getItemCount();
        int firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();
        if (visibleItemCount + firstVisibleItem >= totalItemCount - 3) {
            lastId = getLastCommentId();
            // The last row's id becomes the paging cursor that onLoad sends as last_id.
            mLast = lastId;
            onLoad();
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @NonNull
    private long getLastCommentId() {
        long lastId;
        lastId = 0L;
        if (mComments.size() > 0) {
            lastId = mComments.get(mComments.size() - 1).id;
        }
        return lastId;
    }

    @Override
    protected void initData() {
        final Intent intent = getIntent();

        if (intent != null) {
            mVideo = (Video) intent.getSerializableExtra("article");
        }
        if (mVideo == null || mVideo.author == null) {
            finish();
            return;
        }
        mIsAuthor = mVideo.author.isMe();
        // The layout is told the list can always scroll up, and can scroll down only when the
        // parent's check for the child says so.
        mSwipeRefreshLayout.setOnChildScrollCallback(new SwipeRefreshLayoutBoth.ChildScrollCallback() {
            @Override
            public boolean canChildScrollUp(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                return true;
            }

            @Override
            public boolean canChildScrollDown(@NonNull SwipeRefreshLayoutBoth parent, @Nullable View child) {
                return parent.canScrollVertically(child, 1);
            }
        });
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutBoth.OnRefreshListener() {
            @Override
            public void onRefresh(SwipeRefreshLayoutBoth.SwipeRefreshLayoutDirection direction) {
                // Pull events that arrive while a load is running are ignored.
                if (onLoading) {
                    return;
                }
                doLoadMore();
            }
        });
        // Fills the list with up to 10 empty Comment rows (a count of 25 gives 10, 3 gives 3) so
        // the list has rows before data arrives; the first page response clears them.
        int commentCount = mVideo.commentCount >= 10 ? 10 : mVideo.commentCount;
        // empty placeholder items, at most 10
        for (int i = 0; i < commentCount; i++) {
            mComments.add(new Comment());
        }
        setTitle(getString(R.string.comment_title, mVideo.commentCount));
        mLinearLayoutManager = new LinearLayoutManager(this);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter gets the author id along with the shared list.
        mCommentAdapter = new CommentAdapter(this, mVideo.author.id, mComments);
        mCommentAdapter.setOnItemClickLitener(this);
        mCommentList.setAdapter(mCommentAdapter);
        mCommentList.setHasFixedSize(true);
        mCommentList.setItemAnimator(new DefaultItemAnimator());
        mCommentList.setLayoutManager(mLinearLayoutManager);
        mCommentList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls (dy > 0) check for the next page, and only when no load is
                // running and more pages are expected.
                if (!onLoading && hasMore) {
                    if (dy > 0) {
                        doLoadMore();
                    }
                }
            }
        });

        mCommentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is only visible while the field holds text.
                mBtnSend.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

        mCommentET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                if (hasFocus) {
                    // Focusing the input hides the empty/error placeholder so it does not cover
                    // the typing area.
                    mEmpty.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initView() {
        // Title starts with a count of 0 until initData or the first page sets the real count.
        setTitle(getString(R.string.comment_title, 0));

        findViewById(R.id.iv_up).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                onBackPressed();
            }
        });


        mSwipeRefreshLayout = findViewById(R.id.refresher);
        mCommentList = findViewById(R.id.recyclerview);
        mCommentET = findViewById(R.id.comment);
        // Input is capped by CommentLengthFilter at 120 with the comment_too_long message as its
        // argument.
        InputFilter[] filters = {new CommentLengthFilter(120, R.string.comment_too_long)};
        mCommentET.setFilters(filters);

        mBtnSend = findViewById(R.id.send);
        mBtnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                comment();
            }
        });
        // With a transparent status bar the button's top margin grows by the status bar height.
        if (AppHelper.isSupportForTransparentStatusBar()) {
            ((ViewGroup.MarginLayoutParams) mBtnSend.getLayoutParams()).topMargin += DisplayUtils.getStatusBarHeight();
        }
        mEmpty = findViewById(R.id.empty);
        llComment = findViewById(R.id.ll_comment);
        KeyBoardUtils.build().setOnKeyboardHiddenChangedListener(this, new KeyBoardUtils.KeyboardListener() {
            @Override
            public void onSoftKeyboardHiddenChanged(int marginButtom, boolean hidden) {
                // Keeps the comment bar above the soft keyboard by setting its bottom margin to
                // the value the listener reports.
                DisplayUtils.setTransparentNavigationBar(getActivity(), hidden);
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llComment.getLayoutParams();
                layoutParams.bottomMargin = marginButtom;
                llComment.setLayoutParams(layoutParams);
            }

            @Override
            public void onNavigationBarChanged(int marginButtom) {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) llComment.getLayoutParams();
                // On navigation bar changes the margin is shifted by the hide height minus the
                // last keyboard height rather than replaced.
                int statusBarSize = getNavigationHideHeight() - getPreviousKeyboardHeight();
                layoutParams.bottomMargin += statusBarSize;
                llComment.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Saves a draft before hiding the keyboard, so text is kept whenever the input is dismissed
     * this way.
     */
    private void hideInputBox() {
        addDraft();
        KeyBoardUtils.hideSoftInput(this);
    }

    /**
     * Paging cursor sent as last_id: 0 asks for the first page, any other value is the id of the
     * last comment already shown.
     */
    private long mLast = 0;

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("commentCount", mVideo.commentCount);
        intent.putExtra("voteCount", mVideo.voteCount);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
        // A downward fling whose raw Y grows by more than 200 pixels closes the screen like back;
        // events missing a start or end point are not handled.
        mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }

                if (e2.getRawY() - e1.getRawY() > 200) {
                    onBackPressed();
                    return true;
                }
                return super.onFling(e1, e2, velocityX, velocityY);
            }
        });

        // The first load is posted through mHandler instead of being called inline, so it runs
        // after onCreate has returned.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onLoad();
            }
        });
    }

    /**
     * Requests one page of comments after mLast; nothing happens before a video is set.
     */
    private void onLoad() {
        if (mVideo == null) {
            return;
        }
        onLoading = true;
        String url = String.format("https://api.app.example/v1/pic/%1$s/comment/list", mVideo.id);
        HttpClient.getInstance().get(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("last_id", "" + mLast);
                return map;
            }

            @Override
            public void onSuccess(BaseResponse result) {
                // A first-page response replaces the whole list, which removes the placeholder
                // rows, and resets the title and counts from "total" and "vote_count".
                if (0L == mLast) {
                    mComments.clear();
                    mVideo.commentCount = Integer.parseInt(result.getSimpleDataStr("total"));
                    setTitle(getString(R.string.comment_title, mVideo.commentCount));
                    mVideo.voteCount = result.getSimpleDataInt("vote_count");
                }
                List<Comment> comments = BaseResponseExKt.getListResponse(result, "comments", new TypeToken<List<Comment>>() {
                });
                // An empty or missing comments array ends paging; the "no more" toast appears only
                // when the user pulled for it.
                hasMore = !(comments == null || comments.size() <= 0);
                if (hasMore) {
                    mComments.addAll(comments);
                } else if (mSwipeRefreshLayout.isRefreshing()) {
                    ToastUtils.Short(getString(R.string.no_more_content));
                }
                if (mCommentAdapter != null) {
                    mCommentAdapter.notifyDataSetChanged();
                }
                // With no comments at all the placeholder shows the empty state; otherwise it is
                // hidden and pulling is enabled.
                if (mComments == null || mComments.isEmpty()) {
                    mEmpty.setEmptyContent(R.drawable.ic_comment_empty, R.string.no_comment);
                } else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setEnabled(true);
                }
            }

            @Override
            public void onFailed(int code, String msg) {
                // A failed first page also drops the placeholder rows; with an empty list the
                // error view is shown and its click retries through onEmptyClick.
                if (0L == mLast) {
                    mComments.clear();
                    if (mCommentAdapter != null) {
                        mCommentAdapter.notifyDataSetChanged();
                    }
                }
                if (mComments.isEmpty()) {
                    mEmpty.showError(CommentActivity.this, code, CommentActivity.this);
                    mSwipeRefreshLayout.setEnabled(false);
                } else {
                    mEmpty.hide();
                    mSwipeRefreshLayout.setEnabled(true);
                }
                // After any failure scrolling stops asking for more pages.
                hasMore = false;
            }

            @Override
            public void onFinished() {
                // Runs after success or failure, so the loading flag and the refresh indicator are
                // always reset.
                onLoading = false;
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Removes a row, refreshes the rows after it (their count is size minus position after
     * removal) and decrements the title count.
     */
    private void removeComment(int position) {
        mComments.remove(position);
        mCommentAdapter.notifyItemRemoved(position);
        mCommentAdapter.notifyItemRangeChanged(position, mComments.size() - position);
        mVideo.commentCount--;
        setTitle(getString(R.string.comment_title, mVideo.commentCount));
    }

    private GestureDetector mGestureDetector;

    @Override
    public void onEmptyClick(View view) {
        mEmpty.setVisibility(View.GONE);
        onLoad();
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (position >= mComments.size()) {
            return;
        }
        if (mIsAuthor) {
            showBottomSheet(position);
        } else {
            mRefComment = mComments.get(position);
            mReplyTo = mRefComment.author;
            showInputBox(mReplyTo.name);
        }
    }

    @Override
    public void onItemLongClick(View view, final int position) {
        if (mComments == null || mComments.size() == 0 || position >= mComments.size()) {
            return;
        }
        final String mReasons[] = {
                getString(R.string.comment_report_sex_violence),
                getString(R.string.comment_report_fake_ad),
                getString(R.string.comment_report_abuse)
        };
        // The comment object is captured so its current index can be found again when the report
        // is confirmed, even if the list changed meanwhile.
        final Comment target = mComments.get(position);
        DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                if (!AccountManager.getInstance().isLogin()) {
                    AppRouter.toLogin(CommentActivity.this);
                } else {
                    int index = mComments.indexOf(target);
                    if (index >= 0) {
                        // Reason indices 0 to 2 are sent as report types 1 to 3.
                        reportComment(index, getSelectedIndex() + 1);
                    }
                }
                super.onPositiveActionClicked(fragment);
            }

        };
        dialog.items(mReasons, 0)
                .title(getString(R.string.comment) + ": " + mComments.get(position).content)
                .positiveAction(getString(R.string.comment_report))
                .negativeAction(getString(R.string.comment_cancel));
        AppHelper.showDialogFragment(this, dialog);
    }

    /**
     * Reports a comment by its own picId and id, then removes it from the list once the server
     * accepts the report.
     */
    private void reportComment(final int commentPosition, final int reportType) {
        final Comment comment = mComments.get(commentPosition);
        String url = String.format("https://api.app.example/v1/pic/%1$s/comment/%2$s/report", comment.picId, comment.id);
        HttpClient.getInstance().post(url, new RequestCallback() {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> map = new HashMap<String, String>();
                // The report carries the video's tag and creator ids, the current user's id as
                // informer, and the reason type.
                map.put("tag_id", Long.toString(mVideo.tagId));
                map.put("creator_id", Long.toString(mVideo.author.id));
                map.put("informer_id", AccountManager.getInstance().getUserIdStr());
                map.put("type", Integer.toString(reportType));
                return map;
            }

            @Override
            public void onSuccess(BaseResponse result) {
                showSnackbar(getString(R.string.share_report_success));
                // The position was captured when the dialog opened, so the comment is looked up
                // again when the report succeeds.
                int index = mComments.indexOf(comment);
                if (index >= 0) {
                    removeComment(index);
                }
            }
        });

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * Shows the author's operation sheet; both actions use the position captured when the sheet
     * opened.
     */
    private void showBottomSheet(final int position) {
        mCommentOperationDialog = new CommentOperationDialog(this);
        mCommentOperationDialog.setReplyListener(new BaseDialog.ClickCallback() {
            @Override
            public void click() {
                {
                    mRefComment = mComments.get(position);
                    mReplyTo = mRefComment.author;
                    showInputBox(mReplyTo.name);
                }
            }
        });
        mCommentOperationDialog.setDeleteListener(new BaseDialog.ClickCallback() {
            @Override
            public void click() {
                showDeleteCommentDialog(position);
            }
        });
        mCommentOperationDialog.show();
    }

    private void showDeleteCommentDialog(final int position) {
        // A position outside the list gives a null target, whose indexOf is -1, which
        // deleteComment ignores.
        final Comment target = position >= 0 && position < mComments.size() ? mComments.get(position) : null;
        DialogBuilder.ActionDialogBuilder dialog = new DialogBuilder.ActionDialogBuilder(R.style.SimpleDialog) {
            @Override
            public void onNegativeActionClicked(DialogFragment fragment) {
                super.onNegativeActionClicked(fragment);
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                // The index is looked up again on confirmation, so a comment that moved while the
                // dialog was open is still the one deleted.
                deleteComment(mComments.indexOf(target));
                super.onPositiveActionClicked(fragment);
            }
        };
        dialog.message(getString(R.string.comment_delete_warning)).positiveAction(getString(R.string.comment_confirm)).negativeAction(getString(R.string.comment_cancel));
        AppHelper.showDialogFragment(this, dialog);
    }

    /**
     * Opens the input for a reply target name, restoring that target's draft if one exists. For
     * example, with no draft for "Ann" the hint becomes the reply text plus "Ann: ", and a saved
     * "hi" for her is put back into the field instead.
     */
    private void showInputBox(String to) {
        mCommentET.setText("");
        if (TextUtils.isEmpty(to)) {
            to = DRAFT;
        }
        // Without a name the DRAFT key is used; an empty top-level draft shows the default hint,
        // while a non-empty one is restored through the last branch.
        if (to.equals(DRAFT) && TextUtils.isEmpty(mDrafts.get(DRAFT))) {
            mCommentET.setHint(getString(R.string.comment_hint));
        } else if (!mDrafts.containsKey(to)) {
            mCommentET.setHint(getString(R.string.comment_detail_reply) + " " + to + ": ");
        } else {
            mCommentET.setText(mDrafts.get(to));
        }

        mCommentET.setFocusable(true);
        mCommentET.setFocusableInTouchMode(true);
        mCommentET.requestFocus();
        // On the author path, which comes from the operation sheet, the keyboard is shown after
        // 500 ms; otherwise it is toggled at once.
        if (mIsAuthor) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyBoardUtils.showSoftInput(CommentActivity.this);
                }
            }, 500);
        } else {
            KeyBoardUtils.toggleSoftInput(this);
        }
    }

    private CommentOperationDialog mCommentOperationDialog;
}
