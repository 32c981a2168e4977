/*
 * Runs one form-encoded POST per task off the UI thread and reports the result to its listener on
 * the UI thread. The base URL lives in a static field shared by all tasks, so setUrl must be
 * called before execute. A subclass may supply its own base URL through getBaseUrl. doInBackground
 * builds the body, sends it with an optional bearer token, maps the status, reads the body through
 * read and parses it as JSON; onPostExecute passes the outcome on.
 */
package com.melmetra.core;

import android.content.Context;
import android.os.AsyncTask;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * POSTs the params form-encoded to the URL given to setUrl plus the service method name, and hands
 * a ResponseObject to listener.onNetworkResponse on the UI thread: response code 0 for HTTP 2xx,
 * else the HTTP status, with the JSON body (JSONObject, or JSONArray for an array) as the object.
 * When the server cannot be reached the listener gets null.
 */
public class RestAsyncTask extends AsyncTask<Void, Void, ResponseObject> {

    private static String sUrl;

    private final String mAccessToken;
    private final List<? extends NameValuePair> mParams;
    private final String mServiceMethodName;
    private final ServiceResponseListener mListener;
    /**
     * Used only as the log tag for failures.
     */
    private final String mTitle;

    public RestAsyncTask(Context context, String accessToken, List<? extends NameValuePair> params,
                         String serviceMethodName, ServiceResponseListener listener, String title) {
        mAccessToken = accessToken;
        mParams = params;
        mServiceMethodName = serviceMethodName;
        mListener = listener;
        mTitle = title;
    }

    /**
     * Sets the base URL for every task of this class; it is read when a task runs.
     */
    public static void setUrl(String url) {
        sUrl = url;
    }

    protected String getBaseUrl() {
        return sUrl;
    }

    @Override
    protected ResponseObject doInBackground(Void... voids) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Each name and value is URL-encoded in UTF-8, and pairs are joined with '&'. A null
            // value is sent as empty, so a pair named "a b" with a null value becomes "a+b=".
            for (NameValuePair pair : mParams) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
            // HttpsURLConnection for https addresses, HttpURLConnection otherwise.
            conn = (HttpURLConnection) new URL(getBaseUrl() + mServiceMethodName).openConnection();
            // The URL above joins the base and the method name with no separator, so the base must
            // carry any trailing slash.
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (mAccessToken != null) {
                conn.setRequestProperty("Authorization", "Bearer " + mAccessToken);
            }
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            int status = conn.getResponseCode();
            ResponseObject response = new ResponseObject();
            response.setServiceMethodName(mServiceMethodName);
            // Any 2xx becomes 0, so 200 and 204 both read as success, while 304 or 404 keep their
            // status.
            response.setResponseCode(status / 100 == 2 ? 0 : status);
            response.setResponseMessage(conn.getResponseMessage());
            // Statuses below 400 are read from the normal stream and all others from the error
            // stream; read turns a null stream into an empty string.
            String text = read(status < 400 ? conn.getInputStream() : conn.getErrorStream()).trim();
            try {
                // A body starting with '[' becomes a JSONArray, and an empty body leaves the
                // object null. Anything else must parse as a JSONObject. A parse failure still
                // returns the response, with the message set and no object.
                if (text.startsWith("[")) {
                    response.setObject(new JSONArray(text));
                } else if (!text.isEmpty()) {
                    response.setObject(new JSONObject(text));
                }
            } catch (JSONException e) {
                OatiLog.e(mTitle, "invalid json: " + e.getMessage());
                response.setErrorMessage(e.getMessage());
            }
            return response;
        } catch (IOException e) {
            OatiLog.e(mTitle, "request failed: " + e);
            return null;
        } finally {
            // Runs on every exit, including the null return, and releases the connection.
            if (conn != null) conn.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        // Drains the whole stream in 8 KB chunks and decodes it as UTF-8 only at the end, so a
        // multi-byte character split across chunks stays intact.
        if (in == null) return "";
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    @Override
    protected void onPostExecute(ResponseObject response) {
        mListener.onNetworkResponse(response, mServiceMethodName);
    }
}
