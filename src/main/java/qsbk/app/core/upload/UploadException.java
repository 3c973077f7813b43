package qsbk.app.core.upload;

/**
 * An upload that failed, with the server's or storage service's code (-1 when there is none).
 */
public class UploadException extends Exception {
    private final int code;

    public UploadException(String message) {
        this(-1, message);
    }

    public UploadException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
