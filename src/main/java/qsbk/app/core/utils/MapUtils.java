package qsbk.app.core.utils;

import java.util.Map;

/**
 * Map 工具类
 *
 */
public class MapUtils {
	/**
     * 从指定的Map中获取键指定的值，如果没有找到，返回指定的默认值
     * 
     * @param map        指定的Map对象
     * @param key          键值
     * @param defaultValue 默认值
     * @return             找到的值或默认值
     */
	public static <K, V> V get(Map<K, V> map, K key, V defaultValue) {
		// A key mapped to null yields defaultValue, just like an absent key.
		V result = map.get(key);
        return (result != null) ? result : defaultValue;
    }
}
