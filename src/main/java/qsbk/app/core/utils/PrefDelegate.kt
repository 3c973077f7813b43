/*
 * Property delegate that sends each read and write of a property to MmkvPreferences under a fixed
 * key and optional file name, passing defaultValue on reads.
 */
package qsbk.app.core.utils

import kotlin.reflect.KProperty

/**
 * 共享存储委托
 */
open class PrefDelegate<T : Any>(
    private val key: String,
    private val defaultValue: T,
    private val fileName: String? = null
) {
    /**
     * Nothing is cached here; every access goes through MmkvPreferences.
     */
    open operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        return MmkvPreferences.getValue(key, defaultValue, fileName)
    }

    open operator fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
        MmkvPreferences.setValue(key, value, fileName)
    }
}
