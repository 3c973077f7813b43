/*
 * Opens deep-link URIs by their authority: "live" and "audio" open a creator's live room, "video"
 * opens a feed for one video id, and anything else opens the app's main entry. A do/while(false)
 * block lets every validation failure break out to the shared fallback, which starts the main
 * entry with a "tab" extra. Each path finishes this activity, so it never stays on screen.
 */
package qsbk.app.remix.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;

import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.ui.helper.LiveHelper;
import qsbk.app.remix.model.Video;
import qsbk.app.remix.ui.feed.FeedActivity;
import qsbk.app.remix.util.AppRouter;
import qsbk.app.remix.util.LaunchConfigHelper;

/**
 * 解析scheme跳转
 */

public class SchemeRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Default tab used when the URI is missing, unrecognized or fails validation.
        String tab = MainActivity.Tab.HOME.value();
        // Runs once; each break skips to the main-entry fallback below.
        do {
            Intent intent = getIntent();
            if (intent == null) break;
            Uri uri = intent.getData();
            if (uri == null) break;
            RemixLogger.debug("live jump " + uri);
            String authority = uri.getAuthority();
            if ("live".equals(authority) || "audio".equals(authority)) {
                String creatorId = uri.getQueryParameter("creator_id");
                String source = uri.getQueryParameter("source");
                // Live and audio links need creator_id, a numeric source and a logged-in user,
                // otherwise they fall back to the main entry.
                if (TextUtils.isEmpty(creatorId) || TextUtils.isEmpty(source) || !AppRouter.isLogin()) {
                    break;
                }
                long sourceValue;
                try {
                    // A non-numeric source is treated like a missing one and falls back to the
                    // main entry.
                    sourceValue = Long.parseLong(source);
                } catch (NumberFormatException e) {
                    break;
                }
                // When a live screen already exists, no new one opens, but this activity still
                // finishes without reaching the fallback.
                if (!LiveHelper.hasLivingActivity()) {
                    if ("audio".equals(authority)) {
                        AppHelper.getInstance().getUserInfoProvider().toLive(this, creatorId, sourceValue, "audio");
                    } else {
                        AppHelper.getInstance().getUserInfoProvider().toLive(this, creatorId, sourceValue);
                    }
                }
                finish();
                return;
            } else if ("video".equals(authority)) {
                String videoId = uri.getQueryParameter("video_id");
                // The digit check guards parseLong, so for example video_id=123 opens a feed
                // seeded with Video.generate(123), while "12a" falls back.
                if (TextUtils.isEmpty(videoId) || !TextUtils.isDigitsOnly(videoId)) break;
                Video video = Video.generate(Long.parseLong(videoId));
                Intent photoIntent = new Intent(this, FeedActivity.class);
                photoIntent.putExtra("article", video);
                startActivity(photoIntent);
                finish();
                return;
            } else if ("main".equalsIgnoreCase(authority)) {
                // Replaces the HOME default with the query value, which is null when the URI has
                // no tab parameter.
                tab = uri.getQueryParameter("tab");
            }
        } while (false);
        Intent intent = new Intent();
        // The target class is chosen at runtime by LaunchConfigHelper rather than fixed.
        intent.setClass(this, LaunchConfigHelper.getMainEntryClass(this));
        intent.putExtra("tab", tab);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Forwards every touch to the applog tracker before normal dispatch.
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
