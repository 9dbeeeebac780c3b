/*
 * Calls RequestManager.removePost with the first two string parameters on a background thread and
 * returns its raw response string.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class RemoveNailsTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.removePost(params[0], params[1]);
    }
}
