package com.melmetra.core;

import org.apache.http.NameValuePair;

import java.util.List;

/**
 * RestAsyncTask for callers without a Context, with its own base URL set by setUrl.
 */
public class NoCtxRestAsyncTask extends RestAsyncTask {

    private static String sUrl;

    public NoCtxRestAsyncTask(String accessToken, List<? extends NameValuePair> params,
                              String serviceMethodName, ServiceResponseListener listener, String title) {
        super(null, accessToken, params, serviceMethodName, listener, title);
    }

    public static void setUrl(String url) {
        sUrl = url;
    }

    @Override
    protected String getBaseUrl() {
        return sUrl;
    }
}
