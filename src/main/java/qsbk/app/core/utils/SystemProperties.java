package qsbk.app.core.utils;

import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Reaches the hidden android.os.SystemProperties through reflection, resolved once when the class
 * loads.
 */
public class SystemProperties {

    private static Method getStringProperty;

    static {
        getStringProperty = getMethod(getClass("android.os.SystemProperties"));
    }

    /**
     * Get the value for the given key, or null if the lookup fails.
     * 
     * @param key
     *            the key to look up
     */
    public static String get(String key) {
        return get(key, null);
    }

    private static Class getClass(String systemPropertiesClassName) {
        Class systemPropertiesClass = null;
        try {
            systemPropertiesClass = Class.forName(systemPropertiesClassName);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();

            // Falls back to the system class loader when the default lookup cannot find the class.
            ClassLoader cl = ClassLoader.getSystemClassLoader();
            try {
                systemPropertiesClass = cl.loadClass(systemPropertiesClassName);
            } catch (ClassNotFoundException e1) {
                e1.printStackTrace();
            }
        }
        return systemPropertiesClass;
    }

    private static Method getMethod(Class systemPropertiesClass) {
        Method getStringProperty = null;
        try {
            getStringProperty = systemPropertiesClass.getMethod("get", new Class[] {
                    String.class
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getStringProperty;
    }

    /**
     * Get the value for the given key. If the lookup fails return def.
     * 
     * @param key
     *            the key to lookup
     * @param def
     *            a default value to return
     * @return the value for the given key
     */
    public static String get(String key, String def) {
        // If reflection setup failed, the method is null and the resulting exception is caught, so
        // def is returned.
        String ret = def;
        try {
            ret = (String) getStringProperty.invoke(null, new Object[] {
                key
            });
            // Non-empty values are trimmed of surrounding whitespace.
            if (!TextUtils.isEmpty(ret)) ret = ret.trim();
            else if (def != null) ret = def;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }
}
