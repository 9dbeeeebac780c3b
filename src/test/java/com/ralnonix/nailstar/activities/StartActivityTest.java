/*
 * Starts StartActivity under Robolectric after Host.prepare() and lets its one-second splash time
 * run out. It then checks that the shared Nails design was reset and that NailActivity opens in
 * skin-tone mode. Skin colour 4 is set beforehand, so the reset to 0 shows. The next screen is
 * built from the intent the splash started.
 */
package com.ralnonix.nailstar.activities;

import android.content.Intent;
import android.widget.LinearLayout;

import com.ralnonix.nailstar.Host;
import com.ralnonix.nailstar.R;
import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.models.Nails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void splashSetsTheDefaultDesignAndOpensSkintoneMode() throws Exception {
        Host.prepare();
        Nails.getInstance().setSkinColor(4);
        StartActivity splash = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The display width is set during the splash's setup, before the delay runs.
        assertTrue(Constants.kDisplayWidth > 0);

        // Moving the main looper on one second lets the splash's delayed step run, which resets
        // the design, starts the next screen and finishes itself.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        assertEquals(0, Nails.getInstance().getSkinColor());
        assertNotNull(Nails.getInstance().getPaintingView());
        assertTrue(Nails.getInstance().getDecorations().isEmpty());

        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(NailActivity.class.getName(), next.getComponent().getClassName());
        NailActivity nail = Robolectric.buildActivity(NailActivity.class, next).setup().get();
        assertEquals(NailActivity.NailMode.NailModeSkintone, nail.nailMode);
        // Skin-tone mode puts 7 children in the top scroll row.
        assertEquals(7, ((LinearLayout) nail.findViewById(R.id.topScrollViewLayout)).getChildCount());
    }
}
