/*
 * Gson-mapped response whose "feed" array becomes the items list of LiveGoods.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LiveMarketResponse implements Serializable {
    @SerializedName("feed")
    public List<LiveGoods> items;
}
