package qsbk.app.core.net;

import com.google.gson.annotations.SerializedName;

/**
 * The bare {err, err_msg} envelope of a call that returns no data.
 */
public class CommonResult {
    public int err;
    @SerializedName("err_msg")
    public String errMsg;

    public boolean isSuccess() {
        return err == 0;
    }
}
