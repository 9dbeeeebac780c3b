/*
 * Exercises DatabaseHelper on a new instance for each test: saving designs with their decorations
 * and glitter, and storing the public feed with its categories. freshDatabase clears the singleton
 * by reflection so getInstance builds a helper on this test's application context. setUp fixes
 * Constants.kDisplayWidth and then gets that fresh helper. Each test runs a sequence of writes and
 * checks the state after each one, so the steps depend on the ones before them.
 */
package com.ralnonix.nailstar.dao;

import com.ralnonix.nailstar.common.Constants;
import com.ralnonix.nailstar.models.Decoration;
import com.ralnonix.nailstar.models.Glitter;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.requests.beans.Category;
import com.ralnonix.nailstar.requests.beans.FeedItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

    private DatabaseHelper db;

    /** A fresh database on this test's context: the app keeps the first helper for the process. */
    public static DatabaseHelper freshDatabase() throws Exception {
        // The static field must be named exactly "instance", or getDeclaredField throws
        // NoSuchFieldException and every test in the class fails in setUp.
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
    }

    @Before
    public void setUp() throws Exception {
        Constants.kDisplayWidth = 1000;
        db = freshDatabase();
    }

    @Test
    public void designWithDecorationsAndGlitterIsSavedReloadedUpdatedRenamedAndRemoved() {
        Nails nails = new Nails();
        nails.setNailName("Rose");
        nails.setDryed(true);
        nails.setSkinColor(3);
        nails.setNailLength(2);
        nails.setNailBackground(1);
        nails.setNailShine(0.5f);
        nails.setBackgroundHue(0.25f);
        nails.setTabletLayout(true);
        nails.setPostId("p1");
        Decoration gem = new Decoration();
        gem.setImageName("gem01_02_01");
        gem.setCenterX(10);
        gem.setCenterY(20);
        gem.setScale(1.5f);
        gem.setRotation(90);
        gem.setHue(0.1f);
        Glitter glitter = new Glitter();
        glitter.setImageName("glitter_1");
        glitter.setCenterX(100);
        glitter.setCenterY(200);
        glitter.setRotationAngle(45);
        glitter.setAnimationDuration(300);
        glitter.setAnimating(true);
        nails.setDecorations(new ArrayList<>(Arrays.asList(gem)));
        nails.setGlitters(new ArrayList<>(Arrays.asList(glitter)));
        db.addNails(nails);
        Nails feedCopy = new Nails();
        feedCopy.setNailName("Rose");
        feedCopy.setStorageId("s1");
        feedCopy.setDecorations(new ArrayList<>(Arrays.asList(gem)));
        feedCopy.setGlitters(new ArrayList<Glitter>());
        // A second "Rose" with storage id "s1" is a downloaded copy, not a local one:
        // getLocalNailsByName returns the first, and getAllLocalNails counts only one.
        db.addNails(feedCopy);

        Nails loaded = db.getLocalNailsByName("Rose");
        assertTrue(loaded.getDryed());
        assertEquals(3, loaded.getSkinColor());
        assertEquals(2, loaded.getNailLength());
        assertEquals(1, loaded.getNailBackground());
        assertEquals(0.5f, loaded.getNailShine(), 0.001f);
        assertEquals(0.25f, loaded.getBackgroundHue(), 0.001f);
        assertTrue(loaded.isTabletLayout());
        assertEquals("p1", loaded.getPostId());
        assertNotNull(loaded.getTimeStamp());
        Decoration d = loaded.getDecorations().get(0);
        assertEquals(1, loaded.getDecorations().size());
        assertEquals("gem01_02_01", d.getImageName());
        assertEquals(20, d.getCenterY(), 0.001f);
        assertEquals(1.5f, d.getScale(), 0.001f);
        assertEquals(90, d.getRotation(), 0.01f);
        Glitter g = loaded.getGlitters().get(0);
        assertEquals(1, loaded.getGlitters().size());
        assertEquals("glitter_1", g.getImageName());
        assertEquals(200, g.getCenterY(), 0.01f);
        assertEquals(45, g.getRotationAngle(), 1);
        assertEquals(300, g.getAnimationDuration());
        assertTrue(g.isAnimating());
        assertEquals(1, db.getAllLocalNails().size());

        nails.setSkinColor(5);
        nails.getDecorations().clear();
        // updateNails rewrites the decorations from the design, so the cleared list leaves none,
        // while the glitter row is kept.
        db.updateNails(nails);
        loaded = db.getAllLocalNails().get(0);
        assertEquals(5, loaded.getSkinColor());
        assertTrue(loaded.getDecorations().isEmpty());
        assertEquals(1, loaded.getGlitters().size());

        // Renaming carries the glitter over to "Lily", and "Rose" then finds no local design. The
        // feed copy keeps the name "Rose".
        db.updateNailsName("Rose", "Lily");
        assertNull(db.getLocalNailsByName("Rose"));
        assertEquals(1, db.getLocalNailsByName("Lily").getGlitters().size());

        // Removing the local design leaves the "s1" copy with its name and its decoration.
        db.removeLocalNails("Lily");
        assertTrue(db.getAllLocalNails().isEmpty());
        Nails kept = db.getNailsByStorageId("s1");
        assertEquals("Rose", kept.getNailName());
        assertEquals(1, kept.getDecorations().size());
    }

    /**
     * Builds a feed item named "name " plus the id. Each category gets the given logical name,
     * with the upper-cased text as its display name.
     */
    private static FeedItem feed(String id, int likes, String uploadedOn, String... categories) {
        FeedItem item = new FeedItem();
        item.setStorageId(id);
        item.setName("name " + id);
        item.setLikeCount(likes);
        item.setUploadedOn(uploadedOn);
        List<Category> list = new ArrayList<>();
        for (String c : categories) {
            Category category = new Category();
            category.setLogicalName(c);
            category.setName(c.toUpperCase());
            list.add(category);
        }
        item.setCategories(list);
        return item;
    }

    private static List<String> ids(List<FeedItem> items) {
        List<String> ids = new ArrayList<>();
        for (FeedItem item : items) ids.add(item.getStorageId());
        return ids;
    }

    @Test
    public void feedIsStoredWithCategoriesOrderedUpdatedAndDeleted() throws Exception {
        db.updateAllFeed(new FeedItem[]{
                feed("a", 5, "2020-01-02T10:00:00", "party"),
                feed("b", 9, "2020-01-01T10:00:00", "party", "trendy"),
                feed("c", 1, "2020-01-03T10:00:00")});
        // By likes, b (9), a (5), c (1). By date, newest first, c (Jan 3), a (Jan 2), b (Jan 1).
        assertEquals(Arrays.asList("b", "a", "c"), ids(db.getFeedOrderByLikes()));
        assertEquals(Arrays.asList("c", "a", "b"), ids(db.getFeedOrderByDate()));
        assertEquals(Arrays.asList("b"), ids(db.getFeedByCategoryLogicalName("trendy")));
        // Categories are stored per item: a's party plus b's party and trendy make 3, not the 2
        // distinct names.
        assertEquals(3, db.getAllCategories().size());
        FeedItem b = db.getFeedByStorageId("b");
        assertEquals("2020-01-01T10:00:00", b.getUploadedOn());
        // b keeps its categories in the order given, so index 1 is TRENDY.
        assertEquals("TRENDY", b.getCategories().get(1).getName());

        b.setLiked(true);
        b.setLikeCount(10);
        db.updateFeedLikes(b);
        assertTrue(db.getFeedByStorageId("b").isLiked());
        assertEquals(10, db.getFeedByStorageId("b").getLikeCount());
        // updateFeed replaces b's categories, so "new" finds b and "trendy" finds nothing.
        db.updateFeed(feed("b", 10, "2020-01-01T10:00:00", "new"));
        assertEquals(Arrays.asList("b"), ids(db.getFeedByCategoryLogicalName("new")));
        assertTrue(db.getFeedByCategoryLogicalName("trendy").isEmpty());

        Nails design = new Nails();
        design.setNailName("name a");
        design.setStorageId("a");
        design.setDecorations(new ArrayList<Decoration>());
        design.setGlitters(new ArrayList<Glitter>());
        File title = File.createTempFile("title", ".png");
        File color = File.createTempFile("color", ".png");
        design.setTitleImagePath(title.getPath());
        design.setNailColorPath(color.getPath());
        db.addNails(design);
        // Deleting feed item "a" also removes the design with storage id "a" and deletes its title
        // and colour image files.
        db.deleteFeed("a");
        assertFalse(title.exists() || color.exists());
        assertNull(db.getFeedByStorageId("a"));
        assertNull(db.getNailsByStorageId("a"));
        assertTrue(db.getFeedByCategoryLogicalName("party").isEmpty());
        // Only b's "new" category is left after a's party row goes.
        assertEquals(1, db.getAllCategories().size());

        db.addFeed(feed("d", 0, "2021-01-01T10:00:00"));
        // Storage ids come back as b, c, d, with d, added last, at the end.
        assertEquals(Arrays.asList("b", "c", "d"), db.getAllFeedStorageIds());
        // updateAllFeed replaces the whole feed: b and d are dropped, their categories go with
        // them, and c comes back unliked.
        db.updateAllFeed(new FeedItem[]{feed("c", 1, "2020-01-03T10:00:00")});
        assertEquals(Arrays.asList("c"), ids(db.getAllFeed()));
        assertTrue(db.getAllCategories().isEmpty());
        assertFalse(db.getFeedByStorageId("c").isLiked());
    }
}
