/*
 * Forwards the first four string parameters, in order, to RequestManager.resetPassword on a
 * background thread and returns its raw response string.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class ResetPasswordTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.resetPassword(params[0], params[1], params[2], params[3]);
    }
}
