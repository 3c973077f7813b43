/*
 * Gson model that pairs the purchase options with the privilege list shown beside them.
 */
package qsbk.app.live.ui.guard;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import qsbk.app.core.model.NoblePrivilege;

public class GuardPayInfo {
    @SerializedName(value = "payItems", alternate = "priceIts")
    public List<GuardPayItem> payItems;
    public List<NoblePrivilege> privileges;
}
