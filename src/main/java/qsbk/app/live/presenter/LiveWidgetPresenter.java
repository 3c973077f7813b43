/*
 * Lets a user pick a text or picture decoration from a two-tab menu, shows it as a draggable view
 * inside a container, and broadcasts its id, type, position and text as a live message. Incoming
 * messages of type 226 rebuild the same view at the received spot, or remove it when their kind is
 * -1. selectWidget sets the shared fields mSelectedWidgetData, mSelectedWidgetType, widgetView and
 * widgetEditText, which sendLiveWidgetMessage later reads. Position travels as a fraction of the
 * free space, which is the container size minus the widget size, so senders and receivers with
 * different screen sizes place it at the same relative spot.
 */
package qsbk.app.live.presenter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bytedance.applog.tracker.Tracker;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import app.core.user.UserInfoHelper;
import qsbk.app.core.model.LiveWidgetData;
import qsbk.app.core.utils.CommentLengthFilter;
import qsbk.app.core.utils.DisplayUtils;
import qsbk.app.core.utils.KeyBoardUtils;
import qsbk.app.core.utils.MagicIndicatorFactory;
import qsbk.app.core.utils.TemplateUtils;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.core.widget.magicindicator.MagicIndicator;
import qsbk.app.core.widget.magicindicator.MagicIndicatorHelper;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.CommonNavigator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import qsbk.app.core.widget.magicindicator.buildins.commonnavigator.titles.ScaleTransitionPagerTitleView;
import qsbk.app.live.R;
import qsbk.app.live.model.LiveMessage;
import qsbk.app.live.model.LiveWidgetMessage;
import qsbk.app.live.model.LiveWidgetMessageContent;
import qsbk.app.live.ui.LiveBaseActivity;
import qsbk.app.live.ui.fragment.LiveWidgetFragment;
import qsbk.app.live.widget.DragFrameLayout;

public class LiveWidgetPresenter extends LivePresenter {
    private View mMenuWidget;
    /**
     * Holds at most one widget view, because every selection or removal first calls
     * removeAllViews.
     */
    private FrameLayout mWidgetContainer;
    private View mWidgetContainerTop, mWidgetContainerBottom;
    private ViewPager mViewPager;
    private String[] mTabStrings;
    private LiveWidgetFragment[] mTabFragments;
    /**
     * Title views are cached by tab index, so the navigator gets the same instance each time it
     * asks for a given tab.
     */
    private SparseArray<PagerTitleView> mPagerTitleViews = new SparseArray<>();
    /**
     * The item now shown, or null when nothing is shown; selectWidget compares it with id and type
     * to skip rebuilding the same item.
     */
    private LiveWidgetData mSelectedWidgetData;
    /**
     * Type 1 means a text item, which also shows the editable text field.
     */
    private int mSelectedWidgetType;
    private EditText widgetEditText;
    private DragFrameLayout widgetView;
    /**
     * The widget size is fixed at 150 by 75 dp and is used for centering, drag limits and the
     * fraction encoding.
     */
    private int widgetViewWidth = DisplayUtils.dp2Px(150);
    private int widgetViewHeight = DisplayUtils.dp2Px(75);

    public LiveWidgetPresenter(FragmentActivity activity) {
        super(activity);
        // Listeners and the top and bottom views are set up only when the container exists in the
        // layout.
        mWidgetContainer = findViewById(R.id.live_widget_container);
        if (mWidgetContainer != null) {
            // A tap on the container hides the keyboard and takes focus away from the widget text.
            mWidgetContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tracker.onClick(v);
                    KeyBoardUtils.hideSoftInput(getActivity());
                    if (widgetEditText != null) {
                        widgetEditText.clearFocus();
                    }
                }
            });
            // The container starts non-clickable so touches pass through to what lies behind it;
            // the focus listener in selectWidget makes it clickable only while the text has focus.
            mWidgetContainer.setClickable(false);
            mWidgetContainerTop = findViewById(R.id.live_widget_container_top);
            mWidgetContainerBottom = findViewById(R.id.live_widget_container_bottom);
        }
    }

    /**
     * Returns the cached title or builds one whose click moves the pager to the same index.
     */
    private PagerTitleView getPagerTitleView(final int index) {
        if (mPagerTitleViews.get(index) != null) {
            return mPagerTitleViews.get(index);
        }
        ScaleTransitionPagerTitleView titleView = new ScaleTransitionPagerTitleView(getActivity());
        titleView.setId(index);
        titleView.setMinScale(0.0F);
        titleView.setNormalColor(-6316129);
        titleView.setSelectedColor(-13487309);
        titleView.setText(mTabStrings[index]);
        titleView.setTextSize(16.0F);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                mViewPager.setCurrentItem(index);
            }
        });
        mPagerTitleViews.put(index, titleView);
        return titleView;
    }

    @Override
    public void detachActivity() {
        // Only the activity reference is cleared; the views, fragments and selection held in
        // fields stay in place.
        mActivity = null;
    }

    public void doMenuWidget() {
        // In PK mode the menu is refused with a toast.
        if (mActivity.isInPkMode()) {
            ToastUtils.Short(R.string.live_pk_disable_widget);
            return;
        }
        // The first call inflates the stub and wires the tabs, then calls itself so the second
        // pass takes the else branch and shows the menu; if the stub is missing, nothing happens.
        if (mMenuWidget == null) {
            ViewStub stub = findViewById(R.id.live_menu_widget_stub);
            if (stub != null) {
                mMenuWidget = stub.inflate();
                mViewPager = mMenuWidget.findViewById(R.id.widget_pager);
                MagicIndicator tabBar = mMenuWidget.findViewById(R.id.widget_tab_bar);
                mTabStrings = new String[] {getString(R.string.live_menu_widget_text), getString(R.string.live_menu_widget_pic)};
                final LiveWidgetFragment fragmentText = LiveWidgetFragment.newInstance(LiveWidgetFragment.TYPE_TEXT);
                final LiveWidgetFragment fragmentPic = LiveWidgetFragment.newInstance(LiveWidgetFragment.TYPE_PIC);
                // Both fragments share one listener, which clears marks in both lists so only one
                // item across the two tabs stays selected, then selects, broadcasts and refreshes
                // both lists.
                LiveWidgetFragment.WidgetSelectedListener listener = new LiveWidgetFragment.WidgetSelectedListener() {
                    @Override
                    public void onWidgetSelected(LiveWidgetData data, int type) {
                        fragmentText.clearSelected();
                        fragmentPic.clearSelected();
                        selectWidget(data, type);

                        // A text item sends its current trimmed text; a picture item sends an
                        // empty string.
                        sendLiveWidgetMessage(mSelectedWidgetType == 1 ? widgetEditText.getText().toString().trim() : "");

                        fragmentText.notifyDataSetChanged();
                        fragmentPic.notifyDataSetChanged();
                    }
                };
                fragmentText.setWidgetSelectedListener(listener);
                fragmentPic.setWidgetSelectedListener(listener);
                mTabFragments = new LiveWidgetFragment[] {fragmentText, fragmentPic};
                CommonNavigator commonNavigator = new CommonNavigator(getActivity());
                commonNavigator.setAdapter(new CommonNavigatorAdapter() {
                    @Override
                    public int getCount() {
                        return mTabStrings.length;
                    }

                    @Override
                    public PagerIndicator getIndicator(Context context) {
                        return MagicIndicatorFactory.generate(context, -13487309);
                    }

                    @Override
                    public PagerTitleView getTitleView(Context context, int index) {
                        return getPagerTitleView(index);
                    }
                });
                tabBar.setNavigator(commonNavigator);
                // The adapter serves the two fragment instances built above, and this behavior
                // resumes only the visible page.
                mViewPager.setAdapter(new WidgetPagerAdapter(getActivity().getSupportFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT));
                MagicIndicatorHelper.bind(tabBar, mViewPager);
                doMenuWidget();
            }
        } else {
            mMenuWidget.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The item is marked selected even when it is already shown, so the early return still leaves
     * its list mark set.
     */
    private void selectWidget(final LiveWidgetData data, final int type) {
        data.selected = true;
        // Reselecting the same id and type keeps the existing view, its position and its typed
        // text.
        if (mSelectedWidgetData != null && mSelectedWidgetData.id == data.id && mSelectedWidgetType == type) {
            return; //do not refresh selected same one
        }
        mSelectedWidgetData = data;
        mSelectedWidgetType = type;
        mWidgetContainer.removeAllViews();
        // The view is inflated with no parent; its layout params come from addView below.
        widgetView = (DragFrameLayout) LayoutInflater.from(getActivity()).inflate(R.layout.live_widget_view, null);
        SimpleDraweeView widgetPic = widgetView.findViewById(R.id.widget_pic);
        final View widgetDelete = widgetView.findViewById(R.id.widget_pic_delete);
        widgetPic.setImageURI(data.url);
        // Delete clears the view and both lists, then broadcasts id 0 with -1 in the type slot,
        // and showWidget removes the view when an incoming kind is -1.
        widgetDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                mWidgetContainer.removeAllViews();
                mSelectedWidgetData = null;
                if (mTabFragments != null) {
                    mTabFragments[0].clearSelected();
                    mTabFragments[1].clearSelected();
                    mTabFragments[0].notifyDataSetChanged();
                    mTabFragments[1].notifyDataSetChanged();
                }

                // A local copy is null-checked because detachActivity may have cleared mActivity
                // before the click.
                LiveBaseActivity activity = mActivity;
                if (activity != null) {
                    activity.sendLiveMessageAndRefreshUI(LiveMessage.createLiveWidgetMessage(UserInfoHelper.getUserId(), 0, -1, 0, 0, ""));
                }
            }
        });

        widgetEditText = widgetView.findViewById(R.id.widget_edit_text);
        // Only text items show the field; the filter caps input at 16 and shows a hint string, and
        // Send or Enter broadcasts the trimmed text.
        if (type == 1) {
            widgetEditText.setVisibility(View.VISIBLE);
            InputFilter[] filters = new InputFilter[1];
            filters[0] = new CommentLengthFilter(16, R.string.live_widget_text_hint);
            widgetEditText.setFilters(filters);
            widgetEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        sendLiveWidgetMessage(widgetEditText.getText().toString().trim());
                        KeyBoardUtils.hideSoftInput(getActivity());
                        widgetEditText.clearFocus();
                        return true;
                    }
                    return false;
                }
            });
        }
        // Only the anchor can delete, edit or drag the widget; other viewers see a passive copy.
        widgetDelete.setVisibility(isAnchor() ? View.VISIBLE : View.GONE);
        widgetEditText.setEnabled(isAnchor());
        widgetEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Tracker.onFocusChange(v, hasFocus);
                // The container catches taps only while the text is focused, so a tap elsewhere
                // can dismiss the keyboard.
                mWidgetContainer.setClickable(hasFocus);
            }
        });
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widgetViewWidth, widgetViewHeight);
        mWidgetContainer.addView(widgetView, params);
        // The widget starts centered in the free space; for example, a 1080 px container and a 450
        // px widget give (1080 - 450) / 2 = 315 in integer math.
        widgetView.setTranslationX((mWidgetContainer.getWidth() - widgetViewWidth) / 2);
        widgetView.setTranslationY((mWidgetContainer.getHeight() - widgetViewHeight) / 2);
        // Drag is limited to the free space so the widget stays fully inside the container.
        widgetView.setLimit(mWidgetContainer.getWidth() - widgetViewWidth, mWidgetContainer.getHeight() - widgetViewHeight);
        // Dragging darkens the top and bottom areas; on release they turn transparent again and
        // the new position is broadcast.
        widgetView.setDragListener(new DragFrameLayout.DragListener() {
            @Override
            public void onDragBegin() {
                mWidgetContainerTop.setBackgroundResource(R.color.black_50_percent_transparent);
                mWidgetContainerBottom.setBackgroundResource(R.color.black_50_percent_transparent);
            }

            @Override
            public void onDragEnd() {
                mWidgetContainerTop.setBackgroundResource(R.color.transparent);
                mWidgetContainerBottom.setBackgroundResource(R.color.transparent);
                sendLiveWidgetMessage(mSelectedWidgetType == 1 ? widgetEditText.getText().toString().trim() : "");
            }
        });
        widgetView.setDraggable(isAnchor());
    }

    /**
     * Does nothing when nothing is selected; otherwise each offset is divided by the free space,
     * so 315 / 630 = 0.5 sends the centre.
     */
    private void sendLiveWidgetMessage(final String content) {
        if (mSelectedWidgetData != null) {
            mActivity.sendLiveMessageAndRefreshUI(LiveMessage.createLiveWidgetMessage(UserInfoHelper.getUserId(),
                    mSelectedWidgetData.id, mSelectedWidgetData.type,
                    widgetView.getTranslationX() / (double) (mWidgetContainer.getWidth() - widgetViewWidth),
                    widgetView.getTranslationY() / (double) (mWidgetContainer.getHeight() - widgetViewHeight),
                    content));
        }
    }

    /**
     * Back closes a visible menu and returns true to consume the press; otherwise it returns
     * false.
     */
    public boolean onInterceptBackPressed() {
        if (mMenuWidget != null && mMenuWidget.getVisibility() == View.VISIBLE) {
            mMenuWidget.setVisibility(View.GONE);
            return true;
        }
        return false;
    }

    /**
     * Serves the fixed fragment array, so page positions match the tab indexes 0 for text and 1
     * for picture.
     */
    private class WidgetPagerAdapter extends FragmentStatePagerAdapter {

        public WidgetPagerAdapter(@NonNull FragmentManager fm, int behavior) {
            super(fm, behavior);
        }

        @Override
        @NonNull
        public Fragment getItem(int position) {
            return mTabFragments[position];
        }

        @Override
        public int getCount() {
            return mTabFragments.length;
        }
    }

    /**
     * Type 226 is handled here and returns true; any other type returns false and is left
     * unhandled by this presenter.
     */
    @Override
    public boolean filterMessage(LiveMessage message) {
        switch (message.getMessageType()) {
            case 226:
                showWidget((LiveWidgetMessage) message);
                return true;
            default:
                return false;
        }
    }

    /**
     * Nothing is drawn when the layout has no widget container.
     */
    private void showWidget(LiveWidgetMessage message) {
        if (mWidgetContainer == null) {
            return;
        }
        LiveWidgetMessageContent content = (LiveWidgetMessageContent) message.getLiveMessageContent();
        if (content.kind == -1) {
            removeWidget();
        } else {
            // Kind 1 looks up the text list and any other kind the picture list, and the item is
            // matched by id; an unknown id or a missing list changes nothing.
            List<LiveWidgetData> data = TemplateUtils.instance().getLiveWidgetList(content.kind == 1 ? "text_dec" : "pattern_dec");
            if (data == null) {
                return;
            }
            for (LiveWidgetData widgetData : data) {
                if (widgetData.id == content.id) {
                    // The fraction is turned back into pixels against this screen's free space,
                    // for example 0.5 times 630 gives 315, and the int cast truncates.
                    selectWidget(widgetData, widgetData.type);
                    widgetView.setTranslationX((int) ((mWidgetContainer.getWidth() - widgetViewWidth) * content.left));
                    widgetView.setTranslationY((int) ((mWidgetContainer.getHeight() - widgetViewHeight) * content.top));
                    if (widgetData.type == 1) {
                        // Received text is filled in only for text items.
                        widgetEditText.setText(content.text);
                    }
                    break;
                }
            }
        }
    }

    public void setLiveWidgetVisibility(int visibility) {
        mWidgetContainer.setVisibility(visibility);
    }

    /**
     * Unlike the delete button, it sends no message and leaves the marks in the tab lists as they
     * are.
     */
    public void removeWidget() {
        mWidgetContainer.removeAllViews();
        mSelectedWidgetData = null;
    }
}
