/*
 * Callback that receives one location result: code, coordinates and place names.
 */
package qsbk.app.core.map;

public interface LocationListener {
    void onLocation(int retCode, double lat, double lon, String country, String region, String city);
}
