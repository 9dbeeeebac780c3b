/*
 * Fetches one feed category off the main thread and merges it into the local database.
 * doInBackground picks the request from the category name, parses the response into FeedItem
 * records, downloads and stores a Nails record for each storage id not yet stored, then inserts or
 * updates the feed row. Each storage id it handles is removed from the list passed in, so the ids
 * left afterwards are those the response did not contain. onPostExecute then sends a local
 * UPDATE_LEADERBOARD broadcast.
 */
package com.ralnonix.nailstar.requests.tasks;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.requests.RequestManager;
import com.ralnonix.nailstar.requests.beans.FeedItem;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.google.gson.Gson;

import java.util.List;

public class GetFeedByCategoryTask extends AsyncTask<Object, Void, String> {

    private static final String TAG = "GetFeedByCategoryTask";

    public static boolean syncProcessing = false;

    private Context context;
    private String categoryLogicalName = "";

    /**
     * This is the caller's list object, modified in place: each storage id handled by the loop is
     * removed from it.
     */
    protected List<String> feedStorageIdsToDelete;
    /**
     * Set when parsing or any per-item step throws. The loop stops at that item, so ids after it
     * stay in feedStorageIdsToDelete.
     */
    protected boolean exceptionHappened = false;

    public static final String CATEGORY_MOST_POPULAR = "MostPopular";

    public static final String CATEGORY_NEW = "New";

    @Override
    protected String doInBackground(Object... params) {
        // Parameters must be, in order, a Context, a category name String and a List of storage id
        // strings. These casts sit outside the try, so a wrong type throws here.
        context = (Context) params[0];
        categoryLogicalName = (String) params[1];
        feedStorageIdsToDelete = (List<String>) params[2];

        String token = PreferencesUtils.getAccessToken(context);
        String response = null;
        Log.i(GetFeedByCategoryTask.this.getClass().toString(), "Started getting data for category " + categoryLogicalName);
        // New and MostPopular use the date and likes requests. Any other name is sent as a
        // category.
        if (CATEGORY_NEW.equals(categoryLogicalName)) {
            response = RequestManager.getFeedByDate(token);
        } else if (CATEGORY_MOST_POPULAR.equals(categoryLogicalName)) {
            response = RequestManager.getFeedByLikes(token);
        } else {
            response = RequestManager.getFeedByCategory(categoryLogicalName, token);
        }

        try {
            // For a null response Gson returns null and items.length throws; malformed JSON throws
            // inside fromJson. The catch below handles both, and the raw response is still
            // returned.
            FeedItem items[] = new Gson().fromJson(response, FeedItem[].class);
            for (int i = 0; i < items.length; i++) {
                Log.i(GetFeedByCategoryTask.this.getClass().toString(), "Category " + categoryLogicalName + ": processing feed " + (i + 1) + " from " + items.length + " for nails " + items[i].getName());
                // Nails data is downloaded only for storage ids with no stored Nails record. If
                // Nails.fromJson returns null nothing is stored, but the feed row below is still
                // written.
                if (DatabaseHelper.getInstance(context).getNailsByStorageId(items[i].getStorageId()) == null) {
                    Log.i(GetFeedByCategoryTask.this.getClass().toString(), "Category " + categoryLogicalName + ": getting JSON data " + (i + 1) + " from " + items.length + " for nails " + items[i].getName());
                    String data = RequestManager.getJsonData(items[i].getUrl(), null);
                    Nails nails = Nails.fromJson(context, data);
                    if (nails != null) {
                        nails.setStorageId(items[i].getStorageId());
                        DatabaseHelper.getInstance(context).addNails(nails);
                    }
                }
                // The feed row is inserted when its storage id is new and overwritten with the
                // fresh item otherwise.
                if (DatabaseHelper.getInstance(context).getFeedByStorageId(items[i].getStorageId()) == null) {
                    DatabaseHelper.getInstance(context).addFeed(items[i]);
                } else {
                    DatabaseHelper.getInstance(context).updateFeed(items[i]);
                }
                // List.remove(Object) matches by equals and ignores ids that are not in the list.
                feedStorageIdsToDelete.remove(items[i].getStorageId());

            }
        } catch (Exception e) {
            exceptionHappened = true;
            Log.e(this.getClass().toString(), "Error during parsing category " + categoryLogicalName + " with such feed: " + response);
            e.printStackTrace();
        }
        Log.i(GetFeedByCategoryTask.this.getClass().toString(), "Finished getting data for category " + categoryLogicalName);
        return response;
    }

    @Override
    protected void onPostExecute(String str) {

        Log.i(TAG, "loading " + categoryLogicalName + " is done");

        // This runs on the main thread after doInBackground whether or not exceptionHappened was
        // set, so listeners are notified even after a failed sync.
        Intent intent = new Intent("UPDATE_LEADERBOARD");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
