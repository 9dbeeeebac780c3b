/*
 * Passes the first string parameter to RequestManager.getUserInfo on a background thread and
 * returns its raw response string.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class GetUserInfoTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.getUserInfo(params[0]);
    }
}
