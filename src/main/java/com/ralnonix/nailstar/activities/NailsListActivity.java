/*
 * Lists the locally saved nail designs in a RecyclerView, sorted by NailsUtil. When launched with
 * the NEW_NAIL extra, it puts the in-progress design held by the Nails singleton at the top.
 * Picking a row copies that design back into the singleton, marks it for loading and finishes, so
 * the design is handed on through the singleton rather than through an intent result. Posting to
 * the public feed, removing from it and changing the avatar run as async tasks. Each task's
 * onPostExecute parses the reply with Gson as ErrorResponse, treats an empty message as success
 * and then updates the local database and the views. A header built from preferences shows sign-in
 * state, nickname and avatar, and the native ad view follows the activity's pause, resume and
 * destroy calls.
 */
package com.ralnonix.nailstar.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.adapter.AvatarsAdapter;
import com.ralnonix.nailstar.adapter.NailsAdapter;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.requests.ServerSyncer;
import com.ralnonix.nailstar.requests.beans.ErrorResponse;
import com.ralnonix.nailstar.requests.tasks.PostNailsTask;
import com.ralnonix.nailstar.requests.tasks.RemoveNailsTask;
import com.ralnonix.nailstar.requests.tasks.UpdateUserInfoTask;
import com.ralnonix.nailstar.utils.BitmapUtils;
import com.ralnonix.nailstar.utils.NailsUtil;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.ralnonix.nailstar.utils.ResourceUtils;
import com.ralnonix.nailstar.utils.Sounds;
import com.ralnonix.nailstar.utils.TypeFaceUtils;
import com.ralnonix.nailstar.views.AvatarsViewHolder;
import com.ralnonix.nailstar.views.LoadingDialog;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.util.List;

/**
 * Implements View.OnClickListener only for the avatar image, registered in onCreate; every other
 * control gets its own anonymous listener.
 */
public class NailsListActivity extends Activity implements View.OnClickListener {
    /**
     * Intent extra key; when it is true, the current Nails singleton is shown as row 0 and treated
     * as unsaved.
     */
    public static final String NEW_NAIL = "new_nail";

    private static final String TAG = "NailsListActivity";
    private RecyclerView rvNails;
    private NailsAdapter adapter;
    private List<Nails> nailsList;
    /**
     * Position picked in deleteListItem, kept in a field because the dialog callbacks run later
     * and read it from here rather than from the method argument.
     */
    private int itemToRemovePosition;
    /**
     * True while an unsaved design sits at index 0; onBackPressed asks before leaving, and the
     * "don't save" button clears it.
     */
    public boolean newNail;
    /**
     * Shown while a post or server delete task runs and dismissed in the task's onPostExecute.
     */
    private LoadingDialog loadingDialog;

    private ImageView avatar;

    private NativeExpressAdView neav;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nails_list2);

        // The header controls start hidden, but their listeners and texts are still set up below.
        findViewById(R.id.sign_in_layout).setVisibility(View.GONE);
        findViewById(R.id.profile_layout).setVisibility(View.GONE);
        findViewById(R.id.leaderboard).setVisibility(View.GONE);

        BitmapUtils.setActivityBackground(this);
        Sounds.getInstance().initSounds();
        loadingDialog = new LoadingDialog(this);

        rvNails = (RecyclerView) findViewById(R.id.lvNails);
        rvNails.setLayoutManager(new LinearLayoutManager(this));
        nailsList = DatabaseHelper.getInstance(NailsListActivity.this).getAllLocalNails();
        // Later removals from nailsList must be followed by notifyItemRemoved so the adapter stays
        // in step with the list.
        nailsList = NailsUtil.sortNails(nailsList);
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            newNail = extras.getBoolean(NEW_NAIL, false);
            if (newNail) {
                // The tablet flag is set on the singleton before it is inserted, so the entry
                // matches the current device layout.
                Nails.getInstance().setTabletLayout(getResources().getBoolean(R.bool.isTablet));
                // Index 0 matters: showCancelDialog removes the unsaved design by removing
                // position 0.
                nailsList.add(0, Nails.getInstance());
            }
        }

        adapter = new NailsAdapter(this, nailsList);
        rvNails.setAdapter(adapter);
        neav = (NativeExpressAdView) findViewById(R.id.neav);
        AdRequest request = new AdRequest.Builder()
                .build();
        neav.loadAd(request);

        // setUserInfo runs here and again in onResume, so the header picks up a sign-in done in
        // JoinLoginActivity.
        setUserInfo();

        findViewById(R.id.sign_in_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles sign-in: when signed out it opens the login screen; when signed in it
                // signs out and redraws the header at once.
                if (!PreferencesUtils.isSignedIn(getApplicationContext())) {
                    Intent intent = new Intent(getBaseContext(), JoinLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                } else {
                    PreferencesUtils.signOut(getApplicationContext());
                    setUserInfo();
                }
            }
        });

        avatar = (ImageView) findViewById(R.id.avatar);
        avatar.setOnClickListener(this);

        findViewById(R.id.leaderboard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getBaseContext(), LeaderboardActivity.class);
                // Asks the leaderboard screen to refresh its data when it opens.
                intent.putExtra("UPDATE_LEADERBOARD", true);
                startActivity(intent);
                overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
            }
        });
    }

    /**
     * Fills the header from preferences; a null nickname is treated as signed out. The avatar
     * resource name is "avatar_" plus the stored id, so an id of "03" looks up "avatar_03".
     */
    private void setUserInfo() {
        String nickname = PreferencesUtils.getNickname(this);
        TextView signInText = (TextView) findViewById(R.id.sign_in_text);
        TextView nicknameText = (TextView) findViewById(R.id.nickname);
        TextView leadearBoardText = (TextView) findViewById(R.id.tv_leaderboard);
        signInText.setTypeface(TypeFaceUtils.getTypeFace(this,"fonts/CenturyGothic.ttf"));
        nicknameText.setTypeface(TypeFaceUtils.getTypeFace(this,"fonts/CenturyGothic.ttf"));
        leadearBoardText.setTypeface(TypeFaceUtils.getTypeFace(this,"fonts/CenturyGothic.ttf"));
        if (nickname != null) {
            signInText.setText(R.string.sign_out_upper);
            nicknameText.setText(nickname);

            // Logs whether an access token is stored, without revealing it
            nicknameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token = PreferencesUtils.getAccessToken(v.getContext());
                    Log.i(this.getClass().toString(), "Token present: " + (token != null));
                }
            });
        } else {
            signInText.setText(R.string.sign_in_upper);
            nicknameText.setText("");
        }
        // The lookup is needed here because onCreate calls setUserInfo before it assigns the
        // avatar field.
        avatar = (ImageView) findViewById(R.id.avatar);
        String avatarName = "avatar_" + PreferencesUtils.getAvatarId(this);
        int resId = ResourceUtils.getImageIdByName(getApplicationContext(), avatarName);
        avatar.setImageResource(resId);
    }

    /**
     * Copies the saved design at this list position field by field into the Nails singleton,
     * loading its colour bitmap from the stored file path. It then sets the load flag and
     * finishes, so the screen that opens next reads the design from the singleton.
     */
    public void itemClicked(int index) {
        Nails nails = nailsList.get(index);

        Nails.getInstance().setNailName(null);
        Nails.getInstance().setDryed(nails.getDryed());
        Nails.getInstance().setNailColor(DatabaseHelper.loadBitmapFromFile(nails.getNailColorPath()));
        Nails.getInstance().setNailLength(nails.getNailLength());
        Nails.getInstance().setNailBackground(nails.getNailBackground());
        Nails.getInstance().setNailShine(nails.getNailShine());
        Nails.getInstance().setNailName(nails.getNailName());
        Nails.getInstance().setNailOrder(nails.getNailOrder());
        Nails.getInstance().setSkinColor(nails.getSkinColor());
        Nails.getInstance().setTimeStamp(nails.getTimeStamp());
        Nails.getInstance().setTitleImage(nails.getTitleImage());
        // The post id is reset to empty instead of copied from the saved item.
        Nails.getInstance().setPostId("");
        Nails.getInstance().setBackgroundHue(nails.getBackgroundHue());
        Nails.getInstance().setDecorations(nails.getDecorations());
        Nails.getInstance().setGlitters(nails.getGlitters());
        Nails.getInstance().setLoad(true);

        finish();
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }

    /**
     * Only plays the next-screen sound; it neither navigates nor finishes.
     */
    public void backClick() {
        Sounds.getInstance().playSound(Sounds.SOUND_NEXT_SCREEN, this);
    }

    @Override
    public void onDestroy() {
        // Clears the list and removes the whole cache directory, including the directory itself,
        // before the ad view is torn down.
        nailsList.clear();
        trimCache(this);
        if (neav != null) {
            neav.removeAllViews();
            neav.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (neav != null) {
            neav.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (neav != null) {
            neav.resume();
        }
        setUserInfo();
    }

    /**
     * Asks what to do with the unsaved new design. "Don't save" ends editing and clears newNail.
     * With finish true it calls onBackPressed again, which now reaches finish() because newNail is
     * false and editing has ended. With finish false it drops row 0, the unsaved design. "OK" only
     * closes the dialog and keeps the design.
     */
    public void showCancelDialog(final boolean finish) {
        AlertDialog.Builder builder = new AlertDialog.Builder(NailsListActivity.this);
        builder.setTitle(R.string.you_have_unsaved_changes);
        builder.setMessage(R.string.please_enter_the_name_);
        builder.setPositiveButton(R.string.dont_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A position of -1 with false ends edit mode on every row.
                adapter.setEditable(-1, false);
                // Cleared before onBackPressed is called, otherwise that call would open this
                // dialog again.
                newNail = false;
                if (finish) {
                    onBackPressed();
                } else {
                    nailsList.remove(0);
                    adapter.notifyItemRemoved(0);
                }
            }
        });
        builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Back is handled in this order: close the avatar overlay if it is open, prompt about an
     * unsaved new design, leave row edit mode, and only then finish with the slide-down animation.
     */
    @Override
    public void onBackPressed() {
        final View fl = findViewById(R.id.fl_avatars);
        if (fl.getVisibility() == View.VISIBLE) {
            fl.setVisibility(View.GONE);
        } else if (newNail) {
            showCancelDialog(true);
        } else {
            if (adapter.isEditable()) {
                adapter.setEditable(-1, false);
            } else {
                finish();
                overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
            }

        }

    }

    /**
     * Confirms deletion of the row at this position. If the design has been posted, a second
     * dialog asks whether to remove it from the server as well, keep it in the feed and delete
     * only the local copy, or cancel.
     */
    public void deleteListItem(final int id) {
        itemToRemovePosition = id;
        final String itemName = nailsList.get(itemToRemovePosition).getNailName();
        String message = String.format(getString(R.string.are_you_sure_you_want_to_delete), itemName);
        AlertDialog alertDialog = new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If the item is posted on the server, ask whether to remove it from the public feed too
                        Nails itemToRemove = nailsList.get(itemToRemovePosition);
                        if (itemToRemove.isPosted()) {
                            String messageDialog2 = String.format(getString(R.string.item_is_shared), itemName);
                            new AlertDialog.Builder(NailsListActivity.this)
                                    .setTitle(messageDialog2)
                                    .setMessage(R.string.remove_from_public)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Passes local true, so the local copy is deleted only
                                            // after the server confirms the removal.
                                            deleteAlbumItemFromServer(itemToRemovePosition, true);
                                        }
                                    })
                                    .setNeutralButton(R.string.leave_in_feed, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Deletes only the local design; the post stays on the
                                            // server.
                                            deleteNailsFromDB(itemToRemovePosition);
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                        } else {
                            deleteNailsFromDB(itemToRemovePosition);
                        }
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Removes the design from the database by its name, then from the list, and tells the adapter
     * which row went away.
     */
    private void deleteNailsFromDB(int position) {
        final String itemName = nailsList.get(position).getNailName();
        DatabaseHelper.getInstance(NailsListActivity.this).removeLocalNails(itemName);
        nailsList.remove(position);
        adapter.notifyItemRemoved(itemToRemovePosition);
    }

    /**
     * Serializes the design to JSON and posts it with the access token. On success the returned
     * post id is saved on the item and in the database, and a centred confirmation dialog is
     * shown.
     */
    public void postAlbumItem(final int id) {
        this.loadingDialog.show();

        final Nails itemToPost = nailsList.get(id);

        String json = itemToPost.toJson(this);
        String token = PreferencesUtils.getAccessToken(this);
        PostNailsTask postNailsTask = new PostNailsTask() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                ErrorResponse resp = null;
                try {
                    // Any body that does not parse as ErrorResponse goes on to the post id check
                    // below.
                    resp = new Gson().fromJson(s, ErrorResponse.class);
                } catch (Exception e) {
                    // Not an error response; a success only if it holds the post id
                }
                // A missing or empty message with a post id in the body counts as success.
                if ((resp == null || resp.getMessage() == null || resp.getMessage().isEmpty()) && s.contains("[\"") && s.contains("\"]")) {
                    String postId = "";
                    if (s.contains("[\"") && s.contains("\"]")) {
                        // Takes the text between the first [" and the first "]. For the body
                        // ["abc123"], indexOf gives 0 and 8, and substring(2, 8) yields abc123.
                        postId = s.substring(s.indexOf("[\"") + 2, s.indexOf("\"]"));
                    }
                    itemToPost.setPostId(postId);
                    DatabaseHelper.getInstance(NailsListActivity.this).updateNails(itemToPost);

                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(NailsListActivity.this);
                    dialogBuilder.setMessage(R.string.uploaded);
                    dialogBuilder.setPositiveButton(R.string.yay, null);
                    AlertDialog ad = dialogBuilder.create();
                    ad.show();
                    // The button is looked up after show(), once the dialog's views exist, so its
                    // layout params can be set to centre it.
                    Button button = ad.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
                    params.gravity = Gravity.CENTER;
                    button.setLayoutParams(params);

                } else {
                    // Shows the server's message if the reply parsed, otherwise the generic error
                    // string.
                    Toast.makeText(getApplicationContext(), resp != null ? resp.getMessage() : getString(R.string.error), Toast.LENGTH_LONG).show();
                }

                // Runs after both the success and the failure branch, so the spinner closes in
                // either case.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
        // The task receives its arguments in this order: JSON body, design name, access token.
        postNailsTask.execute(json, itemToPost.getNailName(), token);
    }

    /**
     * Removes the design's post from the server. On success the matching local feed entry is
     * deleted. With local true the saved design is deleted too; with local false it is kept, its
     * post id is cleared so it counts as not posted, and a toast says so. The feed is then synced
     * again. On failure the server message is shown and nothing local changes.
     */
    public void deleteAlbumItemFromServer(final int id, final boolean local) {
        this.loadingDialog.show();

        final Nails itemToDelete = nailsList.get(id);
        String token = PreferencesUtils.getAccessToken(this);

        RemoveNailsTask removeNailsTask = new RemoveNailsTask() {
            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                ErrorResponse resp = null;
                try {
                    resp = new Gson().fromJson(s, ErrorResponse.class);
                } catch (JsonSyntaxException | IllegalStateException e) {
                    e.printStackTrace();
                }
                if (resp == null || resp.getMessage() == null || resp.getMessage().isEmpty()) {
                    String postId = itemToDelete.getPostId();
                    DatabaseHelper.getInstance(NailsListActivity.this).deleteFeed(postId);
                    if (local) {
                        deleteNailsFromDB(id);
                    } else {
                        itemToDelete.setPostId("");
                        DatabaseHelper.getInstance(NailsListActivity.this).updateNails(itemToDelete);
                        Toast.makeText(NailsListActivity.this, R.string.item_not_public, Toast.LENGTH_LONG).show();
                    }
                    ServerSyncer.syncAllFeed(NailsListActivity.this);
                } else {
                    Toast.makeText(getApplicationContext(), resp.getMessage(), Toast.LENGTH_LONG).show();
                }

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        };
        // The task receives the post id and then the access token.
        removeNailsTask.execute(itemToDelete.getPostId(), token);
    }

    /**
     * Deletes the app's whole cache directory and logs any exception instead of throwing it.
     */
    public void trimCache(Context context) {
        try {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory()) {
                deleteDir(dir);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Deletes depth-first: the children of a directory go first, and the walk stops with false at
     * the first child that fails. A plain file skips the loop and goes straight to delete(). The
     * return value is the result of deleting dir itself.
     */
    public boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (String aChildren : children) {
                boolean success = deleteDir(new File(dir, aChildren));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

    /**
     * Opens the avatar picker only for users with an access token; others get a toast and the
     * login screen. The overlay and a new four-column adapter are set up only when the overlay is
     * hidden, so a second tap while it is open does nothing.
     */
    @Override
    public void onClick(View view) {
        String accessToken = PreferencesUtils.getAccessToken(getApplicationContext());
        if (accessToken != null) {
            final View fl = findViewById(R.id.fl_avatars);
            final RecyclerView avatarsRecyclerView = (RecyclerView) findViewById(R.id.avatarsRecyclerView);
            final View button = findViewById(R.id.iv_close_avatars);
            if (fl.getVisibility() == View.GONE) {
                fl.setVisibility(View.VISIBLE);
                GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 4);
                avatarsRecyclerView.setHasFixedSize(true);
                avatarsRecyclerView.setLayoutManager(mLayoutManager);
                AvatarsAdapter adapter = new AvatarsAdapter(getApplicationContext(), new AvatarsViewHolder.OnAvatarClickListener() {
                    @Override
                    public void onClick(final int position) {
                        fl.setVisibility(View.GONE);

                        // Turns the 0-based grid position into a two-digit, 1-based id: position 0
                        // becomes "01" and position 11 becomes "12".
                        final String avatarId = String.format("%02d", position + 1);
                        UpdateUserInfoTask updateUserInfoTask = new UpdateUserInfoTask() {
                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);
                                ErrorResponse resp;
                                try {
                                    resp = new Gson().fromJson(s, ErrorResponse.class);
                                } catch (JsonSyntaxException e) {
                                    // A reply that is not JSON is a failure; the avatar stays.
                                    Toast.makeText(getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                                    return;
                                }

                                // On success both the image and the stored avatar id change, so
                                // later setUserInfo calls show the same avatar.
                                if (resp == null || resp.getMessage() == null || resp.getMessage().isEmpty()) {
                                    String avatarName = "avatar_" + avatarId;
                                    int resId = ResourceUtils.getImageIdByName(getApplicationContext(), avatarName);
                                    avatar.setImageResource(resId);
                                    PreferencesUtils.setAvatarId(getApplication(),avatarId);
                                } else {
                                    Toast.makeText(getApplicationContext(), resp.getMessage(), Toast.LENGTH_LONG).show();
                                }
                            }
                        };
                        // The task receives the new avatar id and then the access token read when
                        // the picker was opened.
                        updateUserInfoTask.execute(avatarId, accessToken);
                    }
                });
                avatarsRecyclerView.setAdapter(adapter);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fl.setVisibility(View.GONE);
                    }
                });
            }
        } else {
            Toast.makeText(getApplicationContext(), R.string.please_sign_in, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(this, JoinLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
        }
    }

    /**
     * Has the public void (View) signature that a layout's android:onClick attribute needs. It
     * finishes without checking newNail, so no unsaved-changes prompt is shown here.
     */
    public void closeNailsList(View view) {
        finish();
        overridePendingTransition(R.anim.trans_down_in, R.anim.trans_down_out);
    }
}
