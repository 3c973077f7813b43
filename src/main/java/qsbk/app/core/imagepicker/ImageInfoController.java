/*
 * Drives an image cursor load through the activity's LoaderManager and passes the results to
 * AlbumCallbacks. onCreate must run first to store the activity, callbacks and id. loadImage or
 * restart then start loader 1, and onCreateLoader builds an ImageInfoLoader from the stored id and
 * capture flag. Results and resets are passed on only while the activity can still be reached
 * through a weak reference. A current selection index is kept apart from the loading and saved to
 * and restored from a Bundle.
 */
package qsbk.app.core.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import java.lang.ref.WeakReference;

public class ImageInfoController implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final int LOADER_ID = 1;
    private static final String STATE_CURRENT_SELECTION = "state_current_selection";

    private LoaderManager mLoaderManager;
    private AlbumCallbacks mCallbacks;
    /**
     * Held weakly so the controller does not keep the activity alive; each loader callback checks
     * it first.
     */
    private WeakReference<Context> mContext;
    private boolean isLoaderStart;
    private int mCurrentSelection;

    /**
     * Stays -1 until onCreate sets it. It is passed to ImageInfoLoader and is not the loader id.
     */
    private int id = -1;
    private boolean enableCapture = true;

    public interface AlbumCallbacks {
        void onImageLoad(Cursor cursor);

        void onAlbumReset();
    }

    public int getCurrentSelection() {
        return mCurrentSelection;
    }

    public void loadImage() {
        // initLoader reuses an existing loader with this id. restart discards that loader and
        // loads again.
        mLoaderManager.initLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public void onCreate(FragmentActivity activity, AlbumCallbacks callbacks, int id) {
        this.id = id;
        mContext = new WeakReference<Context>(activity);
        mLoaderManager = LoaderManager.getInstance(activity);
        mCallbacks = callbacks;
    }

    public void onCreate(FragmentActivity activity, AlbumCallbacks callback, int id, boolean enableCapture) {
        onCreate(activity, callback, id);
        this.enableCapture = enableCapture;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Context context = mContext.get();
        if (context == null) {
            return null;
        }

        // this.id is the value from onCreate; the id parameter here is the loader id.
        return ImageInfoLoader.newInstance(context, this.id, enableCapture);
    }

    public void onDestroy() {
        // Only a started loader is destroyed, and the callbacks are dropped along with it.
        if (isLoaderStart) {
            mLoaderManager.destroyLoader(LOADER_ID);
            mCallbacks = null;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        mCallbacks.onImageLoad(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = mContext.get();
        if (context == null) {
            return;
        }
        mCallbacks.onAlbumReset();
    }

    public void onRestoreInstanceState(Bundle savedState) {
        if(savedState == null){
            return;
        }
        // A missing key reads as 0.
        mCurrentSelection = savedState.getInt(STATE_CURRENT_SELECTION);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_CURRENT_SELECTION, mCurrentSelection);
    }

    public void restart() {
        mLoaderManager.restartLoader(LOADER_ID, null, this);
        isLoaderStart = true;
    }

    public void setStateCurrentSelection(int currentSelection) {
        mCurrentSelection = currentSelection;
    }
}
