/*
 * Empty marker type that the stream callback interfaces extend.
 */
package qsbk.app.live.presenter.stream;

public interface StreamListener {
}
