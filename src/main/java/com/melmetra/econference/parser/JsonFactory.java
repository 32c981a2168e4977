/*
 * Turns Apache HttpClient responses into ResponseObject values. Each of the four static parsers
 * follows the same path. It copies the status code, the reason phrase and the caller's service
 * method name into a new ResponseObject, reads the whole body as a string and parses it as JSON.
 * It then pulls fields from one named wrapper object and stores them as the payload. A null
 * response, a JSONException or an IOException all end in a null return, so callers must treat null
 * as failure and cannot tell which step failed.
 */
package com.melmetra.econference.parser;

import com.melmetra.core.OatiLog;
import com.melmetra.core.ResponseObject;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * custom parser factory for matching specific request with response.
 */
public class JsonFactory
{
	/**
	 * The tag passed with every OatiLog call in this class.
	 */
	private static final String TAG = "JsonFactory";

    /**
     * Method used to parse the grid port serial number request
     */
    public static ResponseObject parseGetGridPortSerialNumberRequest(HttpResponse response, String serviceMethodName) {
        // A null response skips all work and falls through to return null.
        if (response != null) {
            int responseCode = response.getStatusLine().getStatusCode();
            String responseMessage = response.getStatusLine().getReasonPhrase();
            System.out.println("response code in parser= " + responseCode);
            System.out.println("response message in parser= " + responseMessage);
            String gridPortSerial = null;
            ResponseObject responseObject = new ResponseObject();
            responseObject.setResponseCode(responseCode);
            responseObject.setResponseMessage(responseMessage);
            responseObject.setServiceMethodName(serviceMethodName);

            HttpEntity httpEntity = response.getEntity();
            try {
                // Reads the entire entity body into one string, which consumes a streamed body, so
                // it cannot be read a second time.
                String json_string = EntityUtils.toString(httpEntity);
                System.out.print("response json string =========================== " + json_string);
                JSONObject jsonObject = new JSONObject(json_string);
                if (jsonObject != null) {
                    // The value comes from WSVAccountIdentifier inside
                    // SetAdvancedNetworkSettingResponse. If either key is missing, getJSONObject
                    // or getString throws JSONException and the method returns null, dropping the
                    // status already recorded.
                    gridPortSerial = jsonObject.getJSONObject("SetAdvancedNetworkSettingResponse").getString("WSVAccountIdentifier");
                    responseObject.setObject(gridPortSerial);
                    return responseObject;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                OatiLog.e(TAG, "invalid jason string");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Reached for a null response and after either caught exception.
        return null;
    }

    /**
     * parse the response of get Wi-fi configuration and return the status object having
     * success or failed.
     */
    public static ResponseObject parseGetWiFiConfigurationResponse(HttpResponse response, String serviceMethodName) {
        // Status fields are copied before the body is read, but they are returned only when the
        // body parses, so a failed parse loses them along with the null return.
        if (response != null) {
            int responseCode = response.getStatusLine().getStatusCode();
            String responseMessage = response.getStatusLine().getReasonPhrase();

            OatiLog.e(TAG, "response code = " + responseCode);
            OatiLog.e(TAG, "response message = " + responseMessage);

            ResponseObject responseObject = new ResponseObject();
            responseObject.setResponseCode(responseCode);
            responseObject.setResponseMessage(responseMessage);
            responseObject.setServiceMethodName(serviceMethodName);

            HttpEntity httpEntity = response.getEntity();
            try {
                String json_string = EntityUtils.toString(httpEntity);
                // Logs the full raw body before parsing, so it reaches the log even when parsing
                // then fails.
                OatiLog.e(TAG, json_string);
                JSONObject jsonObject = new JSONObject(json_string);
                if (jsonObject != null) {
                    // Only ConnectionStatus is kept, as a String payload, so a body of
                    // {"GetWifiConfigurationResponse":{"ConnectionStatus":"Connected"}} yields
                    // "Connected".
                    String connectionStatus = jsonObject.getJSONObject("GetWifiConfigurationResponse").getString("ConnectionStatus");
                    responseObject.setObject(connectionStatus);
                    return responseObject;
                }
            } catch (JSONException e) {
                OatiLog.e(TAG, "invalid jason string");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * parse the response of set Wi-fi configuration and return the status object having
     * either success or failed status.
     */
    public static ResponseObject parseSetWifiConfigurationRequest(HttpResponse response, String serviceMethodName) {
        if (response != null) {
            int responseCode = response.getStatusLine().getStatusCode();
            String responseMessage = response.getStatusLine().getReasonPhrase();

            OatiLog.e(TAG, "response code = " + responseCode);
            OatiLog.e(TAG, "response message = " + responseMessage);

            ResponseObject responseObject = new ResponseObject();
            responseObject.setResponseCode(responseCode);
            responseObject.setResponseMessage(responseMessage);
            responseObject.setServiceMethodName(serviceMethodName);

            HttpEntity httpEntity = response.getEntity();
            try {
                String json_string = EntityUtils.toString(httpEntity);
                OatiLog.e(TAG, json_string);
                JSONObject jsonObject = new JSONObject(json_string);
                if (jsonObject != null) {
                    JSONObject wifiResponse = jsonObject.getJSONObject("SetWifiConfigurationResponse");
                    // success is required: if the key is missing, a JSONException is thrown and
                    // the method returns null.
                    String success = wifiResponse.getString("success");
                    String errMsg = "";
                    // errorString is optional here and falls back to an empty string, while the
                    // advanced network parser falls back to "No error".
                    if (wifiResponse.has("errorString")) {
                        errMsg = wifiResponse.getString("errorString");
                    }
                    // The payload is a two-element Object array, with the success string at index
                    // 0 and the error text at index 1, which callers must cast back.
                    Object[] successAndError = {success, errMsg};
                    responseObject.setObject(successAndError);
                    return responseObject;
                }
            } catch (JSONException e) {
                OatiLog.e(TAG, "invalid jason string");
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * parse the response of set advance network setting and return the status of network result.
     */
    public static ResponseObject parseSetAdvancedNetworkSettingRequest(HttpResponse response, String serviceMethodName) {
        if (response != null) {
            int responseCode = response.getStatusLine().getStatusCode();
            String responseMessage = response.getStatusLine().getReasonPhrase();
            System.out.println("response code in parser= " + responseCode);
            System.out.println("response message in parser= " + responseMessage);
            ResponseObject responseObject = new ResponseObject();
            responseObject.setResponseCode(responseCode);
            responseObject.setResponseMessage(responseMessage);
            responseObject.setServiceMethodName(serviceMethodName);

            HttpEntity httpEntity = response.getEntity();
            try {
                String json_string = EntityUtils.toString(httpEntity);
                System.out.print("response json string =========================== " + json_string);
                JSONObject jsonObject = new JSONObject(json_string);
                if (jsonObject != null) {
                    // Reads the same success and errorString pair as the Wi-Fi set parser, but
                    // from under the SetAdvancedNetworkSettingResponse key.
                    JSONObject settingResponse = jsonObject.getJSONObject("SetAdvancedNetworkSettingResponse");
                    String success = settingResponse.getString("success");
                    // optString returns "No error" when errorString is absent, so a body holding
                    // only success yields {success, "No error"}.
                    String errMsg = settingResponse.optString("errorString", "No error");
                    Object[] successAndError = {success, errMsg};
                    responseObject.setObject(successAndError);
                    return responseObject;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                OatiLog.e(TAG, "invalid jason string");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
