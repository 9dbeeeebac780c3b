/*
 * Wraps a Dialog whose only content is a ProgressBar, and keeps its own flag for whether show() or
 * dismiss() was called last.
 */
package com.ralnonix.nailstar.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Show loading dialog.
 */

public class LoadingDialog {

    private Dialog dialog;
    private boolean isShowing;

    public LoadingDialog(Context context) {
        ProgressBar progressBar = new ProgressBar(context);
        // ViewGroup.LayoutParams takes pixel sizes, so this is 50 by 50 raw pixels.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(50, 50);
        progressBar.setLayoutParams(layoutParams);
        dialog = new Dialog(context);
        // Because the dialog is not cancelable, back presses and outside taps leave it open.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features have to be requested before setContentView, or Dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(progressBar);
    }

    public boolean isShowing() {
        return isShowing;
    }

    public void show() {
        dialog.show();
        isShowing = true;
    }

    public void dismiss() {
        dialog.dismiss();
        isShowing = false;
    }
}
