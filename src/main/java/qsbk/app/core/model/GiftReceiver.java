package qsbk.app.core.model;

/**
 * Someone a gift can be sent to.
 */
public interface GiftReceiver {
    long getOrigin();

    long getOriginId();

    String getName();

    String getAvatar();
}
