/*
 * A single, eagerly built registry maps each web plugin's MODEL string to its plugin class. The
 * map is filled once in the private constructor. getPluginMap returns the live map rather than a
 * copy, so anything a caller puts into it is seen by every later lookup. If two plugins had equal
 * MODEL strings, the later put would replace the earlier class.
 */
package qsbk.app.core.bridge;

import java.util.HashMap;
import java.util.Map;

import qsbk.app.core.web.plugin.WebPlugin;
import qsbk.app.core.web.plugin.feature.ChargePlugin;
import qsbk.app.core.web.plugin.feature.LivePlugin;
import qsbk.app.core.web.plugin.feature.NoblePlugin;
import qsbk.app.core.web.plugin.feature.OpenWebPlugin;
import qsbk.app.core.web.plugin.feature.StatisticsPlugin;
import qsbk.app.core.web.plugin.feature.TaskPlugin;

/**
 * 页面可调用的插件表：model -> 插件类，每个 WebView 的 WebPluginProxy 各自建实例
 */
public class PluginRegistry {
    private static final PluginRegistry INSTANCE = new PluginRegistry();

    private final Map<String, Class<? extends WebPlugin>> mPluginMap = new HashMap<>();

    private PluginRegistry() {
        // Keys come from each plugin class's MODEL constant, which a page names in its call.
        mPluginMap.put(ChargePlugin.MODEL, ChargePlugin.class);
        mPluginMap.put(LivePlugin.MODEL, LivePlugin.class);
        mPluginMap.put(NoblePlugin.MODEL, NoblePlugin.class);
        mPluginMap.put(OpenWebPlugin.MODEL, OpenWebPlugin.class);
        mPluginMap.put(StatisticsPlugin.MODEL, StatisticsPlugin.class);
        mPluginMap.put(TaskPlugin.MODEL, TaskPlugin.class);
    }

    public static PluginRegistry getInstance() {
        return INSTANCE;
    }

    public Map<String, Class<? extends WebPlugin>> getPluginMap() {
        return mPluginMap;
    }
}
