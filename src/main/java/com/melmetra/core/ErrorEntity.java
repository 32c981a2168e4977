package com.melmetra.core;

import java.io.Serializable;

/**
 * One error reported by a service, as held in ResponseObject.getErrors().
 */
public class ErrorEntity implements Serializable {

    private String errorCodeDesc;

    public String getErrorCodeDesc() {
        return errorCodeDesc;
    }

    public void setErrorCodeDesc(String errorCodeDesc) {
        this.errorCodeDesc = errorCodeDesc;
    }
}
