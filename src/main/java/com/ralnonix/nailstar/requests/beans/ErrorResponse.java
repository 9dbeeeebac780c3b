package com.ralnonix.nailstar.requests.beans;

import java.util.List;

/**
 * A failed request: a general message, and errors keyed by the request field they concern.
 */
public class ErrorResponse {
    private String message;
    private List<Error> errors;

    public String getMessage() {
        return message;
    }
    public List<Error> getErrors() {
        return errors;
    }
    public boolean containErrors() {
        return errors != null && !errors.isEmpty();
    }
}
