// Stand-in for the SVGA player's parser (com.opensource.svgaplayer.SVGAParser). Plain: there is no
// SVGA decoder, so every decode reports onError to its callback (on the main thread, as the parser
// does).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SVGAParser {

    public static final Companion Companion = new Companion();

    private static final SVGAParser SHARED = new SVGAParser();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    public static final class Companion {
        private Companion() {
        }

        public SVGAParser shareParser() {
            return SHARED;
        }
    }

    public void init(Context context) {
    }

    public void decodeFromAssets(String name, ParseCompletion callback) {
        if (callback != null) {
            mHandler.post(callback::onError);
        }
    }
}
