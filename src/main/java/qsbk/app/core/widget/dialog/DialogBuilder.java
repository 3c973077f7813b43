/*
 * A Dialog that inflates core_dialog_action once and offers chained setters that write into its
 * views. Each text setter hides its view when the text is empty, and the constructor starts with
 * everything empty, so any part left unset stays hidden. A button click goes either to a raw
 * listener or, through a ClickListener wrapper, to a callback followed by dismiss; with no
 * listener the button just closes the dialog. The nested ActionDialogBuilder records the same
 * settings without a Context, builds a DialogBuilder from them on demand, and mirrors later
 * changes into the built dialog.
 */
package qsbk.app.core.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import qsbk.app.core.R;

/**
 * A message dialog with a title, a message and up to two buttons (ids title, message, positive,
 * negative in layout core_dialog_action). Setters chain. A button whose text is empty is hidden.
 * ActionDialogBuilder keeps the same settings for a DialogFragment to build the dialog from.
 */
public class DialogBuilder extends Dialog {

    private final int mStyleId;
    private final View mContentView;
    private View.OnClickListener mPositiveListener;
    private View.OnClickListener mNegativeListener;
    /**
     * The checked row index, -1 for none; it is set by items and updated by the radio group's
     * check listener.
     */
    private int mSelectedIndex = -1;
    private OnSelectionChangedListener mOnSelectionChangedListener;

    public DialogBuilder(@NonNull Context context) {
        this(context, R.style.SimpleDialog);
    }

    public DialogBuilder(@NonNull Context context, int styleId) {
        super(context, styleId);
        mStyleId = styleId;
        // Inflated without a parent, so the root's layout_ attributes from the XML are not
        // applied.
        mContentView = LayoutInflater.from(getContext()).inflate(R.layout.core_dialog_action, null);
        // Passing null to every setter hides all four views and makes both buttons dismiss, so a
        // new dialog shows only what is set later.
        positiveAction(null);
        negativeAction(null);
        title(null);
        message(null);
        setPositiveListener(null);
        setNegativeListener(null);
        setContentView(mContentView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public int getStyleId() {
        return mStyleId;
    }

    public View getContent() {
        return mContentView;
    }

    /** Shows items as single-choice rows, selectedIndex checked (-1 for none). */
    public DialogBuilder items(CharSequence[] items, int selectedIndex) {
        RadioGroup group = mContentView.findViewById(R.id.items);
        group.removeAllViews();
        // The check listener is removed before the rows are rebuilt and checked, so neither the
        // old listener nor the initial check reports a change.
        group.setOnCheckedChangeListener(null);
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                RadioButton button = new RadioButton(getContext());
                // RadioGroup.check works by id, so each row gets a generated unique id; the tag
                // keeps the row's index.
                button.setId(View.generateViewId());
                button.setText(items[i]);
                button.setTag(i);
                group.addView(button);
                if (i == selectedIndex) {
                    group.check(button.getId());
                }
            }
        }
        // Stored as given even when it matches no row, for example 5 with three items, while the
        // group then has nothing checked.
        mSelectedIndex = selectedIndex;
        group.setOnCheckedChangeListener((g, checkedId) -> {
            View checked = g.findViewById(checkedId);
            // When the group is cleared, checkedId matches no view and the index falls back to -1.
            mSelectedIndex = checked != null ? (Integer) checked.getTag() : -1;
            if (mOnSelectionChangedListener != null) {
                mOnSelectionChangedListener.onSelectionChanged(mSelectedIndex);
            }
        });
        group.setVisibility(items == null || items.length == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    public int getSelectedIndex() {
        return mSelectedIndex;
    }

    interface OnSelectionChangedListener {
        void onSelectionChanged(int index);
    }

    void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        mOnSelectionChangedListener = listener;
    }

    private DialogBuilder setText(int id, CharSequence text) {
        TextView view = mContentView.findViewById(id);
        if (view != null) {
            view.setText(text);
            // Empty or null text hides the view, which is how an unset title or button disappears.
            view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        }
        return this;
    }

    public DialogBuilder title(CharSequence title) {
        return setText(R.id.title, title);
    }

    public DialogBuilder message(CharSequence message) {
        return setText(R.id.message, message);
    }

    /** Shows the title in the dialog's content (not in a window title bar). */
    @Override
    public void setTitle(CharSequence title) {
        // Routes the standard Dialog call into the layout's title view.
        title(title);
    }

    public void setMessage(CharSequence message) {
        message(message);
    }

    public void setNegativeText(CharSequence text) {
        negativeAction(text);
    }

    public DialogBuilder positiveAction(CharSequence action) {
        return setText(R.id.positive, action);
    }

    public DialogBuilder negativeAction(CharSequence action) {
        return setText(R.id.negative, action);
    }

    public DialogBuilder cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    /** Runs the listener, then closes the dialog. */
    public DialogBuilder positiveActionClickListener(View.OnClickListener listener) {
        // Wraps the callback so the dialog closes after it runs; a null callback leaves the button
        // only closing the dialog.
        setPositiveListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        return this;
    }

    public DialogBuilder negativeActionClickListener(View.OnClickListener listener) {
        setNegativeListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            dismiss();
        });
        return this;
    }

    /** The raw listener of the positive button; the dialog stays open. Null: the button closes it. */
    public void setPositiveListener(View.OnClickListener listener) {
        mPositiveListener = listener;
        // Null installs a dismiss handler, so a button always does something; mPositiveListener
        // keeps only the raw value passed.
        mContentView.findViewById(R.id.positive).setOnClickListener(listener != null ? listener : v -> dismiss());
    }

    public void setNegativeListener(View.OnClickListener listener) {
        mNegativeListener = listener;
        mContentView.findViewById(R.id.negative).setOnClickListener(listener != null ? listener : v -> dismiss());
    }

    /**
     * The settings of a DialogBuilder kept apart from any Context, so a DialogFragment can build
     * the dialog when it is shown. Override the click hooks to act on the buttons; the default
     * closes the fragment.
     */
    public static class ActionDialogBuilder {
        private final int mStyleId;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private CharSequence mPositiveAction;
        private CharSequence mNegativeAction;
        private CharSequence[] mItems;
        private int mSelectedIndex = -1;
        private boolean mCancelable = true;
        private DialogBuilder mDialog;

        public ActionDialogBuilder() {
            this(R.style.SimpleDialog);
        }

        public ActionDialogBuilder(int styleId) {
            mStyleId = styleId;
        }

        public ActionDialogBuilder(Context context) {
            // The Context is not kept; these constructors only choose the style, so the settings
            // can outlive any Activity.
            this(R.style.SimpleDialog);
        }

        public ActionDialogBuilder(Context context, int styleId) {
            this(styleId);
        }

        public int getStyleId() {
            return mStyleId;
        }

        public ActionDialogBuilder title(CharSequence title) {
            mTitle = title;
            // After build, each setter also updates the live dialog, so changes show while it is
            // open.
            if (mDialog != null) {
                mDialog.title(title);
            }
            return this;
        }

        public ActionDialogBuilder message(CharSequence message) {
            mMessage = message;
            if (mDialog != null) {
                mDialog.message(message);
            }
            return this;
        }

        public ActionDialogBuilder positiveAction(CharSequence action) {
            mPositiveAction = action;
            if (mDialog != null) {
                mDialog.positiveAction(action);
            }
            return this;
        }

        public ActionDialogBuilder negativeAction(CharSequence action) {
            mNegativeAction = action;
            if (mDialog != null) {
                mDialog.negativeAction(action);
            }
            return this;
        }

        /** Single-choice rows; getSelectedIndex() tells the row checked when a button is hit. */
        public ActionDialogBuilder items(CharSequence[] items, int selectedIndex) {
            mItems = items;
            mSelectedIndex = selectedIndex;
            if (mDialog != null) {
                mDialog.items(items, selectedIndex);
            }
            return this;
        }

        public int getSelectedIndex() {
            return mSelectedIndex;
        }

        public ActionDialogBuilder setCancelable(boolean cancelable) {
            // Only stored; it takes effect at the next build, not on a dialog already built.
            mCancelable = cancelable;
            return this;
        }

        public boolean isCancelable() {
            return mCancelable;
        }

        /** Makes the dialog with the settings given so far. */
        public DialogBuilder build(Context context) {
            // Each call makes a new dialog and replaces mDialog, so later setters only reach the
            // most recent one.
            mDialog = new DialogBuilder(context, mStyleId);
            mDialog.title(mTitle).message(mMessage).positiveAction(mPositiveAction).negativeAction(mNegativeAction)
                    .cancelable(mCancelable);
            if (mItems != null) {
                mDialog.items(mItems, mSelectedIndex);
                // Copies the user's choice back into this builder, so getSelectedIndex still
                // answers after the dialog is gone.
                mDialog.setOnSelectionChangedListener(index -> mSelectedIndex = index);
            }
            return mDialog;
        }

        /** The content of the last built dialog, null before build. */
        public View getContentView() {
            return mDialog != null ? mDialog.getContent() : null;
        }

        public void onPositiveActionClicked(DialogFragment fragment) {
            // The default hook just closes the fragment, allowing state loss so it also works
            // after the state has been saved.
            fragment.dismissAllowingStateLoss();
        }

        public void onNegativeActionClicked(DialogFragment fragment) {
            fragment.dismissAllowingStateLoss();
        }
    }
}
