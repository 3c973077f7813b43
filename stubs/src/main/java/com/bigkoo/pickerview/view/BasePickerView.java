// Stand-in for PickerView's base view (com.bigkoo.pickerview.view.BasePickerView): a small working
// replacement. The picker is laid over the activity's content (or the decor view it was given): a
// dimmed backdrop, and at the bottom a title bar with cancel and submit buttons above a row of
// wheels.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;
import com.contrarywind.view.WheelView;

public class BasePickerView {
    protected final Context context;
    protected final PickerOptions mPickerOptions;

    protected FrameLayout rootView;
    protected LinearLayout contentContainer;
    protected LinearLayout wheelsLayout;
    protected Button btnSubmit;
    protected Button btnCancel;
    protected TextView tvTitle;

    private boolean mShowing;

    public BasePickerView(Context context) {
        this(new PickerOptions(PickerOptions.TYPE_PICKER_OPTIONS), context);
    }

    protected BasePickerView(PickerOptions options, Context context) {
        this.context = context;
        this.mPickerOptions = options;
        initViews();
    }

    private void initViews() {
        rootView = new FrameLayout(context);
        rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        rootView.setBackgroundColor(mPickerOptions.outSideColor);
        rootView.setOnClickListener(v -> {
            if (mPickerOptions.cancelable) {
                dismiss();
            }
        });

        contentContainer = new LinearLayout(context);
        contentContainer.setOrientation(LinearLayout.VERTICAL);
        contentContainer.setBackgroundColor(mPickerOptions.bgColorWheel);
        contentContainer.setClickable(true);

        LinearLayout titleBar = new LinearLayout(context);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(mPickerOptions.bgColorTitle);

        btnCancel = new Button(context);
        btnCancel.setText(TextUtils.isEmpty(mPickerOptions.textContentCancel) ? "取消" : mPickerOptions.textContentCancel);
        btnCancel.setTextColor(mPickerOptions.textColorCancel);
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeSubmitCancel);
        btnCancel.setBackground(null);
        btnCancel.setOnClickListener(v -> {
            if (mPickerOptions.cancelListener != null) {
                mPickerOptions.cancelListener.onClick(v);
            }
            dismiss();
        });

        tvTitle = new TextView(context);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(mPickerOptions.textContentTitle == null ? "" : mPickerOptions.textContentTitle);
        tvTitle.setTextColor(mPickerOptions.textColorTitle);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeTitle);

        btnSubmit = new Button(context);
        btnSubmit.setText(TextUtils.isEmpty(mPickerOptions.textContentConfirm) ? "确定" : mPickerOptions.textContentConfirm);
        btnSubmit.setTextColor(mPickerOptions.textColorConfirm);
        btnSubmit.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeSubmitCancel);
        btnSubmit.setBackground(null);
        btnSubmit.setOnClickListener(v -> {
            returnData(v);
            dismiss();
        });

        titleBar.addView(btnCancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        titleBar.addView(tvTitle, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        titleBar.addView(btnSubmit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        wheelsLayout = new LinearLayout(context);
        wheelsLayout.setOrientation(LinearLayout.HORIZONTAL);
        wheelsLayout.setGravity(Gravity.CENTER);

        contentContainer.addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentContainer.addView(wheelsLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        rootView.addView(contentContainer, contentParams);
    }

    /**
     * Adds a wheel to the row, with its label beside it when labels are not repeated on each item.
     */
    protected WheelView addWheel(String label) {
        WheelView wheel = new WheelView(context);
        wheel.setCyclic(mPickerOptions.cyclic);
        wheel.setTextStyle(mPickerOptions.textColorCenter, mPickerOptions.textSizeContent);
        wheelsLayout.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (mPickerOptions.centerLabel && !TextUtils.isEmpty(label)) {
            TextView labelView = new TextView(context);
            labelView.setText(label);
            labelView.setTextColor(mPickerOptions.textColorCenter);
            labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, mPickerOptions.textSizeContent);
            wheelsLayout.addView(labelView);
        }
        return wheel;
    }

    /**
     * The text a wheel shows for an item: its own label when labels are not drawn beside the
     * wheel.
     */
    protected String itemText(String text, String label) {
        if (!mPickerOptions.centerLabel && !TextUtils.isEmpty(label)) {
            return text + label;
        }
        return text;
    }

    /**
     * Reports the chosen values to the result listener; called when submit is pressed.
     */
    protected void returnData(View submitView) {
    }

    /**
     * The picker appears at once, with no enter animation on the content, unlike PickerView, which
     * animates the content in when it is shown.
     */
    public void show() {
        if (isShowing()) {
            return;
        }
        ViewGroup parent = mPickerOptions.decorView;
        if (parent == null) {
            Activity activity = findActivity(context);
            if (activity == null) {
                return;
            }
            parent = activity.findViewById(android.R.id.content);
        }
        parent.addView(rootView);
        mShowing = true;
    }

    public boolean isShowing() {
        return mShowing && rootView.getParent() != null;
    }

    /**
     * Same as dismissImmediately in this stub; PickerView's dismiss instead plays an exit
     * animation on the content and removes the picker only when that animation ends.
     */
    public void dismiss() {
        dismissImmediately();
    }

    public void dismissImmediately() {
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        mShowing = false;
    }

    public Button getSubmitButton() {
        return btnSubmit;
    }

    public Button getCancelButton() {
        return btnCancel;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
