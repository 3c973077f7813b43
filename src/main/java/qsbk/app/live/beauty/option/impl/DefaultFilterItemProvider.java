/*
 * Supplies a fixed list of five filters, pairing each localized name with a thumbnail drawable and
 * the filter folder from ResourcePaths. The list is built on the first call, and the same mutable
 * instance is returned afterwards, so changes made by callers persist.
 */
package qsbk.app.live.beauty.option.impl;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.live.R;
import qsbk.app.live.beauty.ResourcePaths;
import qsbk.app.live.beauty.option.FilterItemProvider;
import qsbk.app.live.byteDance.model.FilterItem;

public class DefaultFilterItemProvider extends FilterItemProvider {

    /**
     * Indexed in the same order as the names array in getItems; both must stay aligned with the
     * paths added below.
     */
    private static final int IMAGES[] = {
            R.drawable.filter_normal,
            R.drawable.filter_roubai,
            R.drawable.filter_beihaidao,
            R.drawable.filter_wenrou,
            R.drawable.filter_hongzong};
    private List<FilterItem> mItems;

    @Override
    public List<FilterItem> getItems() {
        if (mItems != null) {
            return mItems;
        }
        mItems = new ArrayList<>();
        // The application context from AppHelper must be available at the first call, because the
        // names are read from string resources at that point.
        Context context = AppHelper.getInstance().getAppContext();
        String names[] = new String[]{
                context.getString(R.string.filter_normal),
                context.getString(R.string.filter_chalk),
                context.getString(R.string.filter_beihaidao),
                context.getString(R.string.filter_wenrou),
                context.getString(R.string.filter_hongzong)
        };
        // The first entry carries an empty path instead of a filter folder.
        mItems.add(new FilterItem(names[0], IMAGES[0], ""));
        mItems.add(new FilterItem(names[1], IMAGES[1], ResourcePaths.getFilterResourcePathByName("roubai")));
        mItems.add(new FilterItem(names[2], IMAGES[2], ResourcePaths.getFilterResourcePathByName("beihaidao")));
        mItems.add(new FilterItem(names[3], IMAGES[3], ResourcePaths.getFilterResourcePathByName("wenrou")));
        mItems.add(new FilterItem(names[4], IMAGES[4], ResourcePaths.getFilterResourcePathByName("hongzong")));

        return mItems;
    }
}
