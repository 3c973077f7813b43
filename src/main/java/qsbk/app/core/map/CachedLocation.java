package qsbk.app.core.map;

import java.io.Serializable;

/**
 * A location fix with its result code and place names.
 */
public class CachedLocation implements Serializable {
    public double latitude;
    public double longitude;
    public String province;
    public String city;
    public String district;
    public int code;

    /**
     * A fix: coordinates other than (0, 0); the place names may be unknown.
     */
    public boolean isValid() {
        return latitude != 0 || longitude != 0;
    }
}
