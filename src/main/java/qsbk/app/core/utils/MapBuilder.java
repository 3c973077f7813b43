package qsbk.app.core.utils;

import java.util.HashMap;
import java.util.Map;

public final class MapBuilder {
    /**
     * Build a map from paired string values. First parameter is the key, second
     * is the value, and so on.
     *
     * <code>MapBuilder.buildMap("foo", "bar")</code> will give you a map equivalent
     * to <code>{foo=bar}</code>.
     *
     * @param objects Alternating string key, value pairs.
     * @return A map containing the elements.
     */
    public static Map<String, String> buildMap(String... objects) {
    	return buildMap(null, objects);
    }
    
    /**
     * The given map is filled in place and returned. With an odd count the last key is dropped.
     * Pairs with a null or empty key or a null value are skipped, and later duplicate keys
     * overwrite earlier ones.
     */
    public static Map<String, String> buildMap(Map<String, String> params, String... objects) {
        if (params == null)
            params = new HashMap<String, String>();
        int length = objects.length;
        if (length <= 1) {
            return params;
        } else {
            if (length % 2 != 0) {
                length--;
            }

            for (int i = 0; i < length - 1; i += 2) {
                String key = objects[i];
                String value = objects[i + 1];
                if (key != null && key.length() != 0 && value != null)
                    params.put(key, value);
            }
            return params;
        }
    }

}
