package qsbk.app.core.ui.base;

/**
 * Told when a fragment becomes visible or hidden inside its parent (see BaseFragment).
 */
public interface OnFragmentVisibilityChangedListener {

    void onFragmentVisibilityChanged(boolean isFragmentShowInParentScope);
}
