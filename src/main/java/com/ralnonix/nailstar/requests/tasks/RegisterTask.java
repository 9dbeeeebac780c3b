/*
 * Passes the first three string parameters, in order, to RequestManager.registerUser off the main
 * thread and returns its raw response.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class RegisterTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.registerUser(params[0], params[1], params[2]);
    }
}
