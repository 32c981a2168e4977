package com.melmetra.core;

/**
 * Receives the outcome of a RestAsyncTask / NoCtxRestAsyncTask on the UI thread.
 */
public interface ServiceResponseListener {

    /**
     * A ResponseObject, or null when the server could not be reached.
     */
    void onNetworkResponse(Object response, String serviceMethodName);

    /**
     * The parsed payload, called by the listener itself once it has parsed the response.
     */
    void onParserResponse(Object object);
}
