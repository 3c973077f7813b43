/*
 * Shows one image, given by a URL string, in a touch image view. The URL goes into the arguments
 * under "img" in newInstance and is read back in onCreate. Taps on the image are logged with
 * Tracker and then passed to mMediaClickListener.
 */
package qsbk.app.core.widget.imagepreview;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import qsbk.app.core.R;
import qsbk.app.core.widget.imageviewer.FrescoTouchImageView;

public class UserImageFragment extends BrowseBaseFragment {

    private String url;
    private FrescoTouchImageView mImageView;

    public static UserImageFragment newInstance(String url) {
        UserImageFragment fragment = new UserImageFragment();
        Bundle bundle = new Bundle();
        // It is stored with putSerializable but read with getString. This works because the value
        // is a String.
        bundle.putSerializable("img", url);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // With no arguments, url stays null and onViewCreated loads nothing.
        if (arguments != null) {
            url = arguments.getString("img");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.feed_browse_image_fragment, null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImageView = view.findViewById(R.id.image);
        // A null or empty URL skips loading, and the view is left without an image.
        if (!TextUtils.isEmpty(url)) {
            mImageView.loadImage(null, Uri.parse(url));
        }
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                com.bytedance.applog.tracker.Tracker.onClick(view);
                // The listener may be unset, in which case a tap does nothing beyond the tracking
                // call.
                if (mMediaClickListener != null) {
                    mMediaClickListener.onMediaClick();
                }
            }
        });
    }
}
