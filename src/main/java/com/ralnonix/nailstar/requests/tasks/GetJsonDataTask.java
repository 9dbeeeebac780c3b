/*
 * Fetches the URL in the first parameter through RequestManager.getJsonData off the main thread,
 * passing null as its second argument.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class GetJsonDataTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.getJsonData(params[0], null);
    }
}
