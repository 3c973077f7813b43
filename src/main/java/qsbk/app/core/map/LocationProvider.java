/*
 * Contract for a location source that reports results to listeners.
 */
package qsbk.app.core.map;

public interface LocationProvider {

    void reInit();

    void stop();

    int getLocation(LocationListener listener);

    boolean remove(LocationListener listener);
}
