/*
 * Row view holder for a list of nail designs. The constructor looks up each child view, gives the
 * text views the Century Gothic font from the app's assets path, and registers the holder itself
 * as the click, touch, checked-change and editor-action listener. In this class every handler is
 * empty or returns false, so no event is consumed and the views keep their default behaviour. The
 * switch row starts hidden.
 */
package com.ralnonix.nailstar.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.utils.TypeFaceUtils;

public class NailsHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, CompoundButton.OnCheckedChangeListener, TextView.OnEditorActionListener, View.OnClickListener {
    public SwipeRevealLayout swipeRevealLayout;
    public ImageView nailsIcon;
    public TextView nailsName;
    public EditText editNailsName;
    public TextView timeStamp;
    public Switch switchView;
    public View switchLayout;
    public TextView tvCancel;
    public TextView tvOnOff;
    public TextView tvComplete;

    public boolean checkedByUser;
    protected boolean programmicallyChecked;

    /**
     * The context is used only to load the typeface. itemView must contain every id looked up
     * here, because each result is used without a null check.
     */
    public NailsHolder(Context context, View itemView) {
        super(itemView);
        swipeRevealLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
        nailsIcon = (ImageView) itemView.findViewById(R.id.ivNailsIcon);
        nailsName = (TextView) itemView.findViewById(R.id.tvNailsName);
        editNailsName = (EditText) itemView.findViewById(R.id.etNailsName);
        timeStamp = (TextView) itemView.findViewById(R.id.tvTimeStamp);
        switchView = (Switch) itemView.findViewById(R.id.album_switch);
        switchLayout = itemView.findViewById(R.id.switchLayout);
        tvCancel = (TextView) itemView.findViewById(R.id.tv_cancel);
        tvComplete = (TextView) itemView.findViewById(R.id.tv_complete);
        tvOnOff = (TextView) itemView.findViewById(R.id.tv_on_off);

        nailsName.setTypeface(TypeFaceUtils.getTypeFace(context, "fonts/CenturyGothic.ttf"));
        editNailsName.setTypeface(TypeFaceUtils.getTypeFace(context, "fonts/CenturyGothic.ttf"));
        tvCancel.setTypeface(TypeFaceUtils.getTypeFace(context, "fonts/CenturyGothic.ttf"));
        timeStamp.setTypeface(TypeFaceUtils.getTypeFace(context, "fonts/CenturyGothic.ttf"));
        tvComplete.setTypeface(TypeFaceUtils.getTypeFace(context, "fonts/CenturyGothic.ttf"));
        tvOnOff.setTypeface(TypeFaceUtils.getTypeFace(context, "fonts/CenturyGothic.ttf"));

        // The row body, the delete button, the cancel label and the name all report to the same
        // onClick, which can tell them apart only by the view passed in.
        itemView.findViewById(R.id.list_item_view).setOnClickListener(this);
        itemView.findViewById(R.id.deleteButton).setOnClickListener(this);
        tvCancel.setOnClickListener(this);
        nailsName.setOnClickListener(this);

        // Both listeners sit on the same switch. The touch listener sees each touch before the
        // switch toggles itself and reports the checked change.
        switchView.setOnTouchListener(this);
        switchView.setOnCheckedChangeListener(this);
        editNailsName.setOnEditorActionListener(this);

        // GONE rather than INVISIBLE, so the switch row takes no space until it is shown.
        switchLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Returning false leaves the editor action to the EditText's default handling.
        return false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the Switch handle the touch itself, so toggling still works.
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
