/*
 * Holds the SQLite database name and version plus the table names, column names, CREATE TABLE
 * statements and full column arrays for the qrops, favorites and coupons tables. DBHelper runs the
 * CREATE strings, and DB passes the column arrays to its queries. DB then reads cursor columns by
 * position, so each array's order must match those index reads.
 */
package com.fenneria.data;

/**
 * Contains constants for column names for the database.
 * 
 * @see com.fenneria.data.DBHelper
 * 
 */
public class Constants {
	
	public static final String DB_NAME = "Fenneria.db";
	/**
	 * Raising this makes SQLiteOpenHelper call DBHelper.onUpgrade, which drops all three tables
	 * and recreates them, so stored rows are lost.
	 */
	public static final int    DB_VERSION = 1; 
	/**
	 * Columns for table qrops
	 */
	public static final String QROP_TABLE_NAME  = "qrops";
	/**
	 * An INTEGER PRIMARY KEY named _id gets a value from SQLite when none is supplied, and _id is
	 * the name Android cursor adapters look for.
	 */
	public static final String QROP_COL_ID   = "_id";
	public static final String QROP_COL_FENNERIA_ID   = "fenneriaID";
	public static final String QROP_COL_TYPE = "type";
	public static final String QROP_COL_TITLE = "title";
	public static final String QROP_COL_SUBTITLE  = "subtitle";
	public static final String QROP_COL_CONTENT = "content";
	
	/**
	 * Every column but _id is NOT NULL, so a null value makes the insert fail and DB's add methods
	 * return -1.
	 */
	public static final String CREATE_QROPS_TABLE = "CREATE TABLE " +QROP_TABLE_NAME +" ( "
													+QROP_COL_ID+" INTEGER PRIMARY KEY," + 
													QROP_COL_FENNERIA_ID+" TEXT NOT NULL,"+
													QROP_COL_TYPE+" TEXT NOT NULL,"+
													QROP_COL_TITLE+" TEXT  NOT NULL," +
													QROP_COL_SUBTITLE + "  TEXT NOT NULL," +
													QROP_COL_CONTENT+ " TEXT NOT NULL"+
											");";
	
	
	/**
	 * Order matters: index 0 is _id through index 5 content, as cursorToQrop reads them.
	 */
	public static final String[] QROPS_ALL_COLUMNS = { QROP_COL_ID, QROP_COL_FENNERIA_ID,
		QROP_COL_TYPE, QROP_COL_TITLE,
		QROP_COL_SUBTITLE, QROP_COL_CONTENT };
	
	/**
	 * Columns for table favorites
	 */
	public static final String FAVORITES_TABLE_NAME  = "favorites";
	public static final String FAVORITES_COL_ID   = "_id";
	/**
	 * fenneriaID is INTEGER here but TEXT in qrops; DB.addFav stores a long while addQrop stores a
	 * String.
	 */
	public static final String FAVORITES_COL_FENNERIA_ID   = "fenneriaID";
	public static final String FAVORITES_COL_TYPE = "type";
	public static final String FAVORITES_COL_TITLE = "title";
	public static final String FAVORITES_COL_SUBTITLE  = "subtitle";
	public static final String FAVORITES_COL_CONTENT = "content";
	
	public static final String CREATE_FAVORITES_TABLE = "CREATE TABLE " +FAVORITES_TABLE_NAME +" ( "
														+FAVORITES_COL_ID+" INTEGER  PRIMARY KEY," + 
														FAVORITES_COL_FENNERIA_ID+" INTEGER NOT NULL,"+
														FAVORITES_COL_TYPE+" TEXT NOT NULL,"+
														FAVORITES_COL_TITLE+" TEXT  NOT NULL," +
														FAVORITES_COL_SUBTITLE + "  TEXT NOT NULL," +
														FAVORITES_COL_CONTENT+ " TEXT NOT NULL"+
											");";
	
	
	/**
	 * Same order as the qrops array, because favorites rows are also read with cursorToQrop.
	 */
	public static final String[] FAVORITES_ALL_COLUMNS = { FAVORITES_COL_ID, FAVORITES_COL_FENNERIA_ID,
		FAVORITES_COL_TYPE, FAVORITES_COL_TITLE,
		FAVORITES_COL_SUBTITLE, FAVORITES_COL_CONTENT };	

	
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
	 * website and location may be null, while all other coupon columns are NOT NULL; addCoupon
	 * supplies _id itself instead of leaving it to AUTOINCREMENT.
	 */
	public static final String CREATE_COUPONS_TABLE = "CREATE TABLE " +COUPON_TABLE_NAME +" ( "
														+COUPON_COL_ID+" INTEGER PRIMARY KEY AUTOINCREMENT," + 
														COUPON_COL_TITLE+" TEXT NOT NULL,"+
														COUPON_COL_DESCRIPTION+" TEXT  NOT NULL,"+
														COUPON_COL_THUMBNAIL+" TEXT  NOT NULL," +
														COUPON_COL_FRONT_IMAGE+" TEXT  NOT NULL," +
														COUPON_COL_TERMS+" TEXT  NOT NULL," +
														COUPON_COL_EXPIRY_DATE+" TEXT  NOT NULL," +
														COUPON_COL_WEBSITE+" TEXT ," +
														COUPON_COL_LOCATION+ " TEXT "+
											");";

	/**
	 * Order matches cursorToCoupon, index 0 _id through index 8 location.
	 */
	public static final String[] COUPONS_ALL_COLUMNS = { COUPON_COL_ID, COUPON_COL_TITLE,
		COUPON_COL_DESCRIPTION, COUPON_COL_THUMBNAIL, COUPON_COL_FRONT_IMAGE, 
		COUPON_COL_TERMS, COUPON_COL_EXPIRY_DATE, COUPON_COL_WEBSITE, 
		COUPON_COL_LOCATION};	
	
}
