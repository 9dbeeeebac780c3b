/*
 * Splash screen. It records the screen metrics in Constants, sets the background, builds the
 * default nails model after 150 ms, and then opens NailActivity after 1000 ms. Both runnables are
 * posted from onCreate on the main thread, so they run there in that order.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.requests.ServerSyncer;
import com.ralnonix.nailstar.requests.tasks.UpdateLegalInfoTask;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.NailsUtil;

import java.util.Arrays;
import java.util.List;

public class StartActivity extends Activity {

    public static final String NAIL_OBJ = "Nails.class obj";
    @SuppressWarnings("unused")
    private List<String> logicalCategoryNames = Arrays.asList(
            "New", "MostPopular", "Summer", "MostCreative", "Trending", "WhatsHot", "MostOriginal", "Fashionista", "RedCarpet");

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Done synchronously in onCreate, so Constants is filled before either delayed runnable
        // runs.
        setScreenConstants();
        BitmapUtils.setActivityBackground(this);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                NailsUtil nailsUtil = new NailsUtil(StartActivity.this, Nails.getInstance());
                // Runs 850 ms before the switch to NailActivity, so the default model is set up
                // while the splash is still showing.
                nailsUtil.setDefaultModel(true);
            }
        }, 150);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(StartActivity.this, NailActivity.class);
                startActivity(intent);
                // finish removes the splash from the back stack, so pressing back in NailActivity
                // does not return here.
                finish();
            }
        }, 1000);

    }

    private void syncDataWithServer() {
        UpdateLegalInfoTask updateLegalInfoTask = new UpdateLegalInfoTask();
        // Runs on the thread pool executor, so the legal info update can run alongside other tasks
        // instead of waiting on the serial executor; the user data sync then starts from the
        // calling thread.
        updateLegalInfoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
        ServerSyncer.syncUserDataWithServer(this);
    }

    private void setScreenConstants() {
        // The tablet flag comes from a boolean resource; width, height and density are taken in
        // pixels and dpi from the default display.
        Constants.kIsTabletLayout = getResources().getBoolean(R.bool.isTablet);
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        Constants.kDisplayWidth = metrics.widthPixels;
        Constants.kDisplayHeight = metrics.heightPixels;
        Constants.kScreenDensity = metrics.densityDpi;
    }
}
