package qsbk.app.core.upload;

import java.io.Serializable;

/**
 * The storage key a file is uploaded under and the token that allows it.
 */
public class UploadToken implements Serializable {
    public String key;
    public String token;

    public UploadToken() {
    }

    public UploadToken(String key, String token) {
        this.key = key;
        this.token = token;
    }
}
