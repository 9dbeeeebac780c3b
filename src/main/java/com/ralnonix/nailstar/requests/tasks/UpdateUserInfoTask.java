/*
 * Forwards the first two string parameters to RequestManager.updateUserInfo off the main thread
 * and returns its raw response.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class UpdateUserInfoTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.updateUserInfo(params[0], params[1]);
    }
}
