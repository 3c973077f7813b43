package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * The one-on-one entry card shown at index of the live list.
 */
public class OvoEntry implements Serializable {
    public String title;
    @SerializedName("sub_title")
    public String subTitle;
    public List<String> covers;
    public int index;
}
