/*
 * Reads and writes Boolean, Int, Long, Float, Double and String values through MMKV, with a
 * temporary store that shadows the normal one. Reads check the "mmkv.ye.temp" instance first and
 * use the default instance, or the one named by mmkvExt, only when the key is absent there. Writes
 * delete the key from the temporary store, so later reads see the new value.
 */
package qsbk.app.core.utils

import com.tencent.mmkv.MMKV

object MmkvPreferences {
    /**
     * A null mmkvExt and a null result from mmkvWithID both fall through to the default instance.
     */
    fun getMmkv(mmkvExt: String? = null): MMKV? {
        return mmkvExt?.let { MMKV.mmkvWithID(mmkvExt) }
            ?: MMKV.defaultMMKV()
    }

    fun <T : Any> getValue(key: String, defaultValue: T, mmkvExt: String? = null): T {
        //判断临时文件是否有这个属性
        val temp = MMKV.mmkvWithID("mmkv.ye.temp")
        return if (temp != null && temp.containsKey(key)) {
            getValue(temp, key, defaultValue)
        } else {
            getValue(getMmkv(mmkvExt), key, defaultValue)
        }
    }

    fun <T : Any> setValue(key: String, value: T, mmkvExt: String? = null) {
        MMKV.mmkvWithID("mmkv.ye.temp")?.apply {
            if (this.containsKey(key)) {
                this.removeValueForKey(key)
            }
        }

        // A null instance skips the write silently, so the unsupported-type exception is thrown
        // only when an instance exists.
        getMmkv(mmkvExt)?.let {
            when (value) {
                is Boolean -> it.encode(key, value)
                is Int -> it.encode(key, value)
                is Long -> it.encode(key, value)
                is Float -> it.encode(key, value)
                is Double -> it.encode(key, value)
                is String -> it.encode(key, value)
                else -> throw IllegalArgumentException("This type can't be saved into Preferences")
            }
        }
    }

    /**
     * 按默认值的类型从 mmkv 读取；mmkv 为空时返回默认值
     */
    private fun <T : Any> getValue(mmkv: MMKV?, key: String, defaultValue: T): T {
        if (mmkv == null) {
            return defaultValue
        }
        // The runtime type of defaultValue picks the decode call, so the cast to T matches; a null
        // decoded String becomes an empty string.
        @Suppress("UNCHECKED_CAST")
        val res: Any = when (defaultValue) {
            is Boolean -> mmkv.decodeBool(key, defaultValue)
            is Int -> mmkv.decodeInt(key, defaultValue)
            is Long -> mmkv.decodeLong(key, defaultValue)
            is Float -> mmkv.decodeFloat(key, defaultValue)
            is Double -> mmkv.decodeDouble(key, defaultValue)
            is String -> mmkv.decodeString(key, defaultValue) ?: ""
            else ->
                throw IllegalArgumentException()
        }
        return res as T
    }
}
