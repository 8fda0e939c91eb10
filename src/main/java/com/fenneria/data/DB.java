/*
 * Wraps one SQLiteDatabase opened through DBHelper and offers insert, query and delete calls for
 * the qrops (history), favorites and coupons tables. open() must be called first and close() at
 * the end, since every operation uses the db field that open() sets. Rows become Qrop or Coupon
 * objects by reading cursor columns by index, in the order of the Constants column arrays. Insert
 * methods return the new row id, or -1 when the insert fails.
 */
package com.fenneria.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import common.utils.LoggingUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * All DB operations has to go through this class.
 *  
 * @see com.fenneria.data.DBHelper
 * @see com.fenneria.data.Qrop
 */
public class DB {
	private static final String TAG = DB.class.getSimpleName();
	
	/**
	 * Columns for table coupons
	 */
	public static final String COUPON_TABLE_NAME    = "coupons";
	public static final String COUPON_COL_ID   = "_id";
	public static final String COUPON_COL_TITLE = "title";
	public static final String COUPON_COL_DESCRIPTION = "description";
	public static final String COUPON_COL_THUMBNAIL = "thumbnail";
	public static final String COUPON_COL_FRONT_IMAGE = "front_image";
	public static final String COUPON_COL_TERMS = "terms";
	public static final String COUPON_COL_EXPIRY_DATE = "expiry_date";
	public static final String COUPON_COL_WEBSITE = "website";
	public static final String COUPON_COL_LOCATION= "location";
	
	/**
	 * Null until open() succeeds.
	 */
	private SQLiteDatabase db;
	private DBHelper dbHelper;

	public DB(Context c) {
		dbHelper = new DBHelper(c);
	}


	public void open() {
		try {
			// On first use this makes DBHelper.onCreate build the tables; on SQLiteException the
			// error is only logged and db keeps its old value.
			db = dbHelper.getWritableDatabase();
			LoggingUtils.debug(TAG, "OPENING database");
		}
		catch (SQLiteException ex) {
			LoggingUtils.error(TAG, "OPEN DATABASE EXCEPTION CAUGHT " + ex.getMessage());
		}
	}
	
	public void close() {
		db.close();
	}
	
	/**
	 * qropID goes into the favorites fenneriaID column; the result is the new _id, or -1 on
	 * failure.
	 */
	public long addFav(long qropID, String type, String title,  String subtitle, String content ) {
		long insert = -1;
		try {
			ContentValues newContent = new ContentValues();
			newContent.put(Constants.FAVORITES_COL_FENNERIA_ID, qropID);
			newContent.put(Constants.FAVORITES_COL_TYPE, type);
			newContent.put(Constants.FAVORITES_COL_TITLE, title);
			newContent.put(Constants.FAVORITES_COL_SUBTITLE, subtitle);
			newContent.put(Constants.FAVORITES_COL_CONTENT, content);
			insert = db.insert(Constants.FAVORITES_TABLE_NAME, null, newContent);
		}
		catch (SQLiteException ex) {
			LoggingUtils.error(TAG, ex.getMessage()); 
		}
		
	    return insert;
	}
	
	
	
	public long addQrop(String id, String type, String title,  String subtitle, String content ) {
		long insert = -1;
		try {
			ContentValues newQrop = new ContentValues();
			newQrop.put(Constants.QROP_COL_FENNERIA_ID, id);
			newQrop.put(Constants.QROP_COL_TYPE, type);
			newQrop.put(Constants.QROP_COL_TITLE, title);
			// An empty subtitle is replaced by "Untitled, " plus the current time in yyyy-MM-dd
			// HH:mm:ss form, which keeps the NOT NULL column filled with readable text.
			newQrop.put(Constants.QROP_COL_SUBTITLE, (subtitle.length() == 0? getDefaultSubTitle():subtitle));
			newQrop.put(Constants.QROP_COL_CONTENT, content);
			insert = db.insert(Constants.QROP_TABLE_NAME, null, newQrop);
		}
		catch (SQLiteException ex) {
			LoggingUtils.error(TAG, ex.getMessage()); 
		}
	    return insert;
	}

	/**
	 * coupId is written into _id, so the caller's id becomes the row key; inserting an id that
	 * already exists fails and returns -1.
	 */
	public long addCoupon(long coupId, String title, String description, String thumbnail, String frontImg, 
			       String terms, String exp, String website, String location) {
		long insert = -1;
		try {
			ContentValues newCoupon = new ContentValues();
			//coupon ID
			newCoupon.put(COUPON_COL_ID, coupId);
			newCoupon.put(COUPON_COL_TITLE, title);
			newCoupon.put(COUPON_COL_DESCRIPTION, description);
			newCoupon.put(COUPON_COL_THUMBNAIL, thumbnail);
			newCoupon.put(COUPON_COL_FRONT_IMAGE, frontImg);
			newCoupon.put(COUPON_COL_TERMS, terms);
			newCoupon.put(COUPON_COL_EXPIRY_DATE, exp);
			newCoupon.put(COUPON_COL_WEBSITE, website);
			newCoupon.put(COUPON_COL_LOCATION, location);
			insert = db.insert(COUPON_TABLE_NAME, null, newCoupon);
		}	
		catch (SQLiteException ex) {
			LoggingUtils.error(TAG, "Couldnot add coupon for following reasons:" + ex.getMessage());
		
		}
	    return insert;
	}



	public boolean deleteQrop(long id) {
		// Deletes by local _id, not fenneriaID; returns true only if a row was removed.
		return db.delete(Constants.QROP_TABLE_NAME, Constants.QROP_COL_ID + "=" + id, null) > 0;
	}
	
	public List<Qrop> getAllFavorites() {
		List<Qrop> qrops = new ArrayList<Qrop>();
		// No ORDER BY, so rows come back in whatever order SQLite returns them.
		Cursor cursor = db.query(Constants.FAVORITES_TABLE_NAME, Constants.FAVORITES_ALL_COLUMNS, null, null, null, null, null);
	    // On an empty table moveToFirst fails and isAfterLast is true, so the loop is skipped and
	    // an empty list is returned.
	    cursor.moveToFirst();
	    LoggingUtils.debug(TAG, "Number of fav items: " + cursor.getCount());
	    while (!cursor.isAfterLast()) {
	      // Favorites rows reuse the qrop mapping; the INTEGER fenneriaID is read with getString
	      // and comes back as its text form.
	      Qrop qrop = cursorToQrop(cursor);
	      qrops.add(qrop);
	      LoggingUtils.debug(TAG, "value of column " + Constants.FAVORITES_COL_ID+ " :" + cursor.getLong(0));
	      cursor.moveToNext();
	    }
	    // Make sure to close the cursor
	    cursor.close();
		return qrops;
	}

	
	public List<Coupon> getAllCoupons() {
		List<Coupon> coupons = new ArrayList<Coupon>();
		Cursor cursor = db.query(COUPON_TABLE_NAME, Constants.COUPONS_ALL_COLUMNS, null, null, null, null, null);
	    cursor.moveToFirst();
	    LoggingUtils.debug(TAG, "Number of fav items: " + cursor.getCount());
	    while (!cursor.isAfterLast()) {
	      Coupon coupon = cursorToCoupon(cursor);
	      coupons.add(coupon);
	      cursor.moveToNext();
	    }
	    // Make sure to close the cursor
	    cursor.close();
		return coupons;
	}
	
	public Coupon getCoupon(String fenneriaId) {
		LoggingUtils.debug(TAG, "Fenneria id inside getcoupon :" + fenneriaId);
		// Matches _id, which holds the coupId given to addCoupon.
		Cursor cursor = db.query(COUPON_TABLE_NAME, Constants.COUPONS_ALL_COLUMNS, COUPON_COL_ID + "=?", 
                new String[] { fenneriaId }, null, null, null);
	    cursor.moveToFirst();
	    // cursorToCoupon reads the first row, so a matching coupon must exist; isCouponAdded
	    // checks this.
	    Coupon coupon = cursorToCoupon(cursor);
	    cursor.close();
		return coupon;
	}
	
	public boolean isCouponAdded(String fenneriaId) {
		LoggingUtils.debug(TAG, "Fenneria id inside getcoupon :" + fenneriaId);
		Cursor cursor = db.query(COUPON_TABLE_NAME, Constants.COUPONS_ALL_COLUMNS, COUPON_COL_ID + "=?", 
                new String[] { fenneriaId }, null, null, null);
		// Existence is decided by the row count alone.
		boolean result = cursor.getCount() > 0;
        cursor.close();
		return result;
	}
	
	public void deleteCoupon(String fenneriaId) {
		LoggingUtils.debug(TAG, "Fenneria id inside getcoupon :" + fenneriaId);
		// The number of deleted rows is ignored.
		db.delete(COUPON_TABLE_NAME, COUPON_COL_ID + "=?", 
                new String[] { fenneriaId });
	}
	
	public List<Qrop> getAllHistories() {
		List<Qrop> qrops = new ArrayList<Qrop>();
		// _id DESC puts the newest inserts first, since SQLite gives new rows a larger _id.
		Cursor cursor = db.query(Constants.QROP_TABLE_NAME, Constants.QROPS_ALL_COLUMNS, null, null, null, null, Constants.QROP_COL_ID +" DESC");
	    cursor.moveToFirst();
	    LoggingUtils.debug(TAG, "Number of fav items: " + cursor.getCount());
	    while (!cursor.isAfterLast()) {
	      Qrop qrop = cursorToQrop(cursor);
	      qrops.add(qrop);
	      cursor.moveToNext();
	    }
	    // Make sure to close the cursor
	    cursor.close();
		return qrops;
	}		
	
	public boolean deleteHistory(long id) {
		// Deletes by local _id in the same way as deleteQrop.
		return db.delete(Constants.QROP_TABLE_NAME, Constants.QROP_COL_ID + "=" + id, null) > 0;
	}
	
	/**
	 * Removes every favorite with this fenneriaID; deleteFavoriteWithId removes a single row by _id.
	 */
	public boolean deleteFavorite(long fenneriaID) {
		LoggingUtils.debug(TAG, "deleting favorites with id :" + fenneriaID);
		// Can remove several rows, since fenneriaID is not unique in favorites.
		return db.delete(Constants.FAVORITES_TABLE_NAME, Constants.FAVORITES_COL_FENNERIA_ID + "=" + fenneriaID, null) > 0;
	}
	
	public boolean deleteFavoriteWithId(long id) {
		return db.delete(Constants.FAVORITES_TABLE_NAME, Constants.FAVORITES_COL_ID + "=" + id, null) > 0;
	}
	
	/**
	 * Indexes follow QROPS_ALL_COLUMNS and FAVORITES_ALL_COLUMNS, whose first six positions match.
	 */
	private Qrop cursorToQrop(Cursor cursor) {
		Qrop qrop = new Qrop();
		qrop.setId (cursor.getLong(0));
		qrop.setFenneriaID(cursor.getString(1));
		qrop.setType(cursor.getString(2));
		qrop.setTitle(cursor.getString(3));
		qrop.setSubtitle(cursor.getString(4));
		qrop.setContent(cursor.getString(5));
		return qrop;
	}
	
	/**
	 * Indexes 0 to 8 follow the order of COUPONS_ALL_COLUMNS.
	 */
	private Coupon cursorToCoupon(Cursor cursor) {
		Coupon coupon = new Coupon();
		coupon.setId (cursor.getLong(0));
		coupon.setTitle(cursor.getString(1));
		coupon.setDescription(cursor.getString(2));
		coupon.setThumbnail(cursor.getString(3));
		coupon.setFrontImage(cursor.getString(4));
		coupon.setTerms(cursor.getString(5));
		coupon.setExpiryDate(cursor.getString(6));
		coupon.setWebsite(cursor.getString(7));
		coupon.setLocation(cursor.getString(8));
		return coupon;
	}
	
	
	
	/**
	 * True if any favorite row has this fenneriaID.
	 */
	public boolean isFavorite(long fenneriaID){
		// The long id is passed as a String argument and compared with the INTEGER fenneriaID
		// column.
		Cursor cursor = db.query(Constants.FAVORITES_TABLE_NAME, Constants.FAVORITES_ALL_COLUMNS, 
				   Constants.FAVORITES_COL_FENNERIA_ID + "=?", 
                new String[] { String.valueOf(fenneriaID) }, null, null, null);
        int len = cursor.getCount();
        cursor.close();
        return len > 0;
	}
	
	private  String getDefaultSubTitle() {
		 // Formats with the device's default locale and time zone.
		 SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		 String cc = dateFormat.format(new Date());
		 return "Untitled, "+cc;
	}

}
