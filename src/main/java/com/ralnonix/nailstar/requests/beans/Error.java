package com.ralnonix.nailstar.requests.beans;

/**
 * key names the request field (UserName, Email, Password, Code); value is the text to show.
 */
public class Error {
    private String key;
    private String value;

    public String getKey() {
        return key;
    }
    public String getValue() {
        return value;
    }
}
