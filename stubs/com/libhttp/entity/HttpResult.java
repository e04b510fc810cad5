// Stand-in for the account server's HTTP library (com.libhttp): the answer every server call
// carries. error_code "0" is success; error holds the server's message for a failed call.
package com.libhttp.entity;

import java.io.Serializable;

public class HttpResult implements Serializable {
    private String error_code;
    private String error;

    public HttpResult(String error_code, String error) {
        this.error_code = error_code;
        this.error = error;
    }

    public String getError_code() {
        return error_code;
    }

    public String getError() {
        return error;
    }
}
