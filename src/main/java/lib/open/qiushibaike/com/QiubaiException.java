/*
 * Checked exception holding a numeric error code beside its message; getMsg returns the same text
 * passed to the Exception superclass.
 */
package lib.open.qiushibaike.com;

/**
 * 授权或请求出错：code 为 SsoHandler 的错误码，msg 为说明
 */
public class QiubaiException extends Exception {
    private final int code;
    private final String msg;

    public QiubaiException(int code, String msg) {
        super(msg);
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
