/*
 * Calls RequestManager.loginUser with the first two string parameters off the main thread and
 * returns its response.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class LoginTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.loginUser(params[0], params[1]);
    }
}
