/*
 * Static helpers that record feed events: posting, liking, commenting, opening the detail view and
 * time spent browsing. Each one fills a HashMap through LiveStat.put and passes it to
 * StatLogger.onEvent under a fixed event name. A null feed, or an empty page type for browse time,
 * is logged at debug level and the event is not sent.
 */
package qsbk.app.feed.stat;

import android.text.TextUtils;

import java.util.HashMap;

import app.core.stat.StatLogger;
import qsbk.app.core.model.FeedItem;
import qsbk.app.live.stat.LiveStat;

/**
 * 动态统计
 */
public final class FeedStatistics {
	private static final String TAG = "FeedStat";
	/** 发布数据统计 */
	public static void statFeedPost(String contentType) {
		HashMap< String, Object > event = new HashMap<>();
		LiveStat.put( event , "content_type" , contentType );
		StatLogger.onEvent( "mobile_share_release_click" , event );

	}

	/** 发布数据统计 */
	public static void statFeedPost(boolean isVideo) {
		// Maps the flag to one of two fixed content-type labels, then reuses the string overload
		// so both overloads send the same event.
		statFeedPost(isVideo ? "视频" : "图文");
	}

	/** 点赞数据统计 */
	public static void statFeedLike(FeedItem feed) {
		if(feed == null){
			StatLogger.d(TAG, "statFeedLike: feed is null, return");
			return;
		}
		HashMap< String, Object > event = new HashMap<>();
		LiveStat.put( event , "feed_id" , feed.getIdStr() );

		// The share_id key carries the author's id, not the feed's, and share_name carries the
		// author's name.
		LiveStat.put( event , "share_id" , feed.getAuthorIdStr() );
		LiveStat.put( event , "share_name" , feed.getAuthorName() );

		StatLogger.onEvent( "mobile_share_like_click" , event );

	}

	/** 评论数据统计 */
	public static void statFeedComment(FeedItem feed , String content) {
		if(feed == null){
			StatLogger.d(TAG, "statFeedComment: feed is null, return");
			return;
		}
		HashMap< String, Object > event = new HashMap<>();
		LiveStat.put( event , "feed_id" , feed.getIdStr() );
		LiveStat.put( event , "share_id" , feed.getAuthorIdStr() );
		LiveStat.put( event , "share_name" , feed.getAuthorName() );
		// The comment text is sent as given, under share_content.
		LiveStat.put( event , "share_content" , content );

		StatLogger.onEvent( "mobile_share_comment_click" , event );

	}

	/** 详情点击数据统计 */
	public static void statFeedClick(FeedItem feed) {
		if(feed == null){
			StatLogger.d(TAG, "statFeedClick: feed is null, return");
			return;
		}
		HashMap<String, Object> event = new HashMap<>();
		LiveStat.put(event, "feed_id", feed.getIdStr());
		LiveStat.put(event, "share_id", feed.getAuthorIdStr());
		LiveStat.put(event, "share_name", feed.getAuthorName());

		StatLogger.onEvent("mobile_share_detail_click", event);

	}

	/** 浏览时长统计 */
	public static void statFeedVisitDuration(String fromType, float duration){
		// TextUtils.isEmpty treats both null and "" as missing, so neither produces an event.
		if(TextUtils.isEmpty(fromType)){
			StatLogger.d(TAG, "statFeedVisitDuration: pageType is null or empty, return");
			return;
		}
		HashMap<String, Object> event = new HashMap<>();
		LiveStat.put(event, "page_type", fromType);
		// The float is boxed into the map. Its unit comes from the caller and is not checked here.
		LiveStat.put(event, "share_duration", duration);

		StatLogger.onEvent("mobile_share_browser_time", event);
	}
}
