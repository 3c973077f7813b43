/*
 * Wraps an ActionDialogBuilder in a fragment. onCreateDialog builds the dialog from it and routes
 * positive and negative button clicks back to the builder together with this fragment, and onStart
 * makes the dialog non-cancelable for the full-screen style. The builder lives only in a field set
 * by newInstance, so a recreated fragment falls back to a default builder for its activity.
 */
package qsbk.app.core.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.R;

public class DialogFragment extends androidx.fragment.app.DialogFragment {

    protected DialogBuilder.ActionDialogBuilder mBuilder;
    /**
     * Clicks are matched by identity against the positive and negative views in the builder's
     * content view. Once onDestroyView clears mBuilder, clicks are ignored.
     */
    private View.OnClickListener mActionListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Tracker.onClick(view);
            if (mBuilder == null) return;
            if (view == mBuilder.getContentView().findViewById(R.id.positive)) {
                mBuilder.onPositiveActionClicked(DialogFragment.this);
            } else if (view == mBuilder.getContentView().findViewById(R.id.negative)) {
                mBuilder.onNegativeActionClicked(DialogFragment.this);
            }
        }
    };

    public DialogFragment() {
    }

    public static DialogFragment newInstance(DialogBuilder.ActionDialogBuilder builder) {
        DialogFragment dialogFragment = new DialogFragment();
        dialogFragment.mBuilder = builder;
        return dialogFragment;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mBuilder = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        boolean cancelable = true;
        // The full-screen style blocks both back-key and outside-touch cancel; any other style, or
        // a missing builder, leaves both allowed.
        if (mBuilder != null && mBuilder.getStyleId() == R.style.SimpleDialog_Fullscreen) {
            cancelable = false;
        }
        Dialog dialog = getDialog();
        if (dialog == null) return;
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
    }

    /**
     * The return type narrows Dialog to DialogBuilder, so the object the builder produces is
     * itself the dialog.
     */
    @Override
    public DialogBuilder onCreateDialog(Bundle savedInstanceState) {

        if (mBuilder == null) {
            mBuilder = new DialogBuilder.ActionDialogBuilder(getActivity());
        }
        DialogBuilder dialogBuilder = mBuilder.build(getActivity());
        dialogBuilder.setPositiveListener(mActionListener);
        dialogBuilder.setNegativeListener(mActionListener);
        return dialogBuilder;
    }
}
