// Stand-in for NewbieGuide (com.app.hubert.guide.NewbieGuide): a small working replacement of the
// guide library. It lays a backdrop over the anchor (the activity's decor view by default) with holes
// at the highlighted views and guide layouts beside them, and remembers per label how often a guide
// was shown.
package com.app.hubert.guide;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.app.hubert.guide.core.Builder;

public final class NewbieGuide {
    private NewbieGuide() {
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity());
    }
}
