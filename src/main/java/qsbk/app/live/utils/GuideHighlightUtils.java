/*
 * Draws dashed white outlines (circle, rectangle, rounded rectangle) around a target rectangle on
 * a Canvas for guide overlays, and reports guide stat events. Each draw method copies the given
 * RectF, grows the copy by the padding on every side, and strokes it with a freshly built Paint,
 * so the caller's rectangle is not modified. The gift stat methods fetch the current round from
 * GuideManager and send it together with the mode and the user action. The live-room and 1v1
 * methods also send an expose or click event whenever the recommend-follow setting is off.
 */
package qsbk.app.live.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.core.stat.StatLogger;
import qsbk.app.core.utils.AppSettings;
import qsbk.app.core.utils.DisplayUtils;

public final class GuideHighlightUtils {
    /**
     * These are the user-action values callers pass in; ACTION_SHOW is the only value that selects
     * the expose event in stateLiveRoomGuide and stateOvoGuide, and every other value counts as a
     * click.
     */
    public static final String ACTION_CLICK = "click";
    public static final String ACTION_ENTER = "enter";
    public static final String ACTION_SHOW = "show";

    /**
     * Written into the GuideMode field, chosen by isStrong in the gift stat methods.
     */
    public static final String MODE_STRONG = "Strong";
    public static final String MODE_WEAK = "Weak";

    public static void drawCircleHighlight(Canvas canvas, RectF position, int padding) {
        RectF rectF = new RectF(position);
        rectF.left -= padding;
        rectF.right += padding;
        rectF.top -= padding;
        rectF.bottom += padding;

        // The circle is centred in the padded rectangle with a radius of half its shorter side;
        // for a padded 100x60 rectangle the radius is 30, so the target's wider ends stick out
        // past the circle.
        float cx = rectF.width() * 1f / 2;
        float cy = rectF.height() * 1f / 2;
        float r = Math.min(cx, cy);
        canvas.drawCircle(rectF.left + cx, rectF.top + cy, r, generatePaint());
    }

    public static void drawHighlight(Canvas canvas, RectF position) {
        drawHighlight(canvas, position, 0);
    }

    public static void drawRectHighlight(Canvas canvas, RectF position) {
        drawRectHighlight(canvas, position, 0);
    }

    /**
     * A new Paint is built on every draw, with a 2dp stroke and 8dp dashes separated by 2dp gaps,
     * each converted to pixels at call time.
     */
    private static Paint generatePaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DisplayUtils.dp2Px(2));
        float dashWidth = DisplayUtils.dp2Px(8);
        float dashGap = DisplayUtils.dp2Px(2);
        paint.setPathEffect(new DashPathEffect(new float[]{dashWidth, dashGap}, 0));
        return paint;
    }



    public static void statGiftGuideOfChoose(Context context, boolean isStrong,  String action) {
        // The round comes from the strong or the weak track depending on isStrong, so the same
        // action can report a different step in each mode.
        int round = GuideManager.getGiftGuideRound(context, isStrong);
        statGuideGift("GuideToSelectGift", round, isStrong ? MODE_STRONG : MODE_WEAK, action);
    }

    public static void statGiftGuideOfGet(Context context, boolean isStrong, String action) {
        int round = GuideManager.getGiftGuideRound(context, isStrong);
        statGuideGift("GuideToGetGift", round, isStrong ? MODE_STRONG : MODE_WEAK, action);
    }

    public static void statGiftGuideOfSend(Context context, boolean isStrong, String action) {
        int round = GuideManager.getGiftGuideRound(context, isStrong);
        statGuideGift("GuideToSendGift", round, isStrong ? MODE_STRONG : MODE_WEAK, action);
    }

    private static void statGuideGift(String event, int round, String mode, String action) {
        Map<String, String> info = new HashMap<>();
        // The round is stored as a string, so every value in the resulting JSONObject is a string.
        info.put("guideToStep", "" + round);
        info.put("GuideMode", mode);
        info.put("userAction", action);

        JSONObject jsonObject = new JSONObject(info);
        StatLogger.onEvent(event, jsonObject);
    }

    public static void drawRectHighlight(Canvas canvas, RectF position, int padding) {
        RectF rectF = new RectF(position);
        // Padding grows the rectangle on all four sides; padding 4 turns (10,10,50,30) into
        // (6,6,54,34), and a negative padding shrinks it instead.
        rectF.left -= padding;
        rectF.right += padding;
        rectF.top -= padding;
        rectF.bottom += padding;

        canvas.drawRect(rectF, generatePaint());

    }

    public static void stateDateGuide(boolean isFemale, String action) {
        Map<String, Object> info = new HashMap<>();
        // "f" is sent when isFemale is true, and "p" in all other cases.
        info.put("CallMode", isFemale ? "f" : "p");
        info.put("userAction", action);
        StatLogger.onEvent("GuideToCall", info);
    }

    public static void stateLiveRoomGuide(String action) {
        StatLogger.onEvent("GuideToLiveRoom", "userAction", action);

        // The setting is read on every call, so the extra cover event follows the current value of
        // the setting.
        boolean rcmdFollow = AppSettings.INSTANCE.getRcmdFollow();

        if (!rcmdFollow) {
            StatLogger.onEvent(TextUtils.equals(action, ACTION_SHOW) ? "mobile_guide_cover_expose" : "mobile_guide_cover_click");
        }

    }

    public static void stateOvoGuide(String action) {
        StatLogger.onEvent("GuideTo1V1", "userAction", action);
        boolean rcmdFollow = AppSettings.INSTANCE.getRcmdFollow();

        if (!rcmdFollow) {
            StatLogger.onEvent(TextUtils.equals(action, ACTION_SHOW) ? "mobile_guide_1v1cover_expose" : "mobile_guide_1v1cover_click");
        }
    }

    public static void stateQuickChatGuide(String action) {
        StatLogger.onEvent("GuideQuickRoomSms", "userAction", action);
    }

    public static void drawHighlight(Canvas canvas, RectF position, int padding) {
        // The default corner radius is 10dp converted to pixels; the padding is passed through
        // unchanged.
        drawHighlight(canvas, position, DisplayUtils.dp2Px(10), padding);
    }

    public static void drawHighlight(Canvas canvas, RectF position, int cornerRadius, int padding) {
        RectF rectF = new RectF(position);
        rectF.left -= padding;
        rectF.right += padding;
        rectF.top -= padding;
        rectF.bottom += padding;

        // The same value is used for both the x and y corner radii.
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, generatePaint());
    }
}
