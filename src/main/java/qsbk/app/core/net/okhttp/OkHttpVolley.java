/*
 * Makes a RequestQueue that caches in the volley folder of the app's cache directory and sends
 * each request through the given stack. The queue is already started when returned, so a caller
 * can add requests to it at once.
 */
package qsbk.app.core.net.okhttp;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;

import java.io.File;

/**
 * Builds a started Volley queue whose network is the given OkHttp stack.
 */
public final class OkHttpVolley {
    private static final String CACHE_DIR = "volley";

    private OkHttpVolley() {
    }

    public static RequestQueue newRequestQueue(Context context, BaseHttpStack stack) {
        File cacheDir = new File(context.getCacheDir(), CACHE_DIR);
        RequestQueue queue = new RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(stack));
        queue.start();
        return queue;
    }
}
