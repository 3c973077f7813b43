/*
 * Feed video model extending CommonVideo, holding Gson-mapped server fields plus local recording
 * state such as location, filter, reverse path and save path. Its getters format counts for
 * display and choose which source to play. getVideoUrl picks between the original and compressed
 * URLs by network and local cache, while getPath prefers a reversed local file. hashCode is
 * derived from id alone.
 */
package qsbk.app.remix.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

import qsbk.app.core.model.CommonVideo;
import qsbk.app.core.utils.AppHelper;
import qsbk.app.core.utils.FileUtils;
import qsbk.app.live.utils.VideoFileUtils;
import qsbk.app.remix.R;
import qsbk.app.remix.util.AppRouter;

public class Video extends CommonVideo {

    /**
     * Builds a placeholder with id 0; isEmpty reports it as empty while its video URL is null.
     */
    public static Video fake() {
        return generate(0);
    }

    public static Video generate(long id) {
        return new Video(id);
    }

    //是否已经点过赞
    @SerializedName("voted")
    public boolean isVoted;
    @SerializedName("recommend_video")
    public boolean isRecommendVideo = false;

    public boolean reverse;
    public String reversePath;

    public Video(long id) {
        super(id);
    }

    public Video() {
        super();
    }

    //定位相关
    public String longitude;
    public String latitude;

    public String city;
    public String district;
    public String recordDoneWay;

    @SerializedName("coin_count")
    public long coinCount;

    //录制视频时间
    public long videoDuration;
    public long weight;
    public String loc;
    public String localDispatch;
    public long outFilesLength;

    @SerializedName("view_count")
    public int viewCount;

    @SerializedName("volume_rate")
    public double volumeRate;

    @SerializedName("empty")
    public boolean isEmpty = false;


    //filter:美颜、滤镜、滤镜id...
    public String filter;
    public long coverTime;
    //初始默认使用美颜
    public boolean beauty = true;

    //备份savePath
    public String savePath;
    //完整压缩视频
    @SerializedName("compressed_video_url")
    public String compressedVideoUrl;

    @SerializedName("tag_id")
    public long tagId;

    @SerializedName("forward_count")
    public int forwardCount;

    @SerializedName("operator_right")
    public int operatorRight;

    @SerializedName("push_time")
    public long pushTime;

    public long score;

    @SerializedName("comment_count")
    public int commentCount;
    @SerializedName("created_at")
    public long createdAt;

    /**
     * 推荐标记
     */
    @SerializedName("recommend_flag")
    public int recommendFlag;

    public boolean isRecommendVideo() {
        return isRecommendVideo;
    }

    /**
     * Clamps voteCount to zero and writes it back. From 1000 up it abbreviates to one decimal with
     * a k suffix in the default locale, so 2340 becomes "2.3k".
     */
    @Override
    public String getVoteCount() {
        voteCount = Math.max(0, voteCount);
        String count = Integer.toString(voteCount);
        if (voteCount >= 1000)
            count = String.format(Locale.getDefault(), "%.1fk", voteCount / 1000.0);
        return count;
    }


    public String getCommentCount() {
        return Integer.toString(commentCount);
    }


    /**
     * Raises visitorsCount to at least 1 and writes it back. From 10000 up it passes the count
     * divided by 10000 to a formatted string resource, so 25000 passes 2.5.
     */
    @Override
    public String getVisitorsCountStr() {
        visitorsCount = Math.max(1, this.visitorsCount);
        String count = Long.toString(this.visitorsCount);
        if (visitorsCount >= 10000)
            count = AppHelper.getString(R.string.recent_visitors_greater_than_ten_thousand, visitorsCount / 10000.0);
        return count;
    }

    public String getDistance() {
        return "0m";
    }

    public boolean hasCommentCount() {
        return commentCount > 0;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XORing its high and low halves, the same scheme as
        // Long.hashCode.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public boolean equals(Object another) {
        return super.equals(another);
    }

    public static float getRatio() {
        return 0.75F;
    }

    /**
     * True only when id is 0 and getVideoUrl yields null.
     */
    public boolean isEmpty() {
        return id == 0 && getVideoUrl() == null;
    }

    /**
     * Defaults to the original URL. The compressed URL replaces it only when one is set, the app
     * reports mobile data use, and no local copy exists at the path derived from videoUrl.
     */
    @Override
    public String getVideoUrl() {
        //优先播放原视频
        String video = videoUrl;
        if (!TextUtils.isEmpty(compressedVideoUrl)) {
            //移动网络且本空没有下载原视频，播放压缩视频
            if (AppRouter.isUseMobileTraffic() && !FileUtils.isFileExist(VideoFileUtils.getLocalVideoFilePath(videoUrl))) {
                video = compressedVideoUrl;
            }
        }
        return video;
    }

    /**
     * The reversed clip is used only when reverse is set and the file at reversePath exists.
     * Otherwise it returns videoUrl, turning null or empty into "".
     */
    public String getPath() {
        if (reverse && FileUtils.isFileExist(reversePath)) {
            return reversePath;
        }

        return !TextUtils.isEmpty(videoUrl) ? videoUrl : "";
    }

    @Override
    public String toString() {
        return "Video{" + "voted=" + isVoted + ", forwardCount=" + forwardCount + ", voteCount=" + voteCount + ", author=" + author + ", id=" + id + ", viewCount=" + viewCount + ", picUrl='" + picUrl + '\'' + ", videoUrl='" + videoUrl + '\'' + ", compressedVideoUrl='" + compressedVideoUrl + '\'' + ", created_at=" + createdAt + ", content='" + content + '\'' + ", commentCount=" + commentCount + ", thumbnailUrl='" + thumbnailUrl + '\'' + ", longitude='" + longitude + '\'' + ", latitude='" + latitude + '\'' + ", pushTime=" + pushTime + ", score=" + score + ", share=" + share + ", operatorRight=" + operatorRight + '}';
    }
}
