package qsbk.app.core.utils;

import java.util.Map;

/**
 * 提供 Map 的接口
 *
 */
public interface MapProvider {

    /**
     * Whether each call returns a fresh map is left to implementations.
     */
    Map<String, String> get();
}
