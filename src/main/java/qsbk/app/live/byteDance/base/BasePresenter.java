package qsbk.app.live.byteDance.base;

/**
 * A presenter of the beauty panel, bound to its view while the view lives.
 *
 * @param <V> the view type
 */
public abstract class BasePresenter<V> {

    private V mView;

    public void attachView(V view) {
        mView = view;
    }

    public void detachView() {
        mView = null;
    }

    public V getView() {
        return mView;
    }

    public boolean isViewAttached() {
        return mView != null;
    }
}
