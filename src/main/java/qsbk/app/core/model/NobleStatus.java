package qsbk.app.core.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The user's state at one noble rank: bought before, active now, and until when ("yyyy-MM-dd HH:mm:ss",
 * the form the profile page cuts at its space).
 */
public class NobleStatus implements Serializable {
    private static final long RENEW_SECONDS = 30L * 24 * 60 * 60;

    @SerializedName("has_buy")
    public boolean hasBuy;
    public boolean active;
    public int status;
    /** 1 when the rank was given, not bought. */
    public int src;
    @SerializedName("expired_at")
    public String expiredAt;

    private static long seconds(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(time).getTime() / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String format(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date(seconds * 1000));
    }

    public String getExpiredAt() {
        return format(seconds(expiredAt));
    }

    /**
     * The end after one more month: from the current end while active, else from now.
     */
    public String getNextExpiredAt() {
        long now = System.currentTimeMillis() / 1000;
        return format(Math.max(seconds(expiredAt), now) + RENEW_SECONDS);
    }
}
