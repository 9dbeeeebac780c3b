/*
 * Maps a sign-in reply: Gson fills accessToken from the JSON key access_token and userName from
 * userName, and nothing here sets either.
 */
package com.ralnonix.nailstar.requests.beans;

import com.google.gson.annotations.SerializedName;

/**
 * Sent on a successful sign-in or registration.
 */
public class TokenInfoResponse {
    @SerializedName("access_token")
    private String accessToken;
    private String userName;

    public String getAccessToken() {
        return accessToken;
    }
    public String getUserName() {
        return userName;
    }
}
