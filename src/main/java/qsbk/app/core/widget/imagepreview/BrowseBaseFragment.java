package qsbk.app.core.widget.imagepreview;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * A page of an image preview. Taps on its media go to the host when it is a MediaClickListener.
 */
public abstract class BrowseBaseFragment extends Fragment {

    public interface MediaClickListener {
        void onMediaClick();
    }

    protected MediaClickListener mMediaClickListener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof MediaClickListener) {
            mMediaClickListener = (MediaClickListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mMediaClickListener = null;
    }
}
