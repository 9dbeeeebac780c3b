/*
 * Keeps the app's SQLite store of nail designs and cached feed items, reached through one shared
 * helper instance. A design is one Nails row plus Decorations and Glitter rows tied to it by the
 * pair of Name and StorageId; designs read as local are those stored with an empty StorageId.
 * Writers insert the parent row and then the child rows, while readers build the parent first and
 * then query its children by that same pair. Feed rows and their Category rows share a StorageId
 * and are written together inside a transaction. Images are kept as files whose paths sit in the
 * rows.
 */
package com.ralnonix.nailstar.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.ralnonix.nailstar.models.Decoration;
import com.ralnonix.nailstar.models.Glitter;
import com.ralnonix.nailstar.models.Nails;
import com.ralnonix.nailstar.requests.beans.Category;
import com.ralnonix.nailstar.requests.beans.FeedItem;
import com.ralnonix.nailstar.utils.DateUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Raising this number makes onUpgrade run on existing installs, and onUpgrade drops every
	 * table with its data instead of migrating it.
	 */
	private static final int DATABASE_VERSION = 18;

	private static final String DATABASE_NAME = "Manicure";

	// nails table name
	private static final String TABLE_NAILS = "Nails";
	/**
	 * Child rows carry no key of their own; each one points back to its design through its Name
	 * and StorageId columns, which every child query and delete matches on.
	 */
	private static final String DECORATION_TABLE = "Decorations";
	private static final String GLITTER_TABLE = "Glitter";
	/**
	 * Feed rows are keyed by StorageId, and each Category row for a feed item carries that same
	 * StorageId, which is how getCategoriesByStorageId and the category join find them.
	 */
	private static final String FEED_TABLE = "Feed";
	private static final String CATEGORY_TABLE = "Category";

	/**
	 * Only id is a declared key; nothing makes the Name and StorageId pair unique, so several rows
	 * can share it, and every update and delete below that matches on the pair touches all of
	 * them.
	 */
	private static final String NAILS_TABLE_CREATE = "CREATE TABLE " + TABLE_NAILS + " (id INTEGER PRIMARY KEY, "
			+ "Dryed BOOLEAN,"
			+ "NailColor TEXT,"
			+ "NailLength INTEGER,"
			+ "NailBackground INTEGER,"
			+ "NailShine FLOAT,"
			+ "Name VARCHAR(100),"
			+ "mOrder DOUBLE,"
			+ "SkinColor INTEGER,"
			+ "TimeStamp VARCHAR(100),"
			+ "TitleImage TEXT,"
			+ "PostId VARCHAR(100), " + "TabletLayout BOOLEAN,"
			+ "NailBackgroundHue FLOAT," + "StorageId VARCHAR(100)"
			+ ")";

	// Decorations table creation
	private static final String DECORATIONS_TABLE_CREATE = "CREATE TABLE " + DECORATION_TABLE + " ("
			+ "DecorationId INTEGER," + "CenterX FLOAT,"
			+ "CenterY FLOAT," + "ImageName VARCHAR(100),"
			+ "DecorationWidth INTEGER," + "DecorationHeight INTEGER,"
			+ "DecorationScale FLOAT," + "Rotation FLOAT,"
			+ "DecorationHue FLOAT," + "StorageId VARCHAR(100),"
			+ "Name VARCHAR(100) REFERENCES Name(Nails)" + ")";

	// Glitters table creation
	private static final String GLITTER_TABLE_CREATE = "CREATE TABLE " + GLITTER_TABLE + " ("
			+ "GlitterImageName VARCHAR(100)," + "GlitterCenterX FLOAT,"
			+ "GlitterCenterY FLOAT," + "GlitterTransparency FLOAT,"
			+ "GlitterRotationAngle INTEGER,"
			+ "GlitterZoomCoeffitient FLOAT,"
			+ "GlitterAnimationDuration INTEGER,"
			+ "GlitterAnimating INTEGER,"
			+ "StorageId VARCHAR(100)," + "Name VARCHAR(100) REFERENCES Name(Nails)" + ")";

	// Feed table creation
	private static final String FEED_TABLE_CREATE = "CREATE TABLE " + FEED_TABLE + " ("
			+ "StorageId VARCHAR(100)," + "FeedName VARCHAR(100)," 
			+ "URL TEXT,"
			+ "LikeCount INTEGER," 
			+ "IsFeatured BOOLEAN,"
			+ "UploadedOn INTEGER," 
			+ "ExtraData TEXT," 
			+ "Score INTEGER,"
			+ "Liked BOOLEAN," 
			+ "UploadedBy VARCHAR(100)," 
			+ "AvatarId VARCHAR(100)"
			+ ")";

	// Category table creation
	private static final String CATEGORY_TABLE_CREATE = "CREATE TABLE " + CATEGORY_TABLE + " ("
			+ "CategoryLogicalName VARCHAR(100)," 
			+ "CategoryName VARCHAR(100),"
			+ "StorageId VARCHAR(100) REFERENCES StorageId(Feed)"
			+ ")";
	
	// Context
	Context context;
	
	// Singleton instance;
	private static DatabaseHelper instance;

	/**
	 * Keeps the context so saveBitmapToFile can reach the app's files directory; SQLiteOpenHelper
	 * opens the database only when a method first calls getReadableDatabase or
	 * getWritableDatabase.
	 */
	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}
	
	/**
	 * The first call creates the helper and later calls return that same object, ignoring their
	 * own context argument, so the context passed first is the one kept.
	 */
	public static DatabaseHelper getInstance(Context c) {
		if (instance == null) {
			instance = new DatabaseHelper(c);
		}
		return instance;
	}

	/**
	 * Called once, when the database file does not exist yet, to create all five tables from the
	 * statements above.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(NAILS_TABLE_CREATE);
		db.execSQL(DECORATIONS_TABLE_CREATE);
		db.execSQL(GLITTER_TABLE_CREATE);
		db.execSQL(FEED_TABLE_CREATE);
		db.execSQL(CATEGORY_TABLE_CREATE);
	}

	/**
	 * Called when the stored version is lower than DATABASE_VERSION; IF EXISTS lets a table
	 * missing from an older schema be skipped, and recreating afterwards leaves all five tables
	 * empty, so saved designs and cached feed are lost.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAILS);
		db.execSQL("DROP TABLE IF EXISTS " + DECORATION_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + GLITTER_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + FEED_TABLE);
		db.execSQL("DROP TABLE IF EXISTS " + CATEGORY_TABLE);
		
		db.execSQL(NAILS_TABLE_CREATE);
		db.execSQL(DECORATIONS_TABLE_CREATE);
		db.execSQL(GLITTER_TABLE_CREATE);
		db.execSQL(FEED_TABLE_CREATE);
		db.execSQL(CATEGORY_TABLE_CREATE);
	}

	/*
	 * Add nails to database
	 */
	public synchronized void addNails(Nails nails) {
		// A null argument is ignored. The parent row goes in first, then one Decorations row and
		// one Glitter row per item, each stamped with this design's Name and StorageId so the
		// readers can find them again.
		if (nails != null) {
			SQLiteDatabase db = this.getWritableDatabase();

			ContentValues values = new ContentValues();
			// A boolean put is stored by SQLite as 1 or 0, which is why the readers rebuild it
			// with getInt(...) == 1.
			values.put("Dryed", nails.getDryed());

			// path of the nail color image file
			values.put("NailColor", nails.getNailColorPath());
			
			values.put("NailLength", nails.getNailLength()); // nail long
			values.put("NailBackground", nails.getNailBackground()); // nail
																		// type
			values.put("NailShine", nails.getNailShine()); // nail shine
			values.put("Name", nails.getNailName());
			values.put("mOrder", nails.getNailOrder());
			values.put("SkinColor", nails.getSkinColor());
			
			// TimeStamp records the moment of saving rather than a value from the model, formatted
			// in the device's default locale as abbreviated month, day, year and 24-hour time.
			String pattern = "MMM dd, yyyy HH:mm";
	        SimpleDateFormat format = new SimpleDateFormat(pattern);
	        String date = format.format(new Date());
			values.put("TimeStamp", date);
			values.put("TitleImage", nails.getTitleImagePath());

			values.put("PostId", nails.getPostId());
			// Written explicitly as 1 or 0 to match the == 1 test the readers apply to this
			// column.
			values.put("TabletLayout", nails.isTabletLayout() ? 1 : 0);
			values.put("NailBackgroundHue", nails.getBackgroundHue());
			// Together with Name this is the link key for the child rows inserted by
			// addDecorations and addGlitter below.
			values.put("StorageId", nails.getStorageId());
			

			// Inserting Row
			db.insert(TABLE_NAILS, null, values);

			// adding decorations and glitters info
			addDecorations(nails);
			addGlitter(nails);

		}
	}
	
	/**
	 * Update nails
	 */
	public void updateNails(Nails nails) {
		// Overwrites every column of the rows matching the model's Name and StorageId; when no row
		// matches, nothing is changed and no row is inserted. The child rows are then replaced by
		// updateDecorations and updateGlitter.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put("Dryed", nails.getDryed());

		// path of the nail color image file
		values.put("NailColor", nails.getNailColorPath());
		values.put("NailLength", nails.getNailLength()); // nail long
		values.put("NailBackground", nails.getNailBackground()); // nail type
		values.put("NailShine", nails.getNailShine()); // nail shine
		values.put("Name", nails.getNailName());
		values.put("mOrder", nails.getNailOrder());
		values.put("SkinColor", nails.getSkinColor());

		String pattern = "MMM dd, yyyy HH:mm";
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		String date = format.format(new Date());
		// Refreshed on each update, so after an update the column holds the last save time rather
		// than the creation time.
		values.put("TimeStamp", date);
		values.put("TitleImage", nails.getTitleImagePath());

		values.put("PostId", nails.getPostId());
		values.put("TabletLayout", nails.isTabletLayout() ? 1 : 0);
		values.put("NailBackgroundHue", nails.getBackgroundHue());
		values.put("StorageId", nails.getStorageId());

		// String.valueOf turns a null name into the text "null" here, while the child updates pass
		// the name unchanged.
		db.update(TABLE_NAILS, values, "Name=? AND StorageId=?", 
				new String[]{String.valueOf(nails.getNailName()), nails.getStorageId()});

		// adding decorations and glitters info
		updateDecorations(nails);
		updateGlitter(nails);

	}
	
	/**
	 * Renames only local rows, those with an empty StorageId, and applies the same rename to the
	 * parent and both child tables; rows already holding nameTo are left as they are.
	 */
	public void updateNailsName(String nameFrom, String nameTo) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Name", nameTo);
		
		db.update(TABLE_NAILS, values, "Name=? AND StorageId=?", 
				new String[]{nameFrom, ""});
		
		// Child rows must be renamed too, otherwise getDecorationsByNails and getGlitterByNails
		// would no longer find them under the new name.
		db.update(DECORATION_TABLE, values, "Name=? AND StorageId=?", 
				new String[]{nameFrom, ""});
		
		db.update(GLITTER_TABLE, values, "Name=? AND StorageId=?", 
				new String[]{nameFrom, ""});
	}
	
	/**
	 * Replaces rather than merges: all rows for the design's Name and StorageId are deleted, then
	 * one row per current decoration is inserted, so a decoration dropped from the model
	 * disappears and an empty list leaves none.
	 */
	private void updateDecorations(Nails nails) {	
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(DECORATION_TABLE, "Name=? AND StorageId=?", 
				new String[]{nails.getNailName(), nails.getStorageId()});

		for (Decoration d : nails.getDecorations()) {

			ContentValues decorationsValues = new ContentValues();
			decorationsValues.put("StorageId", nails.getStorageId());
			decorationsValues.put("Name", nails.getNailName());
			decorationsValues.put("DecorationId", d.getId());
			decorationsValues.put("CenterX", d.getCenterX());
			decorationsValues.put("CenterY", d.getCenterY());
			decorationsValues.put("ImageName", d.getImageName());
			decorationsValues.put("DecorationWidth", d.getDecorationWidth());
			decorationsValues.put("DecorationHeight", d.getDecorationHeight());
			decorationsValues.put("DecorationScale", d.getScale());
			decorationsValues.put("Rotation", d.getRotation());
			decorationsValues.put("DecorationHue", d.getHue());
			db.insert(DECORATION_TABLE, null, decorationsValues);
			
		}
	}
	
	/**
	 * Same delete-then-insert replacement as updateDecorations, applied to glitter rows.
	 */
	private void updateGlitter(Nails nails) {	
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(GLITTER_TABLE, "Name=? AND StorageId=?", 
				new String[]{nails.getNailName(), nails.getStorageId()});

		for (Glitter d : nails.getGlitters()) {

			ContentValues glitterValues = new ContentValues();
			glitterValues.put("StorageId", nails.getStorageId());
			glitterValues.put("Name", nails.getNailName());
			glitterValues.put("GlitterImageName", d.getImageName());
			glitterValues.put("GlitterCenterX", d.getCenterX());
			glitterValues.put("GlitterCenterY", d.getCenterY());
			glitterValues.put("GlitterTransparency", d.getTransparency());
			glitterValues.put("GlitterRotationAngle", d.getRotationAngle());
			glitterValues.put("GlitterZoomCoeffitient", d.getZoomCoeffitient());
			glitterValues.put("GlitterAnimationDuration", d.getAnimationDuration());
			// Stored as 1 or 0 like the other booleans; getGlitterByNails turns it back with
			// getInt(...) == 1.
			glitterValues.put("GlitterAnimating", d.isAnimating());
			db.insert(GLITTER_TABLE, null, glitterValues);
			
		}
	}
	
	/**
	 * Delete nail polish from database by name
	 */
	public void removeLocalNails(String name) {
		// Deletes only local rows with this name from all three tables; a downloaded design with
		// the same name keeps its rows, and its image files stay on disk, unlike in deleteFeed.
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NAILS, "Name=? AND StorageId=?", new String[]{name, ""});
		db.delete(DECORATION_TABLE, "Name=? AND StorageId=?", new String[] {name, ""});
		db.delete(GLITTER_TABLE, "Name=? AND StorageId=?", new String[] {name, ""});
	}

	// Add info about all the decorations that belong to Nails
	private void addDecorations(Nails nails) {
		// Inserts without deleting first, so calling it for a design that already has rows adds a
		// second set; updateDecorations is the replacing variant.
		SQLiteDatabase db = this.getWritableDatabase();
		for (Decoration d : nails.getDecorations()) {

			ContentValues decorationsValues = new ContentValues();
			decorationsValues.put("StorageId", nails.getStorageId());
			decorationsValues.put("Name", nails.getNailName());
			// The decoration id comes from the model and is stored as given; the table does not
			// generate or check it.
			decorationsValues.put("DecorationId", d.getId());
			decorationsValues.put("CenterX", d.getCenterX());
			decorationsValues.put("CenterY", d.getCenterY());
			decorationsValues.put("ImageName", d.getImageName());
			decorationsValues.put("DecorationWidth", d.getDecorationWidth());
			decorationsValues.put("DecorationHeight", d.getDecorationHeight());
			decorationsValues.put("DecorationScale", d.getScale());
			decorationsValues.put("Rotation", d.getRotation());
			decorationsValues.put("DecorationHue", d.getHue());
			db.insert(DECORATION_TABLE, null, decorationsValues);
			
		}

	}

	// Add glitter that belongs to nail polish
	private void addGlitter(Nails nails) {
		// Append-only counterpart of updateGlitter: one row per glitter, linked by Name and
		// StorageId.
		SQLiteDatabase db = this.getWritableDatabase();
		for (Glitter d : nails.getGlitters()) {
			ContentValues glitterValues = new ContentValues();
			glitterValues.put("StorageId", nails.getStorageId());
			glitterValues.put("Name", nails.getNailName());
			glitterValues.put("GlitterImageName", d.getImageName());
			glitterValues.put("GlitterCenterX", d.getCenterX());
			glitterValues.put("GlitterCenterY", d.getCenterY());
			glitterValues.put("GlitterTransparency", d.getTransparency());
			glitterValues.put("GlitterRotationAngle", d.getRotationAngle());
			glitterValues.put("GlitterZoomCoeffitient", d.getZoomCoeffitient());
			glitterValues.put("GlitterAnimationDuration", d.getAnimationDuration());
			glitterValues.put("GlitterAnimating", d.isAnimating());
			db.insert(GLITTER_TABLE, null, glitterValues);
			
		}

	}

	// Obtain list of decorations for the particular nail polish
	private List<Decoration> getDecorationsByNails(Nails nails) {
		// Matches on the given model's Name and StorageId, so both must already be set on it; no
		// match yields an empty list, not null.
		List<Decoration> decorations = new ArrayList<Decoration>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(DECORATION_TABLE, null,
				"Name=? AND StorageId=?", 
				new String[] { nails.getNailName(), nails.getStorageId() }, 
				null, null, null);

		// moveToFirst returns false on an empty result, which skips the loop entirely.
		if (cursor.moveToFirst()) {
			do {
				Decoration decoration = new Decoration();
				// Column indexes are looked up by name on every row, so the order of columns in
				// the table does not matter.
				decoration.setCenterX(cursor.getFloat(cursor.getColumnIndex("CenterX")));
				decoration.setCenterY(cursor.getFloat(cursor.getColumnIndex("CenterY")));
				decoration.setImageName(cursor.getString(cursor.getColumnIndex("ImageName")));
				decoration.setId(cursor.getInt(cursor.getColumnIndex("DecorationId")));
				decoration.setDecorationWidth(cursor.getInt(cursor.getColumnIndex("DecorationWidth")));
				decoration.setDecorationHeight(cursor.getInt(cursor.getColumnIndex("DecorationHeight")));
				decoration.setScale(cursor.getFloat(cursor.getColumnIndex("DecorationScale")));
				decoration.setRotation(cursor.getFloat(cursor.getColumnIndex("Rotation")));
				decoration.setHue(cursor.getFloat(cursor.getColumnIndex("DecorationHue")));
				decorations.add(decoration);
			} while (cursor.moveToNext());
			
		}
		cursor.close();
		return decorations;

	}

	/**
	 * Same lookup as getDecorationsByNails, for glitter rows; an empty result gives an empty list.
	 */
	private List<Glitter> getGlitterByNails(Nails nails) {
		List<Glitter> glitters = new ArrayList<Glitter>();

		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(GLITTER_TABLE, null,
				"Name=? AND StorageId=?", 
				new String[] { nails.getNailName(), nails.getStorageId() }, 
				null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
				Glitter glitter = new Glitter();
				glitter.setImageName(cursor.getString(cursor.getColumnIndex("GlitterImageName")));
				glitter.setCenterX(cursor.getFloat(cursor.getColumnIndex("GlitterCenterX")));
				glitter.setCenterY(cursor.getFloat(cursor.getColumnIndex("GlitterCenterY")));
				glitter.setTransparency(cursor.getFloat(cursor.getColumnIndex("GlitterTransparency")));
				glitter.setRotationAngle(cursor.getInt(cursor.getColumnIndex("GlitterRotationAngle")));
				glitter.setZoomCoeffitient(cursor.getFloat(cursor.getColumnIndex("GlitterZoomCoeffitient")));
				glitter.setAnimationDuration(cursor.getInt(cursor.getColumnIndex("GlitterAnimationDuration")));
				glitter.setAnimating(cursor.getInt(cursor.getColumnIndex("GlitterAnimating")) == 1 ? true : false);
				glitters.add(glitter);
			} while (cursor.moveToNext());
			
		}
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return glitters;
	}

	/*
	 * Get nails from storage by id
	 */
	public synchronized Nails getNailsByStorageId(String storageId) {

		// Returns the first row with this StorageId, with its children attached, or null when none
		// matches or any exception is raised. Unlike the local readers, it sets only the image
		// paths and decodes no bitmaps.
		try {

			SQLiteDatabase db = this.getReadableDatabase();

			Cursor cursor = db.query(TABLE_NAILS, null, "StorageId=?",
					new String[] { String.valueOf(storageId) },
					null, null, null, null);

			// The null check guards the cursor, and moveToFirst decides whether any row matched.
			if (cursor != null && cursor.moveToFirst()) {
				Nails nails = new Nails();

				nails.setNailsId(cursor.getInt(cursor.getColumnIndex("id")));
				nails.setDryed(cursor.getInt(cursor.getColumnIndex("Dryed")) == 1 ? true
						: false);
				nails.setNailColorPath(cursor.getString(cursor.getColumnIndex("NailColor")));
				nails.setNailLength(cursor.getInt(cursor.getColumnIndex("NailLength"))); // nail
				// long
				nails.setNailBackground(cursor.getInt(cursor.getColumnIndex("NailBackground"))); // nail
				nails.setNailShine(cursor.getFloat(cursor.getColumnIndex("NailShine"))); // nail
				// shine
				nails.setNailName(cursor.getString(cursor.getColumnIndex("Name")));
				nails.setNailOrder(cursor.getInt(cursor.getColumnIndex("mOrder")));
				nails.setSkinColor(cursor.getInt(cursor.getColumnIndex("SkinColor")));
				nails.setTimeStamp(cursor.getString(cursor.getColumnIndex("TimeStamp")));
				nails.setTitleImagePath(cursor.getString(cursor.getColumnIndex("TitleImage")));

				nails.setPostId(cursor.getString(cursor.getColumnIndex("PostId")));
				nails.setTabletLayout(cursor.getInt(cursor.getColumnIndex("TabletLayout")) == 1 ? true
						: false);
				nails.setBackgroundHue(cursor.getFloat(cursor.getColumnIndex("NailBackgroundHue")));
				
				// StorageId has to be set before the child queries below, because they match on it
				// together with Name.
				nails.setStorageId(cursor.getString(cursor.getColumnIndex("StorageId")));

				List<Decoration> currentNailsDecorations = getDecorationsByNails(nails);
				nails.setDecorations(currentNailsDecorations);
				List<Glitter> currentNailsGlitter = getGlitterByNails(nails);
				nails.setGlitters(currentNailsGlitter);
				
				// Closed before the early return, since the close after the if block is reached
				// only when nothing matched.
				cursor.close();
				return nails;
			}
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception ex) {
			// Any failure is printed and swallowed, so callers see null just as for a missing row.
			ex.printStackTrace();
		}

		return null;
	}

	/**
	 * Get list of all locally saved Nails
	 */
	public List<Nails> getAllLocalNails() {
		// Loads every design stored with an empty StorageId and decodes both of its image files,
		// plus two child queries per design, so the cost grows with the number of saved designs.
		// Returns an empty list when there are none.
		List<Nails> nailsList = new ArrayList<Nails>();

		SQLiteDatabase db = this.getReadableDatabase();

		Cursor cursor = db.query(TABLE_NAILS, null, "StorageId=?", new String[] {""}, null, null, null, null);

		if (cursor.moveToFirst()) {
			do {
				Nails nails = new Nails();

				nails.setNailsId(cursor.getInt(cursor.getColumnIndex("id")));
				nails.setDryed(cursor.getInt(cursor.getColumnIndex("Dryed")) == 1 ? true
						: false);
				nails.setNailColorPath(cursor
						.getString(cursor.getColumnIndex("NailColor")));
				// BitmapFactory.decodeFile returns null when the file is missing or cannot be
				// decoded, so the model's bitmap may be null.
				nails.setNailColor(loadBitmapFromFile(nails.getNailColorPath()));
				nails.setNailLength(cursor.getInt(cursor.getColumnIndex("NailLength"))); // nail
																			// long
				nails.setNailBackground(cursor.getInt(cursor.getColumnIndex("NailBackground"))); // nail
																					// type
				nails.setNailShine(cursor.getFloat(cursor.getColumnIndex("NailShine"))); // nail
																		// shine
				nails.setNailName(cursor.getString(cursor.getColumnIndex("Name")));
				nails.setNailOrder(cursor.getInt(cursor.getColumnIndex("mOrder")));
				nails.setSkinColor(cursor.getInt(cursor.getColumnIndex("SkinColor")));
				nails.setTimeStamp(cursor.getString(cursor.getColumnIndex("TimeStamp")));
				nails.setTitleImagePath(cursor.getString(cursor.getColumnIndex("TitleImage")));
				nails.setTitleImage(loadBitmapFromFile(nails.getTitleImagePath()));

				nails.setPostId(cursor.getString(cursor.getColumnIndex("PostId")));
				nails.setTabletLayout(cursor.getInt(cursor.getColumnIndex("TabletLayout")) == 1 ? true
						: false);
				nails.setBackgroundHue(cursor.getFloat(cursor.getColumnIndex("NailBackgroundHue")));
				// Set before the child lookups below, which match on it.
				nails.setStorageId(cursor.getString(cursor.getColumnIndex("StorageId")));

				List<Decoration> currentNailsDecorations = getDecorationsByNails(nails);
				nails.setDecorations(currentNailsDecorations);
				List<Glitter> currentNailsGlitter = getGlitterByNails(nails);
				nails.setGlitters(currentNailsGlitter);

				nailsList.add(nails);
			} while (cursor.moveToNext());
		}
		cursor.close();

		return nailsList;
	}
	
	/**
	 * Shared by addFeed, updateFeed and updateAllFeed so all three write the same columns in the
	 * same form.
	 */
	private ContentValues putFeedIntoContentValues(FeedItem feedItem) {
		ContentValues values = new ContentValues();
		values.put("StorageId", feedItem.getStorageId());
		values.put("FeedName", feedItem.getName());
		values.put("URL", feedItem.getUrl());
		values.put("LikeCount", feedItem.getLikeCount());
		values.put("IsFeatured", feedItem.isFeatured());
		// The upload date is stored as a number, so ordering by UploadedOn in getFeedOrderByDate
		// compares numbers rather than text.
		values.put("UploadedOn", DateUtils.convertStringDateToLong(feedItem.getUploadedOn()));
		// ExtraData is stored as its toString text, or as SQL NULL when absent.
		values.put("ExtraData", (feedItem.getExtraData() == null) ? null : feedItem.getExtraData().toString());
		values.put("Score", feedItem.getScore());
		values.put("Liked", feedItem.isLiked());
		values.put("UploadedBy", feedItem.getUploadedBy());
		values.put("AvatarId", feedItem.getAvatarId());
		
		return values;
	}
	
	/**
	 * The image files are deleted first, because their paths can only be read from the Nails row
	 * that is deleted below. Then rows with this StorageId are removed from all five tables.
	 */
	public synchronized void deleteFeed(String storageId) {
		
		Nails nails = getNailsByStorageId(storageId);
		if (nails != null) {
			deleteFile(nails.getTitleImagePath());
			deleteFile(nails.getNailColorPath());
		}
		
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(FEED_TABLE, "StorageId=?", new String[]{storageId});
		db.delete(CATEGORY_TABLE, "StorageId=?", new String[]{storageId});
		db.delete(TABLE_NAILS, "StorageId=?", new String[]{storageId});
		db.delete(DECORATION_TABLE, "StorageId=?", new String[]{storageId});
		db.delete(GLITTER_TABLE, "StorageId=?", new String[]{storageId});
	}
	
	/**
	 * Deletes the file at this path if it exists and logs only success; a failed delete passes
	 * silently. new File(null) throws NullPointerException, so a null path from the row would
	 * propagate out of deleteFeed.
	 */
	private void deleteFile(String name) {
		File file = new File(name);
		if (file.exists()) {
			if (file.delete()) {
				Log.i(getClass().toString(), "Deleted file " + name);
			}
		}
	}
	
	/**
	 * Replaces the whole cached feed within one transaction: the Feed and Category tables are
	 * emptied, then each item and its categories are inserted, so the deletes and inserts commit
	 * together. An empty array leaves both tables empty, and Nails rows are not touched.
	 */
	public void updateAllFeed(FeedItem[] feedItems) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		
		// Both tables are cleared before any insert, so items missing from the new array do not
		// linger.
		db.execSQL("delete from " + FEED_TABLE);
		db.execSQL("delete from " + CATEGORY_TABLE);

		for (int i = 0; i < feedItems.length; i++) {

			ContentValues values = putFeedIntoContentValues(feedItems[i]);

			db.insert(FEED_TABLE, null, values);
			
			addCategories(db, feedItems[i].getCategories(), feedItems[i].getStorageId());
		}
		
		// Marking success before endTransaction is what commits; ending without it rolls back the
		// deletes and inserts.
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Inserts the item and its categories in one transaction; nothing checks for an existing row
	 * with this StorageId, so adding the same item twice stores it twice.
	 */
	public synchronized void addFeed(FeedItem feedItem) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();
		
		ContentValues values = putFeedIntoContentValues(feedItem);
		
		db.insert(FEED_TABLE, null, values);
		addCategories(db, feedItem.getCategories(), feedItem.getStorageId());
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	/**
	 * Overwrites the Feed row matched by StorageId and replaces its categories by deleting then
	 * inserting them; if no Feed row exists, the update changes nothing, yet the categories are
	 * still inserted.
	 */
	public synchronized void updateFeed(FeedItem feedItem) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		ContentValues values = putFeedIntoContentValues(feedItem);
		db.update(FEED_TABLE, values, "StorageId=?", new String[] {feedItem.getStorageId()});
		
		db.delete(CATEGORY_TABLE, "StorageId=?", new String[] {feedItem.getStorageId()});
		addCategories(db, feedItem.getCategories(), feedItem.getStorageId());
		
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Takes the caller's database so its inserts join the caller's transaction. A null list
	 * returns at once, and an empty list inserts nothing.
	 */
	private void addCategories(SQLiteDatabase db, List<Category> categories, String storageId) {
		if (categories == null) {
			return;
		}
		for (Category category : categories) {
			ContentValues categoryValues = new ContentValues();
			categoryValues.put("StorageId", storageId);
			categoryValues.put("CategoryLogicalName", category.getLogicalName());
			categoryValues.put("CategoryName", category.getName());
			db.insert(CATEGORY_TABLE, null, categoryValues);
		}
	}

	/**
	 * Builds a FeedItem from the cursor's current row without moving the cursor, then runs one
	 * more query for its categories, so each item read costs an extra query.
	 */
	private FeedItem getFeedFromCursor(Cursor cursor) {
		FeedItem newFeedItem = new FeedItem();
		newFeedItem.setStorageId(cursor.getString(cursor.getColumnIndex("StorageId")));
		newFeedItem.setName(cursor.getString(cursor.getColumnIndex("FeedName")));
		newFeedItem.setUrl(cursor.getString(cursor.getColumnIndex("URL")));
		newFeedItem.setLikeCount(cursor.getInt(cursor.getColumnIndex("LikeCount")));
		newFeedItem.setFeatured(cursor.getInt(cursor.getColumnIndex("IsFeatured")) == 1 ? true : false);
		// The stored number is turned back into the string form the item uses, reversing
		// putFeedIntoContentValues.
		newFeedItem.setUploadedOn(DateUtils.convertLongDateToString(cursor.getLong(cursor.getColumnIndex("UploadedOn"))));
		newFeedItem.setExtraData(cursor.getString(cursor.getColumnIndex("ExtraData")));
		newFeedItem.setScore(cursor.getInt(cursor.getColumnIndex("Score")));
		newFeedItem.setLiked(cursor.getInt(cursor.getColumnIndex("Liked")) == 1 ? true : false);
		newFeedItem.setUploadedBy(cursor.getString(cursor.getColumnIndex("UploadedBy")));
		newFeedItem.setAvatarId(cursor.getString(cursor.getColumnIndex("AvatarId")));
		
		List<Category> categories = getCategoriesByStorageId(cursor.getString(cursor.getColumnIndex("StorageId")));
		newFeedItem.setCategories(categories);

		return newFeedItem;
	}
	
	/**
	 * Returns every cached item in table order, or an empty list when the table is empty.
	 */
	public List<FeedItem> getAllFeed() {
		List<FeedItem> feedList = new ArrayList<FeedItem>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(FEED_TABLE, null, null, null, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
				FeedItem newFeedItem = getFeedFromCursor(cursor);
				feedList.add(newFeedItem);
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		return feedList;
	}
	
	/**
	 * Fetches only the StorageId column, so no FeedItem is built and no category query runs.
	 */
	public List<String> getAllFeedStorageIds() {
		List<String> feedIds = new LinkedList<String>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(FEED_TABLE, new String[] { "StorageId" }, null, null, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
				feedIds.add(cursor.getString(cursor.getColumnIndex("StorageId")));
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		return feedIds;
	}
	
	/**
	 * Joins Feed to Category on StorageId and keeps at most 10 items having a category with this
	 * logical name; with no ORDER BY, which ten is left to SQLite.
	 */
	public synchronized List<FeedItem> getFeedByCategoryLogicalName(String logicalName) {
		List<FeedItem> feedList = new ArrayList<FeedItem>();
		
		SQLiteDatabase db = this.getReadableDatabase();
		String query = "SELECT * FROM " + FEED_TABLE + " f INNER JOIN " + CATEGORY_TABLE + 
				" c ON f.StorageId=c.StorageId" + " WHERE c.CategoryLogicalName=? limit 10";
		Cursor cursor = db.rawQuery(query, new String[] {logicalName});
		
		if (cursor.moveToFirst()) {
			do {				
				FeedItem newFeedItem = getFeedFromCursor(cursor);
				feedList.add(newFeedItem);
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		return feedList;
	}

	/**
	 * The 10 items with the highest LikeCount, highest first.
	 */
	public synchronized List<FeedItem> getFeedOrderByLikes() {
		List<FeedItem> feeds = new ArrayList<FeedItem>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + FEED_TABLE + " order by LikeCount desc limit 10";
		Cursor cursor = db.rawQuery(query, new String[] {});
		
		if (cursor.moveToFirst()) {
			do {
				FeedItem item = getFeedFromCursor(cursor);
				feeds.add(item);
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		return feeds;
	}

	/**
	 * The 10 most recent items, ordered by the numeric UploadedOn value, newest first.
	 */
	public synchronized List<FeedItem> getFeedOrderByDate() {
		List<FeedItem> feeds = new ArrayList<FeedItem>();
		SQLiteDatabase db = getReadableDatabase();
		String query = "SELECT * FROM " + FEED_TABLE + " order by UploadedOn desc limit 10";
		Cursor cursor = db.rawQuery(query, new String[] {});
		
		if (cursor.moveToFirst()) {
			do {
				FeedItem item = getFeedFromCursor(cursor);
				feeds.add(item);
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		return feeds;
	}
	
	/**
	 * Walks every matching row and keeps the last one built, so when the id is stored twice the
	 * last row wins; returns null when nothing matches or an exception is raised.
	 */
	public synchronized FeedItem getFeedByStorageId(String storageId) {
		try {
			SQLiteDatabase db = this.getReadableDatabase();
			Cursor cursor = db.query(FEED_TABLE, null, "StorageId=?", new String[] {storageId}, null, null, null);
			if (cursor.moveToFirst()) {
				FeedItem newFeedItem = null;
				do {
					newFeedItem = getFeedFromCursor(cursor);
				} while (cursor.moveToNext());
				
				cursor.close();
				return newFeedItem;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}
	
	/**
	 * One Category per row, with no de-duplication, so a category shared by three feed items
	 * appears three times.
	 */
	public synchronized List<Category> getAllCategories() {
		List<Category> categories = new ArrayList<Category>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(CATEGORY_TABLE, null, null, null, null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
				Category newCategory = new Category();
				newCategory.setLogicalName(cursor.getString(cursor.getColumnIndex("CategoryLogicalName")));
				newCategory.setName(cursor.getString(cursor.getColumnIndex("CategoryName")));
				categories.add(newCategory);
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		return categories;
	}
	
	/**
	 * Categories stored for one feed item, or an empty list when it has none.
	 */
	private List<Category> getCategoriesByStorageId(String storageId) {
		List<Category> categories = new ArrayList<Category>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.query(CATEGORY_TABLE, null, "StorageId=?", new String[] {storageId}, null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
				Category newCategory = new Category();
				newCategory.setLogicalName(cursor.getString(cursor.getColumnIndex("CategoryLogicalName")));
				newCategory.setName(cursor.getString(cursor.getColumnIndex("CategoryName")));
				categories.add(newCategory);
			} while (cursor.moveToNext());
			cursor.close();
		}
		
		return categories;
	}
	
	/**
	 * Changes only Liked and LikeCount, so a like is recorded without rewriting the rest of the
	 * row or its categories.
	 */
	public void updateFeedLikes(FeedItem item) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("Liked", item.isLiked());
		values.put("LikeCount", item.getLikeCount());
		db.update(FEED_TABLE, values, "StorageId=?", new String[] {item.getStorageId()});
	}

	/**
	 * PNG is lossless, so the quality argument 0 has no effect; a null bitmap gives null.
	 */
	private static byte[] getBitmapAsByteArray(Bitmap bitmap) {
		if (bitmap != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
			return outputStream.toByteArray();
		}

		return null;
	}

	/**
	 * Decodes the blob in the given column of the cursor's current row; BitmapFactory returns null
	 * when the bytes are not a decodable image.
	 */
	public Bitmap getImage(Cursor cursor, int colomnIndex) {
		byte[] decodedByte = cursor.getBlob(colomnIndex);
		return BitmapFactory.decodeStream(new ByteArrayInputStream(decodedByte));
	}

	/**
	 * Writes the bitmap as PNG into the app's private files directory under a name made from the
	 * current time in milliseconds, such as 1700000000000.png, and returns the absolute path, or
	 * null when opening or writing fails. Two calls in the same millisecond get the same name, and
	 * the second overwrites the first.
	 */
	private String saveBitmapToFile(Bitmap bitmap) {
		String fileName = System.currentTimeMillis() + ".png";
		File file = new File(context.getFilesDir(), fileName); // get file name
		
		FileOutputStream stream = null;
		try {
			stream = new FileOutputStream(file.getAbsolutePath());
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
			
			// The finally block still closes the stream before this path is handed back.
			return file.getAbsolutePath();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
		}

		return null;
	}
	
	/**
	 * Static so it can be used without an instance; returns null when the path does not decode.
	 */
	public static Bitmap loadBitmapFromFile(String name) {
		return BitmapFactory.decodeFile(name);
	}

	/**
	 * Get local nails by name; the last matching row wins
	 */
	public Nails getLocalNailsByName(String nailName) {
		SQLiteDatabase db = this.getReadableDatabase();
		
		// Only local rows, those with an empty StorageId, are searched.
		Cursor cursor = db.query(TABLE_NAILS, null, "Name=? AND StorageId=?", new String[] {nailName, ""}, null, null, null);
		
		// Stays null when no row matches; each loop pass otherwise builds a fresh model with its
		// images and children, replacing the one before.
		Nails nails = null;
		if (cursor.moveToFirst()) {
			do {
				nails = new Nails();

				nails.setNailsId(cursor.getInt(cursor.getColumnIndex("id")));
				nails.setDryed(cursor.getInt(cursor.getColumnIndex("Dryed")) == 1 ? true : false);
				nails.setNailColorPath(cursor.getString(cursor.getColumnIndex("NailColor")));
				nails.setNailColor(loadBitmapFromFile(nails.getNailColorPath()));
				nails.setNailLength(cursor.getInt(cursor.getColumnIndex("NailLength")));
				nails.setNailBackground(cursor.getInt(cursor.getColumnIndex("NailBackground")));
				nails.setNailShine(cursor.getFloat(cursor.getColumnIndex("NailShine")));
				nails.setNailName(cursor.getString(cursor.getColumnIndex("Name")));
				nails.setNailOrder(cursor.getInt(cursor.getColumnIndex("mOrder")));
				nails.setSkinColor(cursor.getInt(cursor.getColumnIndex("SkinColor")));
				nails.setTimeStamp(cursor.getString(cursor.getColumnIndex("TimeStamp")));
				nails.setTitleImagePath(cursor.getString(cursor.getColumnIndex("TitleImage")));
				nails.setTitleImage(loadBitmapFromFile(nails.getTitleImagePath()));
				nails.setPostId(cursor.getString(cursor.getColumnIndex("PostId")));
				nails.setTabletLayout(cursor.getInt(cursor.getColumnIndex("TabletLayout")) == 1 ? true : false);
				nails.setBackgroundHue(cursor.getFloat(cursor.getColumnIndex("NailBackgroundHue")));

				List<Decoration> currentNailsDecorations = getDecorationsByNails(nails);
				nails.setDecorations(currentNailsDecorations);
				List<Glitter> currentNailsGlitter = getGlitterByNails(nails);
				nails.setGlitters(currentNailsGlitter);
			} while (cursor.moveToNext());
			
		}
		// The cursor is closed on both the empty and the non-empty path before returning.
		if (!cursor.isClosed()) {
			cursor.close();
		}
		return nails;
	}

} // DatabaseHelper class
