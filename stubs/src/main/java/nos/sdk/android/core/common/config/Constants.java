// Stands in for the object-storage SDK's Constants (not served by any registry): holds the one
// configuration the SDK runs with.
package nos.sdk.android.core.common.config;

public class Constants {
    private static final AcceleratorConf CONF = new AcceleratorConf();

    public static AcceleratorConf getConf() {
        return CONF;
    }
}
