/*
 * Opens a mail app addressed to support with the subject Feedback, using an ACTION_SENDTO mailto
 * intent, which only email apps handle.
 */
package com.ralnonix.nailstar.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralnonix.nailstar.R;

public class MailUtils {

    private static final String MAIL_TO = "mailto:";
    private static final String SUBJECT = "Feedback";
    private static final String SUPPORT_EMAIL_ADDRESS = "support@mail.example";

    public static void sendMailToSupport(Context context) {
        try {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SENDTO);
            emailIntent.setData(Uri.parse(MAIL_TO + SUPPORT_EMAIL_ADDRESS));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            ViewUtils.showAlert(context, context.getString(R.string.error), context.getString(R.string.no_email_clients));
        }
    }

}
