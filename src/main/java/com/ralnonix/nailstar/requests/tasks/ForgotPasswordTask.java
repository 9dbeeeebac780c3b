/*
 * Passes the first string parameter to RequestManager.forgotPassword on a background thread and
 * returns the response unchanged.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class ForgotPasswordTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.forgotPassword(params[0]);
    }
}
