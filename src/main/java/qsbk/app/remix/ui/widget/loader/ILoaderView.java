package qsbk.app.remix.ui.widget.loader;

/**
 * A view that shows a loading placeholder until its value is set.
 */
public interface ILoaderView {

    /**
     * True once the view has its real content, which ends the placeholder.
     */
    boolean valueSet();

    int getWidth();

    int getHeight();

    void invalidate();
}
