/*
 * Holds the shop item list under key "items"; the list stays null when the key is absent.
 */
package qsbk.app.live.model;

import java.io.Serializable;
import java.util.List;

public class LiveMarketDataRecordResponse implements Serializable {
    public List<LiveMarketDataRecord> items;
}
