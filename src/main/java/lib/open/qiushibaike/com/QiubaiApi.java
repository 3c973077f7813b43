/*
 * Makes two authenticated calls to the remote open API. Each POSTs the access token as a form
 * field to an endpoint whose path ends with the given id, then returns the raw response text
 * through HttpClient.
 */
package lib.open.qiushibaike.com;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;

public class QiubaiApi {
    public static final String BASE_API_URL = "https://open.qiushibaike.com";
    public static final String DEFAULT_REFIRECT_URL = "https://open.qiushibaike.com/sdk/default.html";
    HttpClient httpClient = new HttpClient();

    public String getLYAccount(String accessToken, String uid) throws IOException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        // The id is joined into the path without encoding; an HTML reply or a failed read comes
        // back as an empty string.
        HttpURLConnection connection = this.httpClient.post("https://open.qiushibaike.com/api/longyuan_pay/" + uid, params);
        return this.httpClient.request(connection);
    }

    public String getUserInfo(String accessToken, String user) throws IOException {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        HttpURLConnection connection = this.httpClient.post("https://open.qiushibaike.com/api/user/" + user, params);
        return this.httpClient.request(connection);
    }
}
