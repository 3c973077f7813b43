/*
 * Builds analytics events for the live-room mini-games and sends them through StatLogger. These
 * cover box and mining plays with cost and earnings details, visits to each game page, and clicks
 * on game icons, the game entry and PK tools. The icon-click methods lead into
 * statGameIconClick(String, String), which accepts only five known game labels. That method
 * reports the icon click only when the entry point is the game page, then reports the visit for
 * the matching game page. Parameter maps for plays are filled through LiveStat.put.
 */
package qsbk.app.live.stat;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import app.core.stat.StatLogger;
import qsbk.app.core.model.GiftData;
import qsbk.app.core.model.User;
import qsbk.app.core.utils.TemplateUtils;

public final class GameStat {
    private static final String TAG = "GameStat";

    /**
     * 统计
     *
     * @param anchor        主播信息
     * @param isGolden      宝箱类型（是否为黄金宝箱）
     * @param boxPosition   宝箱位置
     * @param diamondsCost  宝箱价格
     * @param gift          获得礼物信息
     * @param diamondsEarn  宝石收益
     * @param gameId        游戏场次ID
     * @param gameTimes     当前第几次游戏
     * @param giftNumber    赠送礼物数量
     */
    public static void statBox(User anchor, boolean isGolden, int boxPosition, float diamondsCost, GiftData gift, long diamondsEarn, String gameId, int gameTimes, int giftNumber) {
        // Both anchor and gift are dereferenced below, so a null in either drops the event with
        // only a debug log.
        if (anchor == null) {
            StatLogger.debug(TAG, "statBox: anchor is null, return");
            return;
        }
        if (gift == null) {
            StatLogger.debug(TAG, "statBox: gift is null, return");
            return;
        }

        Map<String, Object> parameters = new HashMap<>();
        LiveStat.put(parameters, "anchor_id", anchor.getOriginIdStr());
        LiveStat.put(parameters, "anchor_name", anchor.getName());
        // The boolean becomes the Chinese label for a golden or a silver box.
        LiveStat.put(parameters, "box_type", isGolden ? "黄金宝箱" : "白银宝箱");
        LiveStat.put(parameters, "box_position", boxPosition);
        LiveStat.put(parameters, "diamonds_cost", diamondsCost);
        // The gift id is sent as a string, while box_position, game_times and gift_number go in as
        // numbers.
        LiveStat.put(parameters, "gift_id", gift.getId() + "");
        LiveStat.put(parameters, "gift_name", gift.getName());
        LiveStat.put(parameters, "diamonds_earn", diamondsEarn);
        LiveStat.put(parameters, "game_id", gameId);
        LiveStat.put(parameters, "game_times", gameTimes);
        LiveStat.put(parameters, "gift_number", giftNumber);

        StatLogger.onEvent("mobile_box_game_click", parameters);
    }

    /**
     * 宝箱页_访问
     *
     * @param gameOrigin 入口
     */
    public static void statBoxPageVisit(String gameOrigin) {
        StatLogger.onEvent("mobile_box_page_visit", "game_origin", gameOrigin);
    }

    /**
     * 城堡页_访问
     *
     * @param gameOrigin 入口
     */
    public static void statCastlePageVisit(String gameOrigin) {
        StatLogger.onEvent("mobile_castle_page_visit", "game_origin", gameOrigin);
    }


    /**
     * 水晶盒页_访问
     *
     * @param gameOrigin 入口
     */
    public static void statCrystalPageVisit(String gameOrigin) {
        StatLogger.onEvent("mobile_crystal_page_visit", "game_origin", gameOrigin);
    }

    /**
     * 游戏入口点击
     */
    public static void statGameEntryClick() {
        StatLogger.onEvent("mobile_live_game_click");
    }


    /**
     * 游戏页游戏图标_点击
     *
     * @param gameType 游戏类型
     *                 1026 挖矿 1027 水晶盒
     *                 1024 宝箱
     */
    public static void statGameIconClick(long gameType, String gameOrigin) {
        // Only 1026, 1024 and 1027 map to labels. Any other code leaves strGameType null, which
        // the string overload rejects, so no event is sent. Example: 1024 becomes 宝箱 and is logged
        // with the given origin.
        String strGameType = null;
        if (gameType == 1026) {
            strGameType = "挖矿";
        } else if (gameType == 1024) {
            strGameType = "宝箱";
        } else if (gameType == 1027) {
            strGameType = "水晶盒";
        }
        statGameIconClick(strGameType, gameOrigin);
    }

    /**
     * 游戏页_访问
     */
    public static void statGamePageVisit() {
        StatLogger.onEvent("mobile_game_page_visit");
    }

    /**
     * 挖矿区域_曝光
     *
     * @param stoneArea 选择的挖矿区域类型
     */
    public static void statMiningPageExpose(String stoneArea) {
        StatLogger.onEvent("mobile_stone_area_expose", "stone_area", stoneArea);
    }

    /**
     * 幸运转盘页_访问
     *
     * @param gameOrigin 入口
     */
    public static void statSpinPageVisit(String gameOrigin) {
        StatLogger.onEvent("mobile_spin_page_visit", "game_origin", gameOrigin);
    }

    /**
     * 统计石头
     *
     * @param anchor        主播信息
     * @param stoneType     石头类型
     * @param stonePosition 石头位置
     * @param diamondsCost  本轮游戏开销
     * @param giftId        礼物ID
     * @param giftName      礼物名
     * @param gameId        游戏场次ID
     * @param giftNumber    礼物数量
     * @param stoneArea     选中的矿石区域
     */
    public static void statStone(User anchor, String stoneType, int stonePosition, long diamondsCost, long giftId, String giftName, String gameId, int giftNumber, String stoneArea) {
        // Only anchor is checked here; the gift is looked up by id below, so a missing gift does
        // not stop the event.
        if (anchor == null) {
            StatLogger.debug(TAG, "statStone: anchor is null, return");
            return;
        }
        Map<String, Object> parameters = new HashMap<>();
        LiveStat.put(parameters, "anchor_id", anchor.getOriginIdStr());
        LiveStat.put(parameters, "anchor_name", anchor.getName());
        LiveStat.put(parameters, "stone_type", stoneType);
        // stone_position is sent as a string, unlike box_position in statBox.
        LiveStat.put(parameters, "stone_position", stonePosition + "");
        LiveStat.put(parameters, "diamonds_cost", diamondsCost);
        LiveStat.put(parameters, "gift_id", giftId + "");
        LiveStat.put(parameters, "gift_name", giftName);
        LiveStat.put(parameters, "game_id", gameId);
        LiveStat.put(parameters, "gift_number", giftNumber);
        LiveStat.put(parameters, "stone_area", stoneArea);

        // Earnings come from the template gift price times giftNumber; if the template has no gift
        // with this id, diamonds_earn stays 0. Example: price 10 and giftNumber 3 give 30.
        GiftData gift = TemplateUtils.instance().getGiftDataById(giftId);
        long diamondsEarn = 0;
        if (gift != null) {
            diamondsEarn = gift.getPrice() * giftNumber;
        }
        LiveStat.put(parameters, "diamonds_earn", diamondsEarn);

        StatLogger.onEvent("mobile_stone_game_click", parameters);
    }

    /**
     * 挖矿页_访问
     *
     * @param gameOrigin 入口
     */
    public static void statStonePageVisit(String gameOrigin) {
        StatLogger.onEvent("mobile_stone_page_visit", "game_origin", gameOrigin);
    }

    public static void statToolClick(String tool_name) {
        StatLogger.onEvent("mobile_pk_tool_click", "tool_name", tool_name);
    }

    /**
     * 游戏页游戏图标_点击
     *
     * @param gameType 宝箱 挖矿 幸运转盘 城堡 水晶盒
     */
    public static void statGameIconClick(String gameType) {
        // Sets the origin to the game page, so any accepted label sends the icon-click event and
        // then the matching page visit.
        statGameIconClick(gameType, "游戏页");
    }

    /**
     * 挖矿页_访问
     */
    public static void statStonePageVisit(Map<String, Object>enter) {
       // Sends the same event name as statStonePageVisit(String), but with a map built by the
       // caller instead of a single game_origin entry.
       StatLogger.onEvent("mobile_stone_page_visit", enter);
    }


    /**
     * 游戏图标_点击，从游戏页进入时统计图标点击，并统计对应游戏页的访问
     */
    public static void statGameIconClick(String gameType, String gameOrigin) {

        // Empty or unrecognized labels return without logging anything, and this includes the null
        // passed on by the numeric overload.
        if (TextUtils.isEmpty(gameType)
                || !("挖矿".equals(gameType)
                || "宝箱".equals(gameType)
                || "幸运转盘".equals(gameType)
                || "城堡".equals(gameType)
                || "水晶盒".equals(gameType))) {
            return;
        }
        // TextUtils.equals accepts null, so a null origin skips the icon-click event but still
        // records the page visit.
        if (TextUtils.equals("游戏页", gameOrigin)) {
            StatLogger.onEvent("mobile_game_icon_click", "game_type", gameType);
        }
        // Each accepted label leads to exactly one page-visit event carrying the same origin.
        if ("挖矿".equals(gameType)) {
            statStonePageVisit(gameOrigin);
        } else if ("宝箱".equals(gameType)) {
            statBoxPageVisit(gameOrigin);
        } else if ("幸运转盘".equals(gameType)) {
            statSpinPageVisit(gameOrigin);
        } else if ("城堡".equals(gameType)) {
            statCastlePageVisit(gameOrigin);
        } else if ("水晶盒".equals(gameType)) {
            statCrystalPageVisit(gameOrigin);
        }
    }
}
