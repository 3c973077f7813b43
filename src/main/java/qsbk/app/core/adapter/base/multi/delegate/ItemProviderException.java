package qsbk.app.core.adapter.base.multi.delegate;

/**
 * A null ItemViewDelegate was registered.
 */
public class ItemProviderException extends NullPointerException {

    public ItemProviderException(String message) {
        super(message);
    }
}
