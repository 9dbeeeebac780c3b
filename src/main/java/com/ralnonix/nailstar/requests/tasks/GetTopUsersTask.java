/*
 * Requests the top users in the background; any parameters given to execute are ignored, and the
 * response string is returned.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.os.AsyncTask;

import com.ralnonix.nailstar.requests.RequestManager;

public class GetTopUsersTask extends AsyncTask<String, Void, String> {

    @Override
    protected String doInBackground(String... params) {
        return RequestManager.getTopUsers();
    }
}
