/*
 * Calls RequestManager.checkResetPasswordCode off the main thread with the first two string
 * parameters and returns its raw response.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class CheckResetPasswordCodeTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.checkResetPasswordCode(params[0], params[1]);
    }
}
