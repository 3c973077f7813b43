package qsbk.app.live.byteDance.base;

import android.content.Context;

/**
 * The view side of a beauty-panel presenter: where its resources are read from.
 */
public interface BaseView {
    Context getContext();
}
