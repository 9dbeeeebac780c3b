package com.ralnonix.nailstar.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralnonix.nailstar.R;

/**
 * Custom builder for alert dialogs.
 */
public class AlertDialogBuilder {

    /**
     * Shows the dialog with specified string resources.
     *
     * @param context                   The app context.
     * @param titleResourceId           The app title string resource id.
     * @param messageResourceId         The message text string resource id.
     */
    public static void showDialog(Context context, int titleResourceId,
                                  int messageResourceId) {
        // The context has to be one that can host a window, such as an Activity. Otherwise show()
        // fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setTitle(titleResourceId)
               .setMessage(messageResourceId)
               .setPositiveButton(R.string.btnMessageOK, new DialogInterface.OnClickListener() {
                   // The OK listener does nothing. The positive button still closes the dialog
                   // after its listener runs.
                   public void onClick(DialogInterface dialog, int id) {
                   }
               });

        // The method returns right after show() and does not wait for the user.
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows the dialog with strings.
     *
     * @param context           The app context.
     * @param titleText         The app title string.
     * @param messageText       The message text string.
     */
    public static void showDialog(Context context, String titleText,
                                  String messageText) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Same dialog as the resource-id overload, but the title and message are given as text.
        // The OK label still comes from a resource.
        builder.setTitle(titleText).setMessage(messageText).setPositiveButton(R.string.btnMessageOK,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
