/*
 * Builds share requests for QQ, Qzone, Weibo and WeChat from an activity base that subclasses
 * extend, and reports each outcome to ShareManager and StatManager. Subclasses set mFrom, mShare,
 * mVideo, imgUrl and thumbBitmap before calling a public share method; thumbBitmap is often filled
 * through getShareBitmapFromUrl. The share methods record the chosen target through
 * toSetShareType, which also logs a click stat. The getShare* helpers then derive the title,
 * caption, picture, link and text from mShare, falling back to mVideo. Results come back through
 * the QQ listener, onActivityResult and the Weibo callbacks, which all end in the
 * notifyAndStatShare* methods.
 */
package qsbk.app.remix.ui.base;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.core.stat.StatManager;
import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.model.Share;
import qsbk.app.core.model.User;
import qsbk.app.core.model.ShareItem;
import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.RemixLogger;
import qsbk.app.core.utils.ToastUtils;
import qsbk.app.live.ui.share.ShareManager;
import qsbk.app.live.utils.RemixStorage;
import qsbk.app.remix.R;
import qsbk.app.remix.ui.share.WeiboAuthHelper;

public abstract class BaseShareActivity extends BaseActivity implements WbShareCallback {

    public static final String WX_STATE = "remix_share";

    protected Tencent mTencent;
    protected IWXAPI mWechat;
    protected IWBAPI mWBAPI;

    /**
     * Selects the branches used to build content: WEB, IMAGE, "share_app" or, for any other value,
     * a video share.
     */
    protected String mFrom;
    /**
     * Short target key ("qq", "qzone", "wb", "wx", "wxtl") set by toSetShareType; it is sent with
     * every stat and share notification.
     */
    protected String mShareType;

    public static final String WEB = "web";
    public static final String IMAGE = "img";

    /**
     * Image used for image shares, the Weibo picture and the WeChat thumbnail; it is usually
     * filled by getShareBitmapFromUrl.
     */
    protected Bitmap thumbBitmap;
    protected String imgUrl;
    protected CommonVideo mVideo;
    protected Share mShare;
    protected ArrayList<ShareItem> mShareItems;

    private User mLoginUser;

    protected String convertToLocal(String shareTxt) {
        String appName = getString(R.string.app_name);
        // The longer literal is replaced before its prefix, so it becomes a single app name rather
        // than the app name followed by the leftover suffix of the longer literal.
        return shareTxt.replaceAll("热猫直播", appName).replaceAll("热猫", appName).replaceAll("Remix", appName);
    }

    /**
     * The event id depends on mFrom first; for any other source, a live video gives "share_live",
     * while a regular video or a null mVideo gives "share_video".
     */
    protected String getShareStatEventId() {
        String eventId;
        if (WEB.equals(mFrom)) {
            eventId = "share_web";

        } else if ("share_app".equals(mFrom)) {
            eventId = "share_app";

        } else {
            if (null == mVideo) {
                eventId = "share_video";

            } else {
                eventId = mVideo.isLiveVideo() ? "share_live" : "share_video";
            }
        }
        return eventId;
    }

    /**
     * The id is the video's share url for web shares, the stream id for live videos and the
     * numeric id otherwise; with no video it is "0". Example: a non-live video with id 42 gives
     * "42".
     */
    protected String getShareArticleId() {
        String articleId;
        if (null != mVideo) {
            if (WEB.equals(mFrom)) {
                articleId = mVideo.share.url;

            } else {
                articleId = mVideo.isLiveVideo() ? mVideo.streamId : Long.toString(mVideo.id);
            }
        } else {
            articleId = "0";
        }
        return articleId;
    }

    /**
     * Falls back to the app name when mShare is absent or its title is empty; either way the brand
     * text is localized.
     */
    protected String getShareTitle() {
        String title = getString(R.string.app_name);
        if (mShare != null && !TextUtils.isEmpty(mShare.title)) {
            title = mShare.title;
        }

        return convertToLocal(title);
    }

    protected String getShareCaption() {
        String caption = getString(R.string.app_name);
        if (mShare != null && !TextUtils.isEmpty(mShare.caption)) {
            caption = mShare.caption;
        }
        return convertToLocal(caption);
    }

    /**
     * For a web share with mShare set, the picture is mShare.imageUrl. Otherwise it is the video's
     * picUrl, or its thumbnailUrl when picUrl is empty.
     */
    protected String getSharePicUrl() {
        String picUrl = "";
        if (WEB.equals(mFrom) && mShare != null) {
            picUrl = mShare.imageUrl;
        } else {
            picUrl = TextUtils.isEmpty(mVideo.picUrl) ? mVideo.thumbnailUrl : mVideo.picUrl;
        }
        return picUrl;
    }

    /**
     * Appends the target as a from parameter, using & when the url already has a query. Example:
     * "page?id=1" with "qq" gives "page?id=1&from=qq", and "page" gives "page?from=qq". mShare.url
     * wins over the video's share url, and the result is "" when neither is set.
     */
    protected String getShareUrl(String shareType) {
        String url = "";
        if (mShare != null && !TextUtils.isEmpty(mShare.url)) {
            url = mShare.url;
            if (url.indexOf("?") > 0) {
                url += "&from=" + shareType;
            } else {
                url += "?from=" + shareType;
            }
        } else if (mVideo != null && mVideo.share != null) {
            url = mVideo.share.url;
            if (url.indexOf("?") > 0) {
                url += "&from=" + shareType;
            } else {
                url += "?from=" + shareType;
            }
        }

        return url;
    }

    /**
     * Composes the Weibo text around the tagged link. With caption C, an empty wbInfo and link L,
     * it gives "C【tip：L】", where tip is the share_weibo_tips string. That tip is written back into
     * wbInfo, so later getShareWbInfo calls return it too. With no caption it gives "wbInfo：L", or
     * just L when both are empty.
     */
    protected String getShareText(String shareType) {
        String mText = "";
        if (mShare != null) {
            mText = getShareUrl(shareType);
            if (!TextUtils.isEmpty(mShare.caption)) {
                if (TextUtils.isEmpty(mShare.wbInfo)) {
                    mShare.wbInfo = getString(R.string.share_weibo_tips);
                }
                mText = mShare.caption + "【" + mShare.wbInfo + "：" + mText + "】";
            } else if (!TextUtils.isEmpty(mShare.wbInfo)) {
                mText = mShare.wbInfo + "：" + mText;
            }

        } else if (mVideo != null && mVideo.share != null) {
            mText = getShareUrl(shareType);
            if (!TextUtils.isEmpty(mVideo.share.caption)) {
                if (TextUtils.isEmpty(mVideo.share.wbInfo)) {
                    mVideo.share.wbInfo = getString(R.string.share_weibo_tips);
                }
                mText = mVideo.share.caption + "【" + mVideo.share.wbInfo + "：" + mText + "】";
            } else if (!TextUtils.isEmpty(mVideo.share.wbInfo)) {
                mText = mVideo.share.wbInfo + "：" + mText;
            }
        }
        return convertToLocal(mText);
    }

    protected String getShareWbInfo() {
        String wbInfo = "";
        if (mShare != null && !TextUtils.isEmpty(mShare.wbInfo)) {
            wbInfo = mShare.wbInfo;
        }
        return convertToLocal(wbInfo);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Weibo API must be created and registered here, before any result intent is handed to
        // it below or in onNewIntent and onActivityResult.
        mWBAPI = WBAPIFactory.createWBAPI(this);
        mWBAPI.registerApp(getApplicationContext(), WeiboAuthHelper.getWbAuthInfo(getApplicationContext()));
        // On recreation, the Weibo share result carried by the launch intent is delivered to this
        // activity's WbShareCallback methods.
        if (savedInstanceState != null) {
            mWBAPI.doResultIntent(getIntent(), this);
        }

        mLoginUser = AppHelper.getInstance().getUserInfoProvider().getUser();
        if (mLoginUser == null) {
            mLoginUser = new User();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // QQ and Qzone share request codes
        switch (requestCode) {
            case 10103:
            case 10104:
                Tencent.onActivityResultData(requestCode, responseCode, data, mQQorQzoneShareUiListener);
                break;
        }
        // Every result is also passed to the Weibo API for both authorization and share results;
        // the null checks cover results that arrive before the API exists.
        if (null != mWBAPI) mWBAPI.authorizeCallback(this, requestCode, responseCode, data);
        if (null != mWBAPI) mWBAPI.doResultIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mWBAPI.doResultIntent(getIntent(), this);
    }

    /**
     * Shared by all four QQ and Qzone share methods. Unlike the Weibo callbacks, it leaves the
     * activity open after each result.
     */
    private IUiListener mQQorQzoneShareUiListener = new IUiListener() {
        @Override
        public void onCancel() {
            ToastUtils.Short(getString(R.string.share_user_cancel));
            notifyAndStatShareCancel();
        }

        @Override
        public void onComplete(Object response) {
            notifyAndStatShareSuccess();
        }

        @Override
        public void onError(UiError error) {
            RemixLogger.e("QQ", "onError", error);
            ToastUtils.Short(R.string.share_fail);
            notifyAndStatShareFail();
        }

        @Override
        public void onWarning(int code) {
            // Warnings are only logged and do not notify ShareManager or record a stat.
            RemixLogger.w("QQ", "onWarning " + code);
        }
    };

    protected void notifyAndStatShareSuccess() {
        ToastUtils.Short(R.string.share_success);
        // The shared link reported is mShare.url when present, otherwise imgUrl. Only success
        // records a stat; cancel and fail only notify ShareManager.
        ShareManager.getInstance().notifyShareSuccess(mShareType, mFrom, mShare != null && !TextUtils.isEmpty(mShare.url) ? mShare.url : imgUrl);

        toStatShare("success");
    }

    protected void notifyAndStatShareCancel() {
        ShareManager.getInstance().notifyShareCancel(mShareType);
    }

    protected void notifyAndStatShareFail() {
        ShareManager.getInstance().notifyShareFail(mShareType);
    }

    /**
     * 分享纯图片到qq联系人
     */
    public void shareImageToQQ() {
        // A single fixed file is reused for every image share, so it is deleted and rewritten on
        // each call; when it does not exist yet, the parent directories are created so the stream
        // can open.
        String fileName = RemixStorage.getImageCacheDir() + "/share.png";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }
        try {
            // The share type and click stat are set before writing, so a write failure below still
            // leaves a recorded click; it then shows the failure and notifies the listeners.
            toSetShareType("qq");
            FileOutputStream fileoutputstream = new FileOutputStream(file);
            // The quality argument has no effect for PNG, which is lossless.
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileoutputstream);
            fileoutputstream.flush();
            fileoutputstream.close();

            String sdcardPath = file.getPath();
            final Bundle params = new Bundle();
            params.putString("imageLocalUrl", sdcardPath);
            params.putString("appName", getString(R.string.app_name));
            params.putInt("req_type", 5);
            mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
            // The client is recreated for each share with the configured app id; the result
            // arrives through onActivityResult.
            mTencent.shareToQQ(this, params, mQQorQzoneShareUiListener);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.Short(R.string.share_fail);
            notifyAndStatShareFail();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.Short(R.string.share_fail);
            notifyAndStatShareFail();
        }
    }

    /**
     * Same flow as shareImageToQQ, writing to the same file, but it sends the local path as a
     * one-element list to publishToQzone under the "qzone" target.
     */
    public void shareImageToQQZone() {
        String fileName = RemixStorage.getImageCacheDir() + "/share.png";
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        } else {
            file.getParentFile().mkdirs();
        }
        try {
            toSetShareType("qzone");
            FileOutputStream fileoutputstream = new FileOutputStream(file);
            thumbBitmap.compress(Bitmap.CompressFormat.PNG, 90, fileoutputstream);
            fileoutputstream.flush();
            fileoutputstream.close();

            String sdcardPath = file.getPath();
            final Bundle params = new Bundle();
            ArrayList<String> imageUrls = new ArrayList<>();
            imageUrls.add(sdcardPath);
            params.putInt("req_type", 3);
            params.putStringArrayList("imageUrl", imageUrls);
            mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
            mTencent.publishToQzone(this, params, mQQorQzoneShareUiListener);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ToastUtils.Short(R.string.share_fail);
            notifyAndStatShareFail();
        } catch (IOException e) {
            e.printStackTrace();
            ToastUtils.Short(R.string.share_fail);
            notifyAndStatShareFail();
        }
    }

    /**
     * 分享url到qq
     */
    public void shareToQQ() {
        // Web shares use the caption as title and wbInfo as summary; other shares use the title
        // and the caption.
        toSetShareType("qq");
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", WEB.equals(mFrom) ? getShareCaption() : getShareTitle());
        params.putString("summary", WEB.equals(mFrom) ? getShareWbInfo() : getShareCaption());
        params.putString("imageUrl", getSharePicUrl());
        // The link is tagged "qq", so the shared url carries from=qq.
        params.putString("targetUrl", getShareUrl("qq"));
        params.putString("appName", getString(R.string.app_name));
        mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
        mTencent.shareToQQ(this, params, mQQorQzoneShareUiListener);
    }

    public void shareToQzone() {
        toSetShareType("qzone");
        String picUrl = getSharePicUrl();
        final Bundle params = new Bundle();
        ArrayList<String> imageUrls = new ArrayList<>();
        // An empty picture url leaves the image list empty instead of adding an empty entry.
        if (!TextUtils.isEmpty(picUrl)) {
            imageUrls.add(picUrl);
        }
        params.putInt("req_type", 1);
        params.putString("title", WEB.equals(mFrom) ? getShareCaption() : getShareTitle());
        params.putString("summary", WEB.equals(mFrom) ? getShareWbInfo() : getShareCaption());
        params.putStringArrayList("imageUrl", imageUrls);
        params.putString("targetUrl", getShareUrl("qzone"));
        params.putString("appName", getString(R.string.app_name));
        mTencent = Tencent.createInstance(getString(R.string.qq_appid), this);
        mTencent.shareToQzone(this, params, mQQorQzoneShareUiListener);
    }

    /**
     * The text combines caption, wbInfo and a link tagged "wb", as built by getShareText.
     */
    public void shareToSina() {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = getShareText("wb");
        weiboMessage.textObject = textObject;

        ImageObject imageObject = new ImageObject();
        // A loaded bitmap is sent as image data; without one, the video's share image url is used
        // as the path, and the image object stays empty when there is no video.
        if (thumbBitmap == null) {
            if (mVideo != null && mVideo.share != null) {
                imageObject.imagePath = mVideo.share.imageUrl;
            }

        } else {
            imageObject.setImageData(thumbBitmap);
        }
        weiboMessage.imageObject = imageObject;
        // The target and click stat are recorded only when the Weibo app is installed; otherwise
        // only a toast is shown.
        if (mWBAPI.isWBAppInstalled()) {
            toSetShareType("wb");
            mWBAPI.shareMessage(this, weiboMessage, true);
        } else {
            ToastUtils.Short(R.string.share_sina_weibo_after_install);
        }
    }

    /**
     * The target is recorded before wechatShare checks for the app, so a click is logged even when
     * WeChat is missing.
     */
    public void shareToWechat() {
        toSetShareType("wx");
        wechatShare(0);
    }

    public void shareToWechatTimeline() {
        toSetShareType("wxtl");
        wechatShare(1);
    }

    /**
     * @param shareType 0 for a chat, anything else for the timeline
     */
    private void wechatShare(int shareType) {
        // Registering the app id is required before the install check and sendReq.
        mWechat = WXAPIFactory.createWXAPI(this, getString(R.string.wechat_appid));
        mWechat.registerApp(getString(R.string.wechat_appid));
        if (!mWechat.isWXAppInstalled()) {
            showSnackbar(getString(R.string.login_wechat_not_installed));
            return;
        }

        // A 120 by 120 centre-cropped copy is used as the thumbnail; when thumbBitmap is missing
        // or recycled, the call returns null and thumbBitmap itself is used instead.
        Bitmap bmp = createThumbBitmap(120);

        String shareFrom = shareType == 1 ? "wxtl" : "wx";
        WXMediaMessage msg;
        WXMediaMessage.IMediaObject mediaObject;
        // Web shares send a page link, IMAGE shares send the whole thumbBitmap, and every other
        // source sends the link as a video url.
        if (WEB.equals(mFrom)) {
            WXWebpageObject page = new WXWebpageObject();
            page.webpageUrl = getShareUrl(shareFrom);
            mediaObject = page;
        } else if (IMAGE.equals(mFrom)) {
            WXImageObject image = new WXImageObject(thumbBitmap);
            mediaObject = image;
        } else {
            WXVideoObject video = new WXVideoObject();
            video.videoUrl = getShareUrl(shareFrom);
            mediaObject = video;
        }
        msg = new WXMediaMessage(mediaObject);
        // Timeline posts show a single title line, so they use the caption even for non-web
        // shares; chats use the title unless the share is from the web.
        msg.title = WEB.equals(mFrom) || shareType == 1 ? getShareCaption() : getShareTitle();
        msg.description = WEB.equals(mFrom) ? getShareWbInfo() : getShareCaption();

        msg.setThumbImage(bmp == null ? thumbBitmap : bmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time gives each request its own transaction string.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Only 0 selects a chat; any other value posts to the timeline.
        req.scene = shareType == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        mWechat.sendReq(req);
    }

    /**
     * Weibo share callbacks report the outcome and then close the activity through onBackPressed.
     */
    @Override
    public void onCancel() {
        ToastUtils.Short(R.string.share_user_cancel);
        notifyAndStatShareCancel();
        onBackPressed();
    }

    @Override
    public void onComplete() {
        notifyAndStatShareSuccess();
        onBackPressed();
    }

    @Override
    public void onError(com.sina.weibo.sdk.common.UiError uiError) {
        ToastUtils.Short(R.string.share_fail);
        notifyAndStatShareFail();
        onBackPressed();
    }

    /**
     * Every share path must call this before notifying, because mShareType is read by the stat and
     * by ShareManager.
     */
    protected void toSetShareType(String shareType) {
        mShareType = shareType;
        toStatShare();
    }

    protected void toStatShare() {
        toStatShare("click");
    }

    /**
     * The user is fetched again when mLoginUser was cleared, and replaced with an empty User when
     * none is logged in. The event combines the source-based event id, the article id, the current
     * target and the action ("click" or "success").
     */
    protected void toStatShare(String action) {
        if (null == mLoginUser) {
            mLoginUser = AppHelper.getInstance().getUserInfoProvider().getUser();
            if (null == mLoginUser) {
                mLoginUser = new User();
            }
        }
        StatManager.onEvent(getShareStatEventId(), getShareArticleId(), mShareType, action);
    }

    protected void getShareBitmapFromUrl(final String shareUrl) {
        getShareBitmapFromUrl(shareUrl, null);
    }

    protected void getShareBitmapFromUrl(final String shareUrl, final Runnable run) {
        // Nothing is fetched while a usable bitmap is already present.
        if (this.thumbBitmap == null || this.thumbBitmap.isRecycled()) {
            BaseBitmapDataSubscriber dataSubscriber = new BaseBitmapDataSubscriber() {
                @Override
                protected void onNewResultImpl(Bitmap bitmap) {
                    // The pipeline's bitmap is valid only during this callback, so an immutable
                    // ARGB_8888 copy is kept instead.
                    thumbBitmap = bitmap != null ? bitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
                    if (run != null) {
                        run.run();
                    }
                }

                @Override
                protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                }
            };

            ImageRequest request = ImageRequest.fromUri(shareUrl);
            DataSource<CloseableReference<CloseableImage>> dataSource = Fresco.getImagePipeline().
                    fetchDecodedImage(request, this);
            // With the caller-thread executor, an already decoded image can be delivered before
            // this call returns, which sets thumbBitmap before the check below.
            dataSource.subscribe(dataSubscriber, CallerThreadExecutor.getInstance());

            // When the pipeline has not produced a bitmap yet, the image is loaded directly from
            // the path or url and the callback runs with that result.
            if (this.thumbBitmap == null) {
                this.thumbBitmap = FileUtils.GetLocalOrNetBitmap(shareUrl);
                if (run != null) {
                    run.run();
                }
            }

            // The launcher icon is the last fallback, so thumbBitmap is non-null after this method
            // whenever a fetch was attempted.
            if (this.thumbBitmap == null){
                this.thumbBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
            }
        }
    }

    /**
     * Crops the centre square along the longer side, then scales it to size pixels without
     * filtering. Example: a 300x500 bitmap gives an offset of (500-300)/2 = 100, so the square
     * covers rows 100 to 399 before scaling to 120x120.
     */
    private Bitmap createThumbBitmap(int size) {
        if (this.thumbBitmap == null || this.thumbBitmap.isRecycled()) {
            return null;
        } else {
            int width = this.thumbBitmap.getWidth();
            int height = this.thumbBitmap.getHeight();
            Bitmap square;
            if (height > width) {
                int wh = (height - width) / 2;
                square = Bitmap.createBitmap(this.thumbBitmap, 0, wh, width, width);
            } else {
                int wh = (width - height) / 2;
                square = Bitmap.createBitmap(this.thumbBitmap, wh, 0, height, height);
            }

            return Bitmap.createScaledBitmap(square, size, size, false);
        }
    }

    /**
     * Does nothing here; subclasses can override it to react to a tap on an entry of mShareItems.
     */
    protected void onShareItemClicked(int position) {
    }

}
