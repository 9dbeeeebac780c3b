/*
 * Shows a leaderboard screen: the three top users fetched from the server, and a circular pager of
 * feed lists read from the local database, one page per map entry. onCreate fills the header
 * asynchronously, builds the pager from fillMap, and can start a full feed sync after a 150 ms
 * delay. While the activity is resumed, a local broadcast receiver counts UPDATE_LEADERBOARD
 * broadcasts. Once one has arrived per map entry, it reloads the map and pushes it into the
 * adapter. Background music state is kept in a static flag across pause, resume and new instances.
 */
package com.ralnonix.nailstar.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.actionhandlers.CircularViewPagerHandler;
import com.ralnonix.nailstar.adapter.FeedPagerAdapter;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.requests.ServerSyncer;
import com.ralnonix.nailstar.requests.beans.Category;
import com.ralnonix.nailstar.requests.beans.FeedItem;
import com.ralnonix.nailstar.requests.beans.TopUser;
import com.ralnonix.nailstar.requests.tasks.GetTopUsersTask;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.ResourceUtils;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.utils.TypeFaceUtils;
import com.google.gson.Gson;
import com.pixplicity.multiviewpager.MultiViewPager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class LeaderboardActivity extends FragmentActivity {

	/**
	 * Serves both as the intent extra key that asks for a sync on opening and as the local
	 * broadcast action the receiver listens for.
	 */
	public static final String UPDATE_LEADERBOARD = "UPDATE_LEADERBOARD";
	private static final String TAG = "LeaderboardActivity";
	private FeedPagerAdapter adapter;
	/**
	 * Number of update broadcasts still awaited before a refresh; set to the map size in loadFeed
	 * and counted down by the receiver.
	 */
	private int categoriesCount;
	/**
	 * Static, so the music choice outlives this instance; it starts true, so the first opening
	 * plays music.
	 */
	private static boolean musicWasPlaying = true;
	/**
	 * Insertion-ordered, so the pager pages follow the order in which fillMap puts the keys.
	 */
	private LinkedHashMap<String, List<FeedItem>> map = new LinkedHashMap<>();

	// Refreshes the pager once an update broadcast has arrived for every category
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			categoriesCount--;
			// The refresh fires only on the broadcast that brings the count to exactly zero: with
			// the two fixed entries and three categories the count starts at 5, and the fifth
			// broadcast refreshes.
			if (categoriesCount == 0) {
				fillMap();
				adapter.update(map);
				Log.e(TAG, "update feeds");
			}
		}
	};

	@Override
	protected void onCreate( final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard2);
		BitmapUtils.setActivityBackground(this);
		loadTopUsers();
		loadFeed();
		initMusic();
		Bundle bundle = getIntent().getExtras();
		// Syncs only when the launching intent carries this extra set to true; the posted runnable
		// runs on this thread 150 ms later, after onCreate has returned.
		if(bundle != null && bundle.getBoolean(UPDATE_LEADERBOARD, false)) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					ServerSyncer.syncAllFeed(LeaderboardActivity.this);
				}
			}, 150);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Broadcasts sent while paused are not received, so they are not counted.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		// Records the music state so that onResume restores exactly what was playing at the pause.
		if(Sounds.getInstance().isMusicPlaying()) {
			Sounds.getInstance().pauseMusic();
			musicWasPlaying = true;
		}else {
			musicWasPlaying = false;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter(UPDATE_LEADERBOARD));
		if(musicWasPlaying) {
			Sounds.getInstance().resumeMusic();
		}
	}

	private void initMusic() {
		final ImageView music = (ImageView) findViewById(R.id.music);
		// On a new instance, music starts only if it was playing at the last pause; the icon
		// colour mirrors the state, green for playing and purple for paused.
		if(musicWasPlaying) {
			Sounds.getInstance().playMusic(this);
			music.setImageResource(R.drawable.music_green);
		}else {
			music.setImageResource(R.drawable.music_purple);
		}
		music.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles from the player's actual state rather than from the static flag.
				if(Sounds.getInstance().isMusicPlaying()) {
					Sounds.getInstance().pauseMusic();
					music.setImageResource(R.drawable.music_purple);
				}else {
					Sounds.getInstance().resumeMusic();
					music.setImageResource(R.drawable.music_green);
				}
			}
		});
	}

	private void fillMap() {
		// Two fixed pages come first, then one page per category, keyed by its display name but
		// queried by its logical name. Because put replaces the value under an existing key, a
		// refill keeps the earlier key order, and a category whose name matches an earlier key
		// overwrites that list.
		map.put("Most Popular", DatabaseHelper.getInstance(this).getFeedOrderByLikes());
		map.put("New",          DatabaseHelper.getInstance(this).getFeedOrderByDate());
		for (Category category : DatabaseHelper.getInstance(this).getAllCategories()) {
			List<FeedItem> list = DatabaseHelper.getInstance(this).getFeedByCategoryLogicalName(category.getLogicalName());
			map.put(category.getName(), list);
		}
	}

	private void loadFeed() {
		fillMap();

		MultiViewPager pager = (MultiViewPager) findViewById(R.id.pager);
		pager.setDrawingCacheEnabled(false);
		pager.setWillNotCacheDrawing(true);

		int startIndex = 0;
		// Starts on the second page when at least one extra page exists; with only the two fixed
		// pages, it starts at index 0.
		if(map.size() > 2) startIndex = 1;
		adapter = new FeedPagerAdapter(getSupportFragmentManager(), map, startIndex);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new CircularViewPagerHandler(pager));
		pager.setCurrentItem(startIndex);

		// One broadcast is expected per page before the receiver refreshes.
		categoriesCount = map.size();
	}

	private void addFeedItemToCategory(String key, FeedItem item) {
		// A missing key gets a new list, which put then stores; for an existing key, put stores
		// the same list again.
		List<FeedItem> list = map.get(key);
		if (list == null) {
			list = new ArrayList<>();
		}

		list.add(item);
		map.put(key, list);
	}

	private void loadTopUsers() {
		new GetTopUsersTask(){
			@Override
			protected void onPostExecute(String s) {
				super.onPostExecute(s);
				try {
					Gson gson = new Gson();
					TopUser[] users = gson.fromJson(s, TopUser[].class);
					// Only users numbered 1, 2 or 3 fill a slot; other numbers are skipped, and
					// for a repeated number the last such user stays shown.
					for(int i = 0; i < users.length; i++) {
						if(users[i].getNumber() == 1) {
							TextView userName = (TextView) findViewById(R.id.top_user1_nickname);
							userName.setTypeface(TypeFaceUtils.getTypeFace(LeaderboardActivity.this,"fonts/CenturyGothic.ttf"));
							userName.setText(users[i].getUserName());
							ImageView userImg = (ImageView) findViewById(R.id.top_user1_image);
							// The avatar drawable is looked up by name; for example, avatar id 4
							// gives "avatar_4".
							String avatarName = "avatar_" + users[i].getAvatarId();
							userImg.setImageResource(ResourceUtils.getImageIdByName(getApplicationContext(), avatarName));
						}
						if(users[i].getNumber() == 2) {
							TextView userName = (TextView) findViewById(R.id.top_user2_nickname);
							userName.setTypeface(TypeFaceUtils.getTypeFace(LeaderboardActivity.this,"fonts/CenturyGothic.ttf"));
							userName.setText(users[i].getUserName());
							ImageView userImg = (ImageView) findViewById(R.id.top_user2_image);
							String avatarName = "avatar_" + users[i].getAvatarId();
							userImg.setImageResource(ResourceUtils.getImageIdByName(getApplicationContext(),avatarName));
						}
						if(users[i].getNumber() == 3) {
							TextView userName = (TextView) findViewById(R.id.top_user3_nickname);
							userName.setTypeface(TypeFaceUtils.getTypeFace(LeaderboardActivity.this,"fonts/CenturyGothic.ttf"));
							userName.setText(users[i].getUserName());
							ImageView userImg = (ImageView) findViewById(R.id.top_user3_image);
							String avatarName = "avatar_" + users[i].getAvatarId();
							userImg.setImageResource(ResourceUtils.getImageIdByName(getApplicationContext(),avatarName));
						}
					}
				} catch (Exception e) {
					// Any failure is only printed and the header keeps its layout defaults; this
					// includes a null response string, for which Gson returns null and
					// users.length throws.
					e.printStackTrace();
				}
			}
		}.execute();
	}

	@Override
	public void onBackPressed() {
		// Back goes through close, so both exits use the same slide-down transition.
		close(null);
	}

	public void close(View view) {
		finish();
		overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
	}
}
