/*
 * Describes the mining game's skin as image and color strings, with helpers that turn them into
 * values callers can use. isValid decides whether the skin can be used at all. The color helpers
 * parse the strings and fall back to fixed colors, and the icon helpers replace null with an empty
 * string.
 */
package qsbk.app.live.widget.game.mining

import android.graphics.Color
import androidx.annotation.Keep
import qsbk.app.core.ext.toColorInt
import qsbk.app.core.utils.AppInfo

@Keep
data class MiningUIConfig(
        var bg_pic : String ?= null,
        var tab_button_pic : String ?= null,
        var tab_bg_pic : String ?= null,
        var record_bg_pic : String ?= null,
        var zone_button_bg_pic : String ?= null,
        var zone_button_selected_bg_pic : String ?= null,
        var zone_process_color : String ?= null,
        var zone_process_bg_color : String ?= null,
        var tab_button_color_on : String ?= null,
        var tab_button_color_off : String ?= null,
        var balance_bg_pic : String ?= null,
        var mine_item_icon_silver : String ?= null,
        var mine_item_icon_gold : String ?= null,
        var desc_icon : String ?= null,
        var rank_icon : String ?= null,
        var my_record_icon : String ?= null,
        var box_bg_pic : String ?= null,
        var area_bg_pic : String ?= null
) {
    /**
     * This is true only when every listed string is non-empty and AppInfo does not report an old
     * device. A single null or empty entry makes it false.
     */
    fun isValid(): Boolean {
        return listOf(bg_pic,
                tab_button_pic,
                record_bg_pic,
                zone_button_bg_pic,
                zone_button_selected_bg_pic,
                zone_process_color,
                zone_process_bg_color,
                tab_button_color_on,
                tab_button_color_off,
                balance_bg_pic,
                mine_item_icon_silver,
                mine_item_icon_gold,
                desc_icon,
                rank_icon,
                my_record_icon,
                box_bg_pic,
                area_bg_pic).all { !it.isNullOrEmpty() } && !AppInfo.isOldDevice()
    }

    /**
     * The default covers a null field and is also passed to toColorInt.
     */
    fun titleSelectColor(): Int {
        val default = Color.parseColor("#B4752A")
        return tab_button_color_on?.toColorInt(default) ?: default
    }

    fun titleUnselectColor(): Int {
        val default = Color.parseColor("#67483D")
        return tab_button_color_off?.toColorInt(default) ?: default
    }

    /**
     * This has no fallback color and returns null when zone_process_color is null.
     */
    fun progressColor(): Int? {
        return zone_process_color?.toColorInt()
    }

    /**
     * A null icon becomes an empty string, so callers get a non-null String.
     */
    fun silverIcon(): String {
        return mine_item_icon_silver ?: ""
    }

    fun goldIcon(): String {
        return mine_item_icon_gold ?: ""
    }
}
