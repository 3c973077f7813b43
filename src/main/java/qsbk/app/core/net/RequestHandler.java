package qsbk.app.core.net;

import java.util.Map;

/**
 * What RequestHelper asks of the app: the final signed URL, token renewal, logout on -401, and
 * logging.
 */
public interface RequestHandler {
    String handleRequestUrl(String url, Map<String, String> getParams, Map<String, String> postParams);

    void updateToken(String token);

    void logout(String tips);

    void log(int level, String tag, String msg, Throwable tr);
}
