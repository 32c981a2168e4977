package com.melmetra.core;

import java.util.List;

/**
 * The outcome of one service call. responseCode is 0 for a success and the HTTP status otherwise;
 * object holds the parsed body (a JSONObject or a JSONArray for RestAsyncTask).
 */
public class ResponseObject {

    private int responseCode;
    private String responseMessage;
    private String serviceMethodName;
    private Object object;
    private String errorMessage;
    private List<ErrorEntity> errors;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public String getServiceMethodName() {
        return serviceMethodName;
    }

    public void setServiceMethodName(String serviceMethodName) {
        this.serviceMethodName = serviceMethodName;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public List<ErrorEntity> getErrors() {
        return errors;
    }

    public void setErrors(List<ErrorEntity> errors) {
        this.errors = errors;
    }
}
