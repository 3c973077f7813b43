package qsbk.app.core.widget.imagepreview;

import android.os.Bundle;

/**
 * A page of the preview of images picked for a post: they are local files, so a bare path is
 * turned into a file URI.
 */
public class PublishImageFragment extends UserImageFragment {

    public static PublishImageFragment newInstance(String url) {
        PublishImageFragment fragment = new PublishImageFragment();
        Bundle bundle = new Bundle();
        String uri = url;
        if (url != null && url.startsWith("/")) {
            uri = "file://" + url;
        }
        bundle.putSerializable("img", uri);
        fragment.setArguments(bundle);
        return fragment;
    }
}
