/*
 * Round-trips a Nails design through toJson and fromJson and checks which fields survive. It also
 * checks how booleans in JSON are read and which inputs make fromJson give null. Images set as
 * bitmaps come back as files on disk whose paths the copy holds, so the test decodes those files
 * and then deletes them.
 */
package com.ralnonix.nailstar.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnonix.nailstar.common.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NailsTest {

    @Test
    public void jsonRoundTripKeepsTheDesignAndItsImages() {
        Context context = RuntimeEnvironment.getApplication();
        // kDisplayWidth is static, so this value stays set for any later test in the same process.
        Constants.kDisplayWidth = 1000;
        Nails nails = new Nails();
        nails.setNailName("Rose");
        nails.setSkinColor(4);
        nails.setNailLength(1);
        nails.setNailBackground(2);
        nails.setNailShine(0.75f);
        nails.setBackgroundHue(-0.2f);
        nails.setTabletLayout(true);
        Decoration gem = new Decoration();
        gem.setImageName("gem02_03_01");
        gem.setCenterX(12);
        gem.setRotation(30);
        gem.setScale(2);
        Glitter glitter = new Glitter();
        glitter.setImageName("particle_2");
        glitter.setCenterX(500);
        glitter.setAnimating(true);
        nails.setDecorations(new ArrayList<>(Arrays.asList(gem)));
        nails.setGlitters(new ArrayList<>(Arrays.asList(glitter)));
        // The nail colour is 40 wide and the title 30 wide, so if the two files were swapped the
        // width check on the title would fail.
        nails.setNailColor(Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888));
        nails.setTitleImage(Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888));

        Nails copy = Nails.fromJson(context, nails.toJson(context));
        assertEquals("Rose", copy.getNailName());
        assertEquals(4, copy.getSkinColor());
        assertEquals(1, copy.getNailLength());
        assertEquals(2, copy.getNailBackground());
        assertEquals(0.75f, copy.getNailShine(), 0.001f);
        assertEquals(-0.2f, copy.getBackgroundHue(), 0.001f);
        assertTrue(copy.isTabletLayout());
        assertEquals("gem02_03_01", copy.getDecorations().get(0).getImageName());
        assertEquals(30, copy.getDecorations().get(0).getRotation(), 0.01f);
        assertEquals(2, copy.getDecorations().get(0).getScale(), 0.001f);
        assertEquals(500, copy.getGlitters().get(0).getCenterX(), 0.01f);
        assertTrue(copy.getGlitters().get(0).isAnimating());
        // After the round trip the nail colour is held as a file path, not as an encoded string.
        assertNull(copy.getNailColorBitmapString());
        assertNotNull(BitmapFactory.decodeFile(copy.getNailColorPath()));
        Bitmap title = BitmapFactory.decodeFile(copy.getTitleImagePath());
        assertEquals(30, title.getWidth());
        // delete returns true only if the file existed, so this also proves the copy wrote both
        // images. Deleting them keeps files from piling up between runs.
        assertTrue(new File(copy.getNailColorPath()).delete());
        assertTrue(new File(copy.getTitleImagePath()).delete());
    }

    @Test
    public void fromJsonTakesBooleansAsNumbersOrStringsAndFailsWithNull() {
        Context context = RuntimeEnvironment.getApplication();
        // Booleans may arrive as the numbers 1 or 0, as strings such as "TRUE" and "false", or as
        // JSON true.
        Nails nails = Nails.fromJson(context,
                "{\"dbName\":\"a\",\"dbTabletLayout\":1,\"glitters\":[{\"dbAnimating\":\"TRUE\"},{\"dbAnimating\":0}]}");
        assertTrue(nails.isTabletLayout());
        assertTrue(nails.getGlitters().get(0).isAnimating());
        assertFalse(nails.getGlitters().get(1).isAnimating());
        // Keys that are left out give empty lists and a null image path, not null lists.
        assertTrue(nails.getDecorations().isEmpty());
        assertNull(nails.getNailColorPath());
        assertFalse(Nails.fromJson(context, "{\"dbTabletLayout\":\"false\"}").isTabletLayout());
        assertTrue(Nails.fromJson(context, "{\"dbTabletLayout\":true}").getGlitters().isEmpty());
        // Empty text, a boolean field given as an array, and text that is not JSON all give null
        // instead of throwing.
        assertNull(Nails.fromJson(context, ""));
        assertNull(Nails.fromJson(context, "{\"dbTabletLayout\":[1]}"));
        assertNull(Nails.fromJson(context, "not json"));
    }
}
