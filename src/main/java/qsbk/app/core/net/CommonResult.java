package qsbk.app.core.net;

/**
 * The bare {err, err_msg} envelope of a call that returns no data.
 */
public class CommonResult {
    public int err;
    public String err_msg;

    public boolean isSuccess() {
        return err == 0;
    }
}
