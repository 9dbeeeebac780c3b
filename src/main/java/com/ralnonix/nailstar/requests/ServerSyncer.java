/*
 * Keeps the local feed database in step with the server and refreshes the stored avatar id.
 * syncUserDataWithServer starts a user-info task when an access token is stored, then always calls
 * syncAllFeed. syncAllFeed starts one parallel task per category, all sharing one list of locally
 * stored feed ids, and counts completions in onPostExecute. When the last task finishes and none
 * failed, it deletes the ids that task lists as unneeded. A static flag on GetFeedByCategoryTask
 * stops a second sync from starting while one is still running.
 */
package com.ralnonix.nailstar.requests;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.requests.beans.UserInfo;
import com.ralnonix.nailstar.requests.tasks.GetFeedByCategoryTask;
import com.ralnonix.nailstar.requests.tasks.GetUserInfoTask;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ServerSyncer {

    /**
     * One feed task is started per name, so these nine names fix how many completions a sync waits
     * for.
     */
    private static List<String> logicalCategoryNames = Arrays.asList("New", "MostPopular", "Summer",
            "MostCreative", "Trending", "WhatsHot", "MostOriginal", "Fashionista", "RedCarpet");

    /**
     * Counts completions still awaited in the running sync. AsyncTask calls onPostExecute on the
     * main thread, so the decrements never interleave.
     */
    private static int categoryCount;

    /**
     * Set when any category task of the running sync has failed, so no feed item is deleted.
     */
    private static boolean categoryFailed;

    public static void syncUserDataWithServer(final Context context) {
        String accessToken = PreferencesUtils.getAccessToken(context);
        if (accessToken != null) {
            GetUserInfoTask task = new GetUserInfoTask() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    UserInfo userInfo = null;
                    try {
                        userInfo = new Gson().fromJson(result, UserInfo.class);
                    } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                    }
                    // An empty or malformed reply leaves null, so the stored avatar id is replaced
                    // only by a non-empty server value.
                    if (userInfo != null && userInfo.getAvatarId() != null && !userInfo.getAvatarId().isEmpty()) {
                        PreferencesUtils.setAvatarId(context, userInfo.getAvatarId());
                    }
                }
            };
            // Runs on the thread pool rather than the serial default executor, so it can overlap
            // with the feed tasks started next.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{accessToken});
        }

        // Runs whether or not a token exists, and does not wait for the user-info task to finish.
        syncAllFeed(context);
    }

    public static void syncAllFeed(final Context context) {

        if (GetFeedByCategoryTask.syncProcessing) {
            //There is already in progress sync process
            return;
        }

        GetFeedByCategoryTask.syncProcessing = true;

        List<String> allFeedStorageIds = DatabaseHelper.getInstance(context).getAllFeedStorageIds();
        // Wrapped because the same list object is handed to every category task, and those tasks
        // run at once on the thread pool.
        allFeedStorageIds = Collections.synchronizedList(allFeedStorageIds);

        categoryCount = logicalCategoryNames.size();
        // Reset on each run so a failure from an earlier sync cannot block deletion now.
        categoryFailed = false;

        for (String category : logicalCategoryNames) {

            GetFeedByCategoryTask task = new GetFeedByCategoryTask() {
                @Override
                protected void onPostExecute(String result) {
                    super.onPostExecute(result);
                    categoryCount--;
                    // OR-ing makes a failure sticky: if the third task fails and the rest succeed,
                    // categoryFailed is still true when the count reaches 0.
                    categoryFailed |= exceptionHappened;
                    // Deletion happens only once, when the last category finishes, and only if no
                    // category set exceptionHappened.
                    if (categoryCount == 0 && !categoryFailed) {
                        // The list logged and deleted here is the field of whichever task happened
                        // to finish last.
                        Log.i(getClass().toString(), String.format("Deleting %d unneeded feed items from DB: %s", feedStorageIdsToDelete.size(), feedStorageIdsToDelete));
                        for (String feedStorageId : feedStorageIdsToDelete) {
                            DatabaseHelper.getInstance(context).deleteFeed(feedStorageId);
                        }
                    }
                    // Cleared even after a failed run, so the next call can start a fresh sync.
                    if (categoryCount == 0) {
                        //All categories are processed
                        GetFeedByCategoryTask.syncProcessing = false;
                    }
                }
            };

            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context, category, allFeedStorageIds);
        }
    }
}
