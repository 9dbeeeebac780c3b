package com.ralnonix.nailstar.requests.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Sent on a failed sign-in; error is "invalid_grant" for a wrong name or password.
 */
public class LoginErrorResponse {
    private String error;
    @SerializedName("error_description")
    private String errorDescription;

    public String getError() {
        return error;
    }
    public String getErrorDescription() {
        return errorDescription;
    }
}
