/*
 * Binds the emoji box layout, a LinearLayout root that holds a DotView and a RecyclerView, to
 * typed fields. inflate creates the root detached, adds it to a parent when asked, and then hands
 * the root to bind. bind throws a NullPointerException that names the first required id it cannot
 * find.
 */
package qsbk.app.message.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import qsbk.app.core.widget.DotView;
import qsbk.app.message.R;

public final class EmojiBoxBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final DotView dotEmoji;
    @NonNull
    public final RecyclerView emojiRecycler;
    /**
     * Set from the same reference as rootView, so changes made through either field act on one
     * view.
     */
    @NonNull
    public final LinearLayout llEmoji;

    private EmojiBoxBinding(
            @NonNull final LinearLayout rootView,
            @NonNull final DotView dotEmoji,
            @NonNull final RecyclerView emojiRecycler,
            @NonNull final LinearLayout llEmoji
    ) {
        this.rootView = rootView;
        this.dotEmoji = dotEmoji;
        this.emojiRecycler = emojiRecycler;
        this.llEmoji = llEmoji;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return this.rootView;
    }

    /**
     * Only dot_emoji and emoji_recycler are looked up, in that order. llEmoji needs no lookup, so
     * it can never be the id reported as missing. If view is not a LinearLayout, the cast fails
     * with a ClassCastException after both lookups succeed.
     */
    @NonNull
    public static EmojiBoxBinding bind(@NonNull final View view) {
        int id;
        missingId:
        {
            id = R.id.dot_emoji;
            DotView dotEmoji = view.findViewById(id);
            if (dotEmoji == null) {
                break missingId;
            }

            id = R.id.emoji_recycler;
            RecyclerView emojiRecycler = view.findViewById(id);
            if (emojiRecycler == null) {
                break missingId;
            }

            // The root layout is also the ll_emoji view
            return new EmojiBoxBinding((LinearLayout) view, dotEmoji, emojiRecycler, (LinearLayout) view);
        }
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @NonNull
    public static EmojiBoxBinding inflate(@NonNull final LayoutInflater inflater) {
        // Always passes a null parent and false, so the root's XML layout params are not applied
        // and it is returned unattached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static EmojiBoxBinding inflate(
            @NonNull final LayoutInflater inflater,
            @Nullable final ViewGroup parent,
            final boolean attachToParent
    ) {
        // The parent is used here only to build layout params. Attaching happens through addView,
        // so bind receives the inflated root itself.
        final View view = inflater.inflate(R.layout.emoji_box, parent, false);
        if (attachToParent) {
            parent.addView(view);
        }
        return bind(view);
    }
}
