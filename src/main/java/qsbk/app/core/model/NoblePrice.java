package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * What a noble rank costs to open (first) and to renew, and the diamonds given with each.
 */
public class NoblePrice implements Serializable {
    public long first;
    @SerializedName("first_present")
    public long firstPresent;
    public long renew;
    @SerializedName("renew_present")
    public long renewPresent;
}
