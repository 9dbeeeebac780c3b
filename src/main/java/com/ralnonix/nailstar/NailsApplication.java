/*
 * Application subclass whose onCreate first installs a process-wide crash handler and then
 * configures one analytics tracker for the whole app. The crash handler schedules StartActivity to
 * open about a second later and then exits the process. sendEvent records a screen view under the
 * given name through that tracker, so it relies on onCreate having run first. playVungleAd starts
 * an ad only when the SDK reports that one is playable.
 */
package com.ralnonix.nailstar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.multidex.MultiDexApplication;

import com.ralnonix.nailstar.activities.StartActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vungle.publisher.VunglePub;

public class NailsApplication extends MultiDexApplication
{
	private Tracker tracker;
	private final VunglePub vunglePub = VunglePub.getInstance();

	@Override
	public void onCreate()
	{
		super.onCreate();

		AppInitialization();

		// Get the app's shared tracker instance here.
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		tracker.setAppName(getString(R.string.app_name));
		// Enable automatic activity tracking for your app
		tracker.enableAutoActivityTracking(true);
		// Enable Advertising Features.
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableExceptionReporting(true);
	}

	public void sendEvent(String viewName)
	{
		tracker.setScreenName(viewName);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void playVungleAd()
	{
		if (vunglePub.isAdPlayable())
		{
			vunglePub.playAd();
		}
	}

	/**
	 * Overriding the default application handler
	 */
	private Thread.UncaughtExceptionHandler _unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler()
	{
		public void uncaughtException(Thread thread, Throwable ex)
		{
			ex.printStackTrace();
			//Restart your app
			final Intent intent = new Intent(getApplicationContext(), StartActivity.class);
			final PendingIntent pendingIntent = PendingIntent.getActivity(
					getBaseContext(), 0, intent,
					PendingIntent.FLAG_ONE_SHOT
			);
			final AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
			// The one-shot RTC alarm fires about 1000 ms from now, after System.exit(1) has ended
			// the crashed process, so the app relaunches in a new process.
			alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
			System.exit(1);
		}
	};

	private void AppInitialization()
	{
		Thread.setDefaultUncaughtExceptionHandler(_unCaughtExceptionHandler);
	}

}
