package com.ralnonix.nailstar.activities;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ralnonix.nailstar.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The program's start: StartActivity in Robolectric, the Android host here, against the game's
 * server stand-in. It lets the splash finish, opens the screen it starts and prints what is shown.
 * Run with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host.prepare();
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        NailActivity nail = Robolectric.buildActivity(NailActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        System.out.println("Screen: " + nail.getClass().getSimpleName() + ", mode " + nail.nailMode);
        System.out.println("Visible controls:");
        print(nail.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view.isClickable()) {
            // Buttons that the code numbers itself have no resource name.
            String name = view.getId() >>> 24 == 0x7f
                    ? view.getResources().getResourceEntryName(view.getId()) : "#" + view.getId();
            System.out.println("  " + name + " (" + view.getClass().getSimpleName() + ")");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
