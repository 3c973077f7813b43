/*
 * ARouter path replacement service that rewrites shorthand deep-link URIs onto a few consolidated
 * routes before navigation. String paths pass through unchanged, and only forUri edits anything.
 * Each known path prefix maps to a new path plus a query parameter that tells the target screen
 * which variant or follow-up action to show. The URI's existing query parameters are kept.
 */
package qsbk.app.core.arouter;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.PathReplaceService;
import com.alibaba.android.arouter.utils.TextUtils;

import qsbk.app.core.utils.RemixLogger;

@Route(path = "/mremix/service/path/replace")
public class PathReplaceServiceImpl implements PathReplaceService {
    @Override
    public String forString(String path) {
        return path;
    }

    @Override
    public Uri forUri(Uri uri) {
        // A null URI, or one with no path, is returned as given, so null stays null.
        if (uri != null) {
            String path = uri.getPath();
            if (path != null) {
                Uri.Builder builder = uri.buildUpon();
                // Prefixes are tested in order with startsWith, so a longer prefix must be checked
                // before a shorter one that also matches it; "/live/web/full" comes before
                // "/live/web", or it would map to next=web. For example, "/user/following?uid=5"
                // becomes "/user/list?uid=5&type=follow".
                if (path.startsWith("/user/following")) {
                    builder.path("/user/list")
                            .appendQueryParameter("type", "follow");
                } else if (path.startsWith("/user/fans")) {
                    builder.path("/user/list")
                            .appendQueryParameter("type", "fans");
                } else if (path.startsWith("/message/like")) {
                    builder.path("/message/reward")
                            .appendQueryParameter("from", "article_vote");
                } else if (path.startsWith("/message/follow")) {
                    builder.path("/message/reward")
                            .appendQueryParameter("from", "user_follow");
                } else if (path.startsWith("/message/reward")) {
                    // The path stays as it is, and only the source marker is added.
                    builder.appendQueryParameter("from", "article_reward");
                } else if (path.startsWith("/live/draw/box")) {
                    builder.path("/live/detail")
                            .appendQueryParameter("next", "drawBox");
                } else if (path.startsWith("/live/gift/wall")) {
                    builder.path("/live/detail")
                            .appendQueryParameter("next", "giftlist");
                } else if (path.startsWith("/live/share")) {
                    builder.path("/live/detail")
                            .appendQueryParameter("next", "share");
                } else if (path.startsWith("/live/follow")) {
                    builder.path("/live/detail")
                            .appendQueryParameter("next", "follow");
                } else if (path.startsWith("/live/mining")) {
                    builder.path("/live/detail")
                            .appendQueryParameter("next", "mining");
                } else if (path.startsWith("/live/crystal")) {
                    builder.path("/live/detail")
                            .appendQueryParameter("next", "crystal");
                } else if (path.startsWith("/live/web/full")) {
                    builder.path("/live/detail")
                            .appendQueryParameter("next", "trans_web");
                } else if (path.startsWith("/live/web")) {
                    builder.path("/live/detail")
                            .appendQueryParameter("next", "web");
                } else if (path.startsWith("/live/hot/detail")) {
                    builder.path("/live/detail");
                    // The default position of 1 is added only when the caller gave none, so an
                    // explicit pos survives.
                    if (TextUtils.isEmpty(uri.getQueryParameter("pos"))) {
                        builder.appendQueryParameter("pos", "1");
                    }
                } else if (path.startsWith("/live/hot/gift_wall")) {
                    builder.path("/live/detail");
                    if (TextUtils.isEmpty(uri.getQueryParameter("pos"))) {
                        builder.appendQueryParameter("pos", "1");
                    }
                    builder.appendQueryParameter("next", "giftlist_only_checked");
                    String giftUrl = uri.getQueryParameter("url");
                    // Rebuilds the query so that url comes last. The current query is snapshotted
                    // and cleared, then every other parameter is re-added in its original order
                    // with all its values, and the first url value is appended. For example,
                    // "?url=u&pos=3" ends as "?pos=3&next=giftlist_only_checked&url=u".
                    if (!TextUtils.isEmpty(giftUrl)) {
                        Uri current = builder.build();
                        builder.clearQuery();
                        for (String name : current.getQueryParameterNames()) {
                            if (!"url".equals(name)) {
                                for (String value : current.getQueryParameters(name)) {
                                    builder.appendQueryParameter(name, value);
                                }
                            }
                        }
                        builder.appendQueryParameter("url", giftUrl);
                    }
                } else if (path.startsWith("/im/list")) {
                    // Message list links open the home screen on its message tab instead.
                    builder.path("/home/tab").appendQueryParameter("tab", "message");
                } else {
                    // Returning here skips builder.build(), so an unmatched URI comes back as the
                    // very same object.
                    return uri;
                }
                uri = builder.build();
            }
        }
        return uri;
    }

    @Override
    public void init(Context context) {
        RemixLogger.d("ARouter::", "ARouter init path replace service over");
    }
}
