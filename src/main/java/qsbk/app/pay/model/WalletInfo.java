/*
 * Holds wallet data parsed by Gson. The JSON keys "banner", "feed", "help_url" and "help_msg" map
 * to renamed fields, and balance is matched by its own name.
 */
package qsbk.app.pay.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.Banner;
import qsbk.app.core.model.Diamond;

public class WalletInfo {
    @SerializedName("banner")
    public List<Banner> banners;
    @SerializedName("feed")
    public List<Diamond> diamonds;
    public String balance;
    @SerializedName("help_url")
    public String helpUrl;
    @SerializedName("help_msg")
    public String helpMessage;
}
