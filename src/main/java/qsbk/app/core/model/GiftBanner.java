/*
 * Gson-mapped, serializable banner with an image URL plus a redirect URL and integer redirect
 * type.
 */
package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GiftBanner implements Serializable {
    public String url;
    @SerializedName("redirect_url")
    public String redirectUrl;
    @SerializedName("redirect_type")
    public int redirectType;
}
