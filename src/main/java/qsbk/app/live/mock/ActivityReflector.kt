/*
 * Finds the foreground activity by reading framework internals through reflection. It gets the
 * current ActivityThread, reads its mActivities map and returns the activity of the first record
 * whose paused flag is false. Any reflection failure is printed and gives null, and so does a map
 * where every record is paused.
 */
package qsbk.app.live.mock

import android.annotation.SuppressLint
import android.app.Activity

/**
 * ## 使用反射获取当前Activity
 */

object ActivityReflector {
    @JvmStatic
    @SuppressLint("PrivateApi")
    fun getActivityReflect(): Activity? {
        try {
            val activityThreadClass = Class.forName("android.app.ActivityThread")
            val activityThread = activityThreadClass.getMethod("currentActivityThread").invoke(null)
            val activitiesField = activityThreadClass.getDeclaredField("mActivities")
            activitiesField.isAccessible = true
            val activities = activitiesField.get(activityThread) as Map<*, *>
            // If more than one record is unpaused, the map's iteration order decides which
            // activity is returned.
            for (activityRecord in activities.values) {
                val activityRecordClass = activityRecord!!.javaClass
                val pausedField = activityRecordClass.getDeclaredField("paused")
                pausedField.isAccessible = true
                if (!pausedField.getBoolean(activityRecord)) {
                    val activityField = activityRecordClass.getDeclaredField("activity")
                    activityField.isAccessible = true
                    return activityField.get(activityRecord) as Activity
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
