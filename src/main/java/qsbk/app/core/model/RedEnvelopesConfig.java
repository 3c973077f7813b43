/*
 * Settings for red envelopes: whether they are enabled, a position string, the templates, the
 * lowest percent and coin amount, and the sizes offered as RedEnvelopeItem entries.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RedEnvelopesConfig implements Serializable {
    public boolean enable;
    public String position;
    public List<String> templates;
    @SerializedName("min_percent")
    public int minPercent;
    @SerializedName("global_min_coin")
    public long globalMinCoin;
    public List<RedEnvelopeItem> items;
}
