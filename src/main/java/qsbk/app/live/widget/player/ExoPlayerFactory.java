/*
 * Builds SimpleExoPlayer instances for progressive media. Each uses a track selector that allows
 * broad adaptive switching and tunneling, a load control with custom buffer durations and no back
 * buffer, and audio attributes set without audio-focus handling. All players share one lazily
 * created ProgressiveMediaSource.Factory whose HTTP requests carry a user agent built from the app
 * context.
 */
package qsbk.app.live.widget.player;

import android.content.Context;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.DefaultLoadErrorHandlingPolicy;
import com.google.android.exoplayer2.util.Util;

import qsbk.app.core.utils.AppHelper;

public class ExoPlayerFactory {

    private static ProgressiveMediaSource.Factory mMediaSourceFactory;

    public static SimpleExoPlayer createExoPlayer() {
        Context context = AppHelper.getInstance().getAppContext();

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);
        // Parameters are built from the app context and replace the selector defaults in a single
        // call.
        trackSelector.setParameters(new DefaultTrackSelector.ParametersBuilder(context)
                .setAllowMultipleAdaptiveSelections(true)
                .setAllowVideoMixedMimeTypeAdaptiveness(true)
                .setAllowVideoNonSeamlessAdaptiveness(true)
                .setTunnelingEnabled(true));

        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(50000, 60000, 2500, 2500)
                .setBackBuffer(0, true)
                .setPrioritizeTimeOverSizeThresholds(true)
                .build();

        return new SimpleExoPlayer.Builder(context)
                .setMediaSourceFactory(createMediaSourceFactory())
                .setTrackSelector(trackSelector)
                .setLoadControl(loadControl)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(1).setContentType(3).build(), false)
                .build();
    }

    /**
     * Synchronized so that concurrent first calls create only one factory.
     */
    public static synchronized ProgressiveMediaSource.Factory createMediaSourceFactory() {
        if (mMediaSourceFactory == null) {
            // HTTP URIs go through DefaultHttpDataSource, while DefaultDataSourceFactory serves local schemes
            // such as file, asset and content itself.
            DefaultDataSourceFactory httpDataSourceFactory = new DefaultDataSourceFactory(AppHelper.getInstance().getAppContext(),
                    new DefaultHttpDataSource.Factory().setUserAgent(getUserAgent()));
            // The error policy is set explicitly to the library default, and this factory is
            // reused by every player created afterwards.
            mMediaSourceFactory = new ProgressiveMediaSource.Factory(httpDataSourceFactory).setLoadErrorHandlingPolicy(new DefaultLoadErrorHandlingPolicy());
        }
        return mMediaSourceFactory;
    }

    public static String getUserAgent() {
        return Util.getUserAgent(AppHelper.getInstance().getAppContext(), "exampleapp");
    }
}
