/*
 * Calls MailUtils.sendMailToSupport on a started activity, first while mail intents resolve and
 * then while none do. It checks either the intent that was started or the alert that was shown.
 */
package com.ralnonix.nailstar.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;

import com.ralnonix.nailstar.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MailUtilsTest {

    @Test
    public void supportMailGoesToAMailAppOrSaysThereIsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MailUtils.sendMailToSupport(activity);
        // Robolectric records started intents instead of launching them; this takes the one just
        // sent.
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps.
        assertEquals("mailto:support@mail.example", mail.getDataString());
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // With this set, Robolectric makes startActivity fail for intents that no installed
        // activity handles. The same call must then fall back to an alert whose message is the
        // no_email_clients string.
        shadowOf((Application) activity.getApplicationContext()).checkActivities(true);
        MailUtils.sendMailToSupport(activity);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_email_clients), shadowOf(alert).getMessage());
    }
}
