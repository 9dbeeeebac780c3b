/*
 * Drives a list of the user's locally saved nails in which each row can be swiped, renamed in
 * place, deleted, or published with a switch. Rows hold a swipe-reveal layout bound by nail id
 * through ViewBinderHelper. Taps, switch changes and editor actions are handled in an anonymous
 * holder and handed to NailsListActivity for deleting, opening, posting or removing from the
 * server. Edit state lives in editable and editablePosition: setEditable changes it and requests a
 * rebind, onBindViewHolder shows the edit field for that row, and saving or cancelling resets it.
 * The activity's newNail flag changes how taps, cancel and naming behave while a nail that has no
 * saved name is being added.
 */
package com.ralnonix.nailstar.adapter;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.activities.JoinLoginActivity;
import com.ralnonix.nailstar.activities.NailsListActivity;
import com.ralnonix.nailstar.dao.DatabaseHelper;
import com.ralnonix.nailstar.holder.NailsHolder;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.utils.NailsUtil;
import com.ralnonix.nailstar.utils.PreferencesUtils;
import com.ralnonix.nailstar.utils.ViewUtils;

import java.util.List;

public class NailsAdapter extends RecyclerView.Adapter<NailsHolder> {
    private static String TAG = "NailsAdapter";
    private NailsListActivity nailListActivity;
    private List<Nails> nails;
    /**
     * Bound per row in onBindViewHolder with the nail id as key, tying each swipe layout to its
     * nail rather than to the reused holder.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    private boolean editable;
    /**
     * -1 means no row is being edited; otherwise it is the adapter position of the row in edit
     * mode, kept in step with editable.
     */
    private int editablePosition = -1;

    /**
     * The list reference is kept as given; showReplaceDialog clears and refills this same list, so
     * whoever passed it sees the change.
     */
    public NailsAdapter(NailsListActivity activity, List<Nails> ns) {
        nailListActivity = activity;
        nails = ns;
    }
    /**
     * 创建ViewHolder
     * */
    @Override
    public NailsHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        /** 把Item布局载入view，创建自定义ViewHolder对象 并return */
        NailsHolder nailsHolder = new NailsHolder(nailListActivity, LayoutInflater.from(nailListActivity).inflate(R.layout.nails_item2,
                null)) {
            @Override
            public void onClick(View v) {
                switch (v.getId()){
                    case R.id.deleteButton:
                        //delete the item
                        nailListActivity.deleteListItem(getAdapterPosition());
                        break;
                    // Ignored while a new nail is being added; otherwise a tap while any row is
                    // editing only leaves edit mode, and a tap with no row editing opens the item
                    // through itemClicked.
                    case R.id.list_item_view:
                        if(!nailListActivity.newNail) {
                            if(editable){
                                setEditable(editablePosition, false);
                            }else{
                                nailListActivity.itemClicked(getAdapterPosition());
                            }
                        }
                        break;
                    case R.id.tv_cancel:
                        // While a new nail is pending, the activity asks about discarding it;
                        // otherwise cancel leaves edit mode and hides the keyboard.
                        if(nailListActivity.newNail) {
                            nailListActivity.showCancelDialog(false);
                        } else {
                            setEditable(getAdapterPosition(), false);
                            InputMethodManager imm = (InputMethodManager)
                                    nailListActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editNailsName.getApplicationWindowToken(), 0);
                        }
                        break;
                    case R.id.tvNailsName:
                        if(!nailListActivity.newNail) {
                            // The current name is stored in the view's tag before the row enters
                            // edit mode.
                            v.setTag(nails.get(getAdapterPosition()).getNailName());
                            setEditable(getAdapterPosition(), true);
                        }
                        break;
                }
            }

            /*
             * keep the swipe layout from intercepting touches on this view
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN ||
                        event.getAction() == MotionEvent.ACTION_MOVE) {
                    swipeRevealLayout.requestDisallowInterceptTouchEvent(true);
                }
                // Returning false leaves the touch for the view's own handling.
                return false;
            }

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Binding clears checkedByUser around its setChecked, so those changes skip the
                // sign-in and server steps, and the flag is set back at the end.
                if(checkedByUser) {
                    // Set when the dialog's No button reverts the switch; the revert calls this
                    // listener again, and the flag makes that call return once and clear itself.
                    if(programmicallyChecked){
                        programmicallyChecked = false;
                        return;
                    }
                    String token = PreferencesUtils.getAccessToken(nailListActivity);
                    //if user not signed in, revert the switch and ask to sign in
                    if(token == null){
                        switchView.setChecked(!isChecked);
                        Toast.makeText(nailListActivity, R.string.please_sign_in, Toast.LENGTH_LONG).show();
                        Intent gointent = new Intent(nailListActivity, JoinLoginActivity.class);
                        nailListActivity.startActivity(gointent);
                        nailListActivity.overridePendingTransition(R.anim.trans_up_in, R.anim.trans_up_out);
                        return;
                    }
                    // Turning the switch on posts the item at once; turning it off asks for
                    // confirmation first.
                    if (isChecked) {
                        nailListActivity.postAlbumItem(getAdapterPosition());
                    }else{
                        new AlertDialog.Builder(nailListActivity)
                                .setMessage(R.string.are_you_sure_remove_from_public)
                                .setPositiveButton(R.string.yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                nailListActivity.deleteAlbumItemFromServer(getAdapterPosition(), false);
                                            }
                                        })
                                .setNegativeButton(R.string.no,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Set before the revert so the listener call it
                                                // causes does nothing.
                                                programmicallyChecked = true;
                                                switchView.setChecked(!isChecked);
                                            }
                                        }).show();
                    }
                }
                checkedByUser = true;
            }

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled; the mask keeps just the action bits of
                // actionId, and other actions return false so default handling goes on.
                if ((actionId & EditorInfo.IME_MASK_ACTION) != EditorInfo.IME_ACTION_DONE) {
                    return false;
                }
                //get the new nailsName
                String newName = v.getText().toString();
                // A blank name keeps the row in edit mode.
                if(newName.trim().isEmpty()){
                   Toast.makeText(nailListActivity, R.string.saveOnlySpaces, Toast.LENGTH_LONG).show();
                   return false;
                }
                String oldName = nails.get(getAdapterPosition()).getNailName();
                // Finds a saved nail that already has the typed name. For an existing nail a taken
                // name shows an alert and stays in edit mode, otherwise the name is changed in the
                // view, the list and the database by its old name. For a new nail a taken name
                // offers replacement, otherwise the nail is added and newNail is cleared.
                Nails tempNail = DatabaseHelper.getInstance(nailListActivity).getLocalNailsByName(newName);
                if (!nailListActivity.newNail) {
                    if(tempNail != null){
                        String content = nailListActivity.getString(R.string.such_name_used);
                        ViewUtils.showAlert(nailListActivity, null, content);
                        return false;
                    } else {
                        //update database;
                        nailsName.setText(newName);
                        nails.get(getAdapterPosition()).setNailName(newName);
                        DatabaseHelper.getInstance(nailListActivity).updateNailsName(oldName, newName);
                    }
                } else {
                    if(tempNail != null){
                        showReplaceDialog(newName);
                        return false;
                    }else{
                        nailsName.setText(newName);
                        nails.get(getAdapterPosition()).setNailName(newName);
                        DatabaseHelper.getInstance(nailListActivity).addNails(nails.get(getAdapterPosition()));
                        nailListActivity.newNail = false;
                    }
                }

                //leave edit mode
                finishSavingNails();
                return true;
            }

            // On Yes, the new nail takes the existing name and is written with updateNails. Edit
            // mode ends, and the whole list is reloaded from the database in NailsUtil.sortNails
            // order and redrawn. No leaves the row in edit mode.
            private void showReplaceDialog(final String name){
                AlertDialog.Builder builder = new AlertDialog.Builder(nailListActivity);
                builder.setTitle(R.string.such_name_used);
                builder.setMessage(R.string.replace_item);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //save the new nails name
                        nailsName.setText(name);
                        nails.get(getAdapterPosition()).setNailName(name);
                        DatabaseHelper.getInstance(nailListActivity).updateNails(nails.get(getAdapterPosition()));
                        nailListActivity.newNail = false;
                        finishSavingNails();

                        nails.clear();
                        nails.addAll(NailsUtil.sortNails(DatabaseHelper.getInstance(nailListActivity).getAllLocalNails()));
                        notifyDataSetChanged();
                    }
                });
                builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                    public void onClick(DialogInterface dialog,int which){
                        //do nothing
                    }
                });
                AlertDialog dialog=builder.create();
                dialog.show();
            }

            // Restores this holder's views in place and unlocks swiping, then resets the edit
            // state directly rather than through setEditable, so no rebind is requested.
            private void finishSavingNails(){
                InputMethodManager imm = (InputMethodManager)
                        nailListActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editNailsName.getApplicationWindowToken(), 0);
                nailsName.setVisibility(View.VISIBLE);
                editNailsName.setVisibility(View.GONE);
                tvCancel.setVisibility(View.GONE);
                swipeRevealLayout.setLockDrag(false);
                editable = false;
                editablePosition = -1;
            }
        };
        return nailsHolder;
    }
    /**
     * 绑定ViewHolder
     * */ 
    @Override
    public void onBindViewHolder(NailsHolder holder, int position) {
        Nails na = nails.get(position);
        // The nail id is turned into a string key for the swipe state.
        viewBinderHelper.bind(holder.swipeRevealLayout, na.getNailsId()+"");//设置swip id
        Glide.with(nailListActivity).load(na.getTitleImagePath()).skipMemoryCache(true).into(holder.nailsIcon);
        // Cleared around setChecked, so a change caused by binding is never treated as a user
        // toggle, and the next change counts as the user's.
        holder.checkedByUser = false;
        holder.switchView.setChecked(na.isPosted());
        holder.checkedByUser = true;
        // Clears text left over from a reused holder.
        holder.editNailsName.setText("");//clear the previous input
        // The edit field shows when this row is the one being edited or the nail has no name yet,
        // as with a new nail.
        boolean edit = editablePosition == position || na.getNailName() == null || na.getNailName().length() == 0;
        holder.nailsName.setVisibility(edit ? View.GONE : View.VISIBLE);
        holder.editNailsName.setVisibility(edit ? View.VISIBLE : View.GONE);
        holder.tvCancel.setVisibility(edit ? View.VISIBLE: View.GONE);
        InputMethodManager imm = (InputMethodManager)
                nailListActivity.getSystemService(Service.INPUT_METHOD_SERVICE);
        if(!edit) {
            holder.nailsName.setText(na.getNailName());
            if(nailListActivity.newNail) {
                imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
            }
        } else {
            // The keyboard is brought up 200 ms later by a synthetic tap on the edit field, once
            // the field is visible.
            holder.editNailsName.postDelayed(new ShowKeyboard(holder.editNailsName), 200);
        }
        // Only the row being edited is locked against swiping while the user types.
        holder.swipeRevealLayout.setLockDrag(editablePosition == position);
        holder.timeStamp.setText(na.getTimeStamp());
    }

    @Override
    public int getItemCount() {
        return nails.size();
    }

    /**
     * Acts only when the mode actually changes. Example: setEditable(3, true) while nothing is
     * editing sets position 3 and rebinds row 3; a later setEditable(3, false) sets -1 and rebinds
     * row 3 again. A negative position rebinds every row.
     */
    public void setEditable(int position, boolean edit) {
        if (editable != edit) {
            editablePosition = edit ? position : -1;
            editable = edit;
            if(position >= 0) {
                notifyItemChanged(position);
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Sends a down event and then an up event at (0, 0) to the view, which acts as a tap on it.
     */
    private static class ShowKeyboard implements Runnable {
        private View view;
        public ShowKeyboard(View v) {
            view = v;
        }

        @Override
        public void run() {
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

}
