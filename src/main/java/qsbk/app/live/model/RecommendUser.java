/*
 * User extended with an attached author, call and audio prices, and a label.
 */
package qsbk.app.live.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import qsbk.app.core.model.User;

public class RecommendUser extends User implements Serializable {
    public User author;
    public int price;
    @SerializedName("audio_price")
    public int audioPrice;
    public String label;

    /**
     * Because the field is transient, Java serialization and Gson skip it, and it starts true on
     * each new instance.
     */
    public transient boolean isRecommend = true;
}
