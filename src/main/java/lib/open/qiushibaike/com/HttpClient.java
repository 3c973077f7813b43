/*
 * Thin HttpURLConnection wrapper: get and post open a connection with 10-second connect and read
 * timeouts, and post also writes the form-encoded body. request sends the request by asking for
 * the response code and returns the body as text. paramsToString builds the key=value&... form
 * that both the POST body and buildURL use. Reading unwraps gzip when the server declares it and
 * turns the body into one UTF-8 string, giving an empty string when reading fails.
 */
package lib.open.qiushibaike.com;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class HttpClient {
    /**
     * Both timeouts are in milliseconds, so each is 10 seconds.
     */
    public static final int READ_TIME_OUT = 10000;
    public static final int REQUEST_TIME_OUT = 10000;
    public static final int RESP_CODE_LOCAL_ERROR = 9999;
    private static String localErrorStr;

    public static String readStream(InputStream inputStream) {
        // Starts empty so that a null stream, a read failure or an HTML page all give an empty
        // string.
        String content = "";
        if (inputStream != null) {
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                StringBuffer buffer = new StringBuffer();
                while (true) {
                    // readLine drops line terminators, so the lines of a multi-line body are
                    // joined with no separator.
                    String line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    buffer.append(line);
                }
                content = buffer.toString();
                // A body that begins exactly with <html> is discarded, so callers get the same
                // empty result as for a failed read.
                if (content.startsWith("<html>")) {
                    content = "";
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The stream is closed in every case, also after a read failure.
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    public String buildURL(String sourceURL, HashMap<String, ?> params) {
        // Chooses & when the URL already has a query part; with null or empty params the separator
        // is still appended, so "/p" becomes "/p?".
        boolean isHaveParams = sourceURL.indexOf("?") >= 0;
        StringBuilder sb = new StringBuilder(sourceURL);
        if (isHaveParams) {
            sb.append("&");
        } else {
            sb.append("?");
        }
        sb.append(paramsToString(params));
        return sb.toString();
    }

    public HttpURLConnection get(String url) throws IOException {
        URL newsUrl = new URL(url);
        // openConnection does not contact the server; the request goes out when the caller first
        // asks for the response.
        HttpURLConnection newsConn = (HttpURLConnection) newsUrl.openConnection();
        newsConn.setConnectTimeout(REQUEST_TIME_OUT);
        newsConn.setReadTimeout(READ_TIME_OUT);
        newsConn.setRequestMethod("GET");
        return newsConn;
    }

    public String paramsToString(HashMap<String, ?> params) {
        if (params == null || params.isEmpty()) {
            return "";
        }
        List<String> listParams = new LinkedList<String>();
        // Order follows HashMap iteration and is not fixed; only values are URL-encoded, using the
        // platform default charset of the one-argument encode, and keys are used as given.
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            Logger.debug("key:" + entry.getKey());
            listParams.add(entry.getKey() + "=" + URLEncoder.encode(entry.getValue().toString()));
        }
        return CollectionUtils.join(listParams, "&");
    }

    public HttpURLConnection post(String sourceUrl, HashMap<String, ?> params) throws IOException {
        return post(sourceUrl, params, null, true);
    }

    public String request(HttpURLConnection conn) throws IOException {
        // Asking for the response code sends the request; for error statuses getInputStream then
        // throws, so the caller gets an IOException instead of the body.
        conn.getResponseCode();
        return readStream(conn);
    }

    /**
     * Headers, redirect policy and Content-Type must all be set before getOutputStream starts the
     * request; the body is written here, so the returned connection only needs its response read.
     */
    public HttpURLConnection post(String sourceUrl, HashMap<String, ?> params, HashMap<String, ?> headerFields, boolean redirect) throws IOException {
        URL newsUrl = new URL(sourceUrl);
        HttpURLConnection newsConn = (HttpURLConnection) newsUrl.openConnection();
        newsConn.setConnectTimeout(REQUEST_TIME_OUT);
        newsConn.setReadTimeout(READ_TIME_OUT);
        newsConn.setRequestMethod("POST");
        newsConn.setRequestProperty("Charset", "utf-8");
        newsConn.setDoInput(true);
        newsConn.setDoOutput(true);
        newsConn.setUseCaches(false);
        if (headerFields != null) {
            for (Map.Entry<String, ?> entry : headerFields.entrySet()) {
                newsConn.setRequestProperty(entry.getKey(), entry.getValue().toString());
            }
        }
        if (redirect) {
            newsConn.setInstanceFollowRedirects(true);
        } else {
            newsConn.setInstanceFollowRedirects(false);
        }
        newsConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (params != null) {
            OutputStream outstream = newsConn.getOutputStream();
            // getBytes without a charset encodes with the platform default; with null params no
            // body is written at all.
            outstream.write(paramsToString(params).toString().getBytes());
            outstream.flush();
            outstream.close();
        }
        return newsConn;
    }

    public String readStream(HttpURLConnection httpConn) throws IOException {
        InputStream in = httpConn.getInputStream();
        // Only a Content-Encoding of exactly "gzip" is unwrapped; any other encoding is read as
        // is.
        if (in != null && "gzip".equals(httpConn.getContentEncoding())) {
            in = new GZIPInputStream(in);
        }
        return readStream(in);
    }

    public static String getLocalErrorStr() {
        // Returns a fixed message literal; the localErrorStr field is not read.
        return "网络链接失败，请稍后再试";
    }
}
