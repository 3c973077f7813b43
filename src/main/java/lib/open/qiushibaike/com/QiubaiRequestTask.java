/*
 * Subclasses provide getJSONResp, which runs on the AsyncTask worker thread. run() only calls
 * execute, so one task object can run just once. The parsed response stays in jsonObj for
 * getJSONObj once the task completes.
 */
package lib.open.qiushibaike.com;

import android.os.AsyncTask;
import android.util.Pair;

import org.json.JSONObject;

import java.io.IOException;

/**
 * 在后台线程取接口的 JSON 回应，回到主线程以 (错误码, 说明) 交给 onPostExecute：
 * 0 成功（getJSONObj 取回应），HttpClient.RESP_CODE_LOCAL_ERROR 网络失败，
 * SsoHandler.ERROR_CODE_PARSE_JSON_ERROR 回应不是 JSON，回应的 err 非 0 时为 (err, err_msg)。
 */
public abstract class QiubaiRequestTask extends AsyncTask<Void, Void, Pair<Integer, String>> {
    private JSONObject jsonObj;

    public abstract String getJSONResp() throws IOException;

    public JSONObject getJSONObj() {
        return jsonObj;
    }

    public void run() {
        execute();
    }

    @Override
    protected Pair<Integer, String> doInBackground(Void... voids) {
        String resp;
        try {
            resp = getJSONResp();
        } catch (IOException e) {
            Logger.error("request error " + e.getMessage());
            return new Pair<>(HttpClient.RESP_CODE_LOCAL_ERROR, HttpClient.getLocalErrorStr());
        }
        try {
            jsonObj = new JSONObject(resp);
        } catch (Exception e) {
            return new Pair<>(SsoHandler.ERROR_CODE_PARSE_JSON_ERROR, e.toString());
        }
        // optInt yields 0 for a missing or non-numeric err, so such a response counts as success.
        if (jsonObj.optInt("err") != 0) {
            return new Pair<>(jsonObj.optInt("err"), jsonObj.optString("err_msg"));
        }
        return new Pair<>(SsoHandler.ERROR_CODE_SUCCESS, "");
    }
}
