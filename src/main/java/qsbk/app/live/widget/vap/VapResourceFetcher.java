/*
 * Answers the animation player's requests for text and bitmaps to mix into a vap animation, keyed
 * by each resource's tag. Subclasses supply the current live message and the anchor user. Text
 * comes from the message's user name, level, content and badge, and images are avatars loaded
 * through the app's image provider. The result callback receives null when the tag is unknown or
 * the data is missing, and bitmaps handed back for release are recycled.
 */
package qsbk.app.live.widget.vap;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qgame.animplayer.inter.IFetchResource;
import com.tencent.qgame.animplayer.mix.Resource;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import app.core.user.ImageLoader;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.live.model.LiveMessage;

public abstract class VapResourceFetcher implements IFetchResource {

    final private String TAG = "VapFetchResource";

    public abstract User getAnchor();

    public abstract LiveMessage getLiveMessage();

    @Override
    public void fetchText(Resource resource, final Function1<? super String, Unit> result) {
        final String tag = resource.getTag();
        RemixLogger.d(TAG, "fetchText " + tag);

        LiveMessage message = getLiveMessage();
        // With no message, every text tag yields null, including the anchor name.
        if (message == null) {
            result.invoke(null);
            return;
        }

        // Tags match in bracketed or bare form, so both "[textUser]" and "textUser" give the user
        // name.
        if (TextUtils.equals(tag, "[textUser]") || TextUtils.equals(tag, "textUser")) {
            result.invoke(message.getUserName());
        } else if (TextUtils.equals(tag, "[textAnchor]") || TextUtils.equals(tag, "textAnchor")) {
            User anchor = getAnchor();
            result.invoke(anchor != null ? anchor.getName() : null);
        } else if (TextUtils.equals(tag, "[levelUser]") || TextUtils.equals(tag, "levelUser")) {
            // Prefixes the level with LV., so level 12 becomes LV.12.
            result.invoke("LV." + message.getUserLevel());
        } else if (TextUtils.equals(tag, "[content]") || TextUtils.equals(tag, "content")) {
            result.invoke(message.getContent());
        } else if (TextUtils.equals(tag, "[textFamily]") || TextUtils.equals(tag, "textFamily")) {
            result.invoke(message.getMessageBadge());
        } else if (tag.startsWith("textUserContent")) {
            result.invoke(message.getUserName() + " " + message.getContent());
        } else if (tag.startsWith("textUserLevelContent")) {
            result.invoke("LV." + message.getUserLevel() + " " + message.getUserName() + " " + message.getContent());
        } else if (tag.startsWith("textUserLevel")) {
            result.invoke("LV." + message.getUserLevel() + " " + message.getUserName());
        } else {
            result.invoke(null);
        }
    }

    // imgUser 对应 LiveMessage 中取，imgAnchor 对应主播，从外部传进来
    @Override
    public void fetchImage(Resource resource, final Function1<? super Bitmap, Unit> result) {
        final String tag = resource.getTag();
        RemixLogger.d(TAG, "fetchImage " + tag);

        String url = null;
        if (TextUtils.equals(tag, "[imgUser]") || TextUtils.equals(tag, "imgUser")) {
            LiveMessage message = getLiveMessage();
            url = message != null ? message.getUserAvatar() : null;
        } else if (TextUtils.equals(tag, "[imgAnchor]") || TextUtils.equals(tag, "imgAnchor")) {
            User anchor = getAnchor();
            url = anchor != null ? anchor.getAvatar() : null;
        }

        // Only imgUser and imgAnchor tags produce a URL. Any other tag, or a missing message,
        // anchor or avatar, ends here with null.
        if (!TextUtils.isEmpty(url)) {
            AppHelper.getInstance().getImageProvider().getCacheBitmap(AppHelper.getInstance().getAppContext(), url, new ImageLoader.BitmapCallback() {
                @Override
                public void call(Bitmap bitmap) {
                    result.invoke(bitmap);
                    RemixLogger.d(TAG, "fetchImage success " + tag + " -> bitmap " + (bitmap != null));
                }

                @Override
                public void fail() {
                    result.invoke(null);

                    RemixLogger.d(TAG, "fetchImage fail " + tag);
                }
            });
        } else {
            result.invoke(null);
            RemixLogger.d(TAG, "fetchImage error: not match " + tag);
        }
    }

    @Override
    public void releaseResource(List<Resource> resources) {
        RemixLogger.d(TAG, "releaseResource " + resources);

        // Recycles every non-null bitmap the player returns, so none of them can be drawn again
        // afterwards.
        for (Resource resource : resources) {
            Bitmap bitmap = resource.getBitmap();
            if (bitmap != null) {
                bitmap.recycle();
            }
        }
    }
}
