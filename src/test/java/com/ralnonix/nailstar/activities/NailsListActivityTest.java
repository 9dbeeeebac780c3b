/*
 * Robolectric tests that drive the saved-designs list screen the way a user would. Each test seeds
 * a fresh database through saved(), opens the activity with or without the new-design extra, then
 * clicks row views, types names and presses dialog buttons. It checks the rows, toasts, database
 * contents and the shared current Nails instance. Every helper idles the main looper after acting,
 * so posted work and dialogs settle before the next assertion.
 */
package com.ralnonix.nailstar.activities;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;

import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.dao.DatabaseHelperTest;
import com.ralnonix.nailstar.holder.NailsHolder;
import com.ralnonix.nailstar.models.Decoration;
import com.ralnonix.nailstar.models.Glitter;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.utils.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NailsListActivityTest {

    /**
     * Epoch-millisecond times used only for ordering, with NEWER later than OLDER.
     */
    private static final long OLDER = 1_300_000_000_000L;
    private static final long NEWER = 1_600_000_000_000L;
    /**
     * Replaced in every setUp, so no test sees rows saved by another.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        Host.prepare();
        // Matches the 480-pixel width that list() measures the RecyclerView with.
        Constants.kDisplayWidth = 480;
        db = DatabaseHelperTest.freshDatabase();
        // The unsaved design the new-design tests store; its skin 6 is what they later read back
        // under the typed name.
        Nails current = design(null, 6);
        Nails.setNailsInstance(current);
    }

    /**
     * Every design carries one decoration and no glitters, so a decoration count of 1 after a save
     * or rename shows the child rows went along.
     */
    private static Nails design(String name, int skin) {
        Nails nails = new Nails();
        nails.setNailName(name);
        nails.setSkinColor(skin);
        Decoration gem = new Decoration();
        gem.setImageName("gem01_01_01");
        nails.setDecorations(new ArrayList<>(Arrays.asList(gem)));
        nails.setGlitters(new ArrayList<Glitter>());
        return nails;
    }

    /**
     * Overwrites the TimeStamp that addNails wrote so that list order is under test control. The
     * name must be non-null and unique, or the update hits no row or several.
     */
    private void saved(String name, int skin, long time, String postId) {
        Nails nails = design(name, skin);
        nails.setPostId(postId);
        db.addNails(nails);
        ContentValues values = new ContentValues();
        // Formatted with the same DateUtils call that the first test compares the row's time text
        // against.
        values.put("TimeStamp", DateUtils.convertDateToString(new Date(time)));
        db.getWritableDatabase().update("Nails", values, "Name=?", new String[]{name});
    }

    private static NailsListActivity open(boolean newNail) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NailsListActivity.class)
                .putExtra(NailsListActivity.NEW_NAIL, newNail);
        // setup() takes the activity through create, start and resume, so the list is populated
        // before it returns.
        return Robolectric.buildActivity(NailsListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(NailsListActivity activity) {
        // Idles first so adapter updates posted by earlier actions are applied before the layout
        // pass.
        ShadowLooper.idleMainLooper();
        RecyclerView rv = activity.findViewById(R.id.lvNails);
        // An exact 480 by 3000 measure and layout creates holders for every row in these small
        // lists. Without it, findViewHolderForAdapterPosition would return null.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 3000);
        return rv;
    }

    private static NailsHolder row(NailsListActivity activity, int position) {
        return (NailsHolder) list(activity).findViewHolderForAdapterPosition(position);
    }

    /**
     * Reads the shown name text of each row rather than the database, so it checks what the
     * adapter displays in adapter order.
     */
    private static List<String> names(NailsListActivity activity) {
        RecyclerView rv = list(activity);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            names.add(((NailsHolder) rv.findViewHolderForAdapterPosition(i)).nailsName.getText().toString());
        }
        return names;
    }

    private static void click(NailsListActivity activity, int position, int id) {
        // The id is looked up inside that row's itemView, so the button or text of the chosen row
        // is clicked and not one in another row.
        row(activity, position).itemView.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void name(NailsListActivity activity, int position, String name) {
        NailsHolder holder = row(activity, position);
        holder.editNailsName.setText(name);
        // Fires the Done action directly, which is how the screen commits a typed name.
        holder.editNailsName.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();
    }

    /** The latest dialog's button, of either AlertDialog kind. */
    private static Button button(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            return ((android.app.AlertDialog) dialog).getButton(which);
        }
        // Any dialog that is not a platform AlertDialog is cast to the support one; anything else
        // throws ClassCastException.
        return ((android.support.v7.app.AlertDialog) dialog).getButton(which);
    }

    private static void press(int which) {
        button(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void listShowsSavedDesignsNewestFirstAndOpensOne() {
        // The insertion order is Old, New, Mid, so the expected New, Mid, Old order can only come
        // from sorting on the timestamps.
        saved("Old", 1, OLDER - 1000_000, "");
        saved("New", 2, NEWER, "");
        saved("Mid", 3, OLDER, "");
        NailsListActivity activity = open(false);
        assertEquals(Arrays.asList("New", "Mid", "Old"), names(activity));
        assertEquals(DateUtils.convertDateToString(new Date(NEWER)), row(activity, 0).timeStamp.getText().toString());

        // Row 1 is Mid, which becomes the current design, marked to load, and the screen finishes.
        click(activity, 1, R.id.list_item_view);
        Nails current = Nails.getInstance();
        assertEquals("Mid", current.getNailName());
        assertEquals(3, current.getSkinColor());
        assertEquals("gem01_01_01", current.getDecorations().get(0).getImageName());
        assertTrue(current.shouldLoad());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void newDesignIsNamedButNotWithSpacesOnly() {
        NailsListActivity activity = open(true);
        // With the extra set, row 0 is the unsaved design and starts in edit mode; tapping it must
        // not leave the screen.
        assertEquals(View.VISIBLE, row(activity, 0).editNailsName.getVisibility());
        click(activity, 0, R.id.list_item_view);
        assertFalse(activity.isFinishing());

        // A blank-only name is refused with a toast: nothing is stored and the new-design flag
        // stays set.
        name(activity, 0, "   ");
        assertEquals(activity.getString(R.string.saveOnlySpaces), ShadowToast.getTextOfLatestToast());
        assertTrue(db.getAllLocalNails().isEmpty());
        assertTrue(activity.newNail);

        // A real name saves the current design from setUp (skin 6, one decoration) and clears the
        // flag.
        name(activity, 0, "Lily");
        assertFalse(activity.newNail);
        assertEquals(6, db.getLocalNailsByName("Lily").getSkinColor());
        assertEquals(1, db.getLocalNailsByName("Lily").getDecorations().size());
        assertEquals(Arrays.asList("Lily"), names(activity));
    }

    @Test
    public void usedNameOffersReplaceAndTheRowsStillOpenTheirDesigns() {
        saved("Tulip", 1, OLDER, "");
        saved("Rose", 2, NEWER, "");
        NailsListActivity activity = open(true);
        // Rose is taken, so the flag stays set until the replace dialog is confirmed.
        name(activity, 0, "Rose");
        assertTrue(activity.newNail);
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(activity.newNail);
        // Replacing keeps the count at 2 while Rose now holds the new design's skin 6; row 1 must
        // still open Tulip.
        assertEquals(2, db.getAllLocalNails().size());
        assertEquals(6, db.getLocalNailsByName("Rose").getSkinColor());
        assertEquals(Arrays.asList("Rose", "Tulip"), names(activity));
        click(activity, 1, R.id.list_item_view);
        assertEquals("Tulip", Nails.getInstance().getNailName());
    }

    @Test
    public void cancelDropsTheUnsavedRow() {
        saved("Rose", 2, NEWER, "");
        NailsListActivity activity = open(true);
        // Cancelling on the unsaved row and confirming removes only that row; the saved one and
        // the screen remain.
        click(activity, 0, R.id.tv_cancel);
        press(DialogInterface.BUTTON_POSITIVE);
        assertFalse(activity.newNail);
        assertFalse(activity.isFinishing());
        assertEquals(Arrays.asList("Rose"), names(activity));
        assertEquals(1, db.getAllLocalNails().size());
    }

    @Test
    public void renameRefusesAUsedName() {
        saved("Tulip", 1, OLDER, "");
        saved("Rose", 2, NEWER, "");
        NailsListActivity activity = open(false);
        // Tapping the name opens editing on row 0 only; rebinding row 1 shows binding does not
        // spread the edit state.
        click(activity, 0, R.id.tvNailsName);
        assertEquals(View.VISIBLE, row(activity, 0).editNailsName.getVisibility());
        list(activity).getAdapter().notifyItemChanged(1);
        assertEquals(View.GONE, row(activity, 1).editNailsName.getVisibility());

        // A name already used by another design opens a dialog and leaves Rose untouched.
        name(activity, 0, "Tulip");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(2, db.getLocalNailsByName("Rose").getSkinColor());

        // A free name renames in place: Rose is gone, its decoration moves with it, and edit mode
        // closes.
        name(activity, 0, "Lily");
        assertNull(db.getLocalNailsByName("Rose"));
        assertEquals(1, db.getLocalNailsByName("Lily").getDecorations().size());
        assertEquals(Arrays.asList("Lily", "Tulip"), names(activity));
        assertEquals(View.GONE, row(activity, 0).editNailsName.getVisibility());
    }

    @Test
    public void deleteAsksAndAPostedDesignAsksAboutTheFeed() {
        saved("Tulip", 1, OLDER, "post1");
        saved("Rose", 2, NEWER, "");
        NailsListActivity activity = open(false);
        // A row reused for another design: binding is no toggle, and a real one counts.
        RecyclerView rv = list(activity);
        // A holder created outside the RecyclerView, bound in turn to Tulip (position 1, posted)
        // and Rose (position 0).
        NailsHolder reused = (NailsHolder) rv.getAdapter().createViewHolder(rv, 0);
        rv.getAdapter().bindViewHolder(reused, 1);
        rv.getAdapter().bindViewHolder(reused, 0);
        assertNull(ShadowToast.getTextOfLatestToast());
        rv.getAdapter().bindViewHolder(reused, 1);
        rv.getAdapter().bindViewHolder(reused, 1);
        reused.switchView.performClick();
        assertEquals(activity.getString(R.string.please_sign_in), ShadowToast.getTextOfLatestToast());
        // Rose has no post id, so one confirmation deletes it.
        click(activity, 0, R.id.deleteButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(db.getLocalNailsByName("Rose"));
        assertEquals(Arrays.asList("Tulip"), names(activity));

        // Tulip has a post id, so a second dialog offers keeping it in the feed; that choice still
        // removes the local copy.
        click(activity, 0, R.id.deleteButton);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.leave_in_feed), button(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        press(DialogInterface.BUTTON_NEUTRAL);
        assertTrue(db.getAllLocalNails().isEmpty());
        assertTrue(names(activity).isEmpty());
    }

    @Test
    public void backClosesAvatarsThenAsksAboutTheNewDesignThenLeavesEditModeThenCloses() {
        saved("Rose", 2, NEWER, "");
        NailsListActivity activity = open(true);
        // Back first closes the avatar overlay, and only then asks about the unsaved design.
        activity.findViewById(R.id.fl_avatars).setVisibility(View.VISIBLE);
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.fl_avatars).getVisibility());
        activity.onBackPressed();
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
        // Confirming leaves without saving the new design, so only Rose remains.
        assertEquals(1, db.getAllLocalNails().size());

        activity = open(false);
        click(activity, 0, R.id.tvNailsName);
        // In rename mode back only leaves edit mode; the next back finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(View.GONE, row(activity, 0).editNailsName.getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
