package com.fenneria.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import common.utils.LoggingUtils;

/**
 * Used to create the coupons, qrops and favorites tables within the SQLite database.
 *  
 */
public class DBHelper extends SQLiteOpenHelper {
    private static final String TAG = DBHelper.class.getSimpleName();
	
    
    /**
     * Name and version come from Constants; a higher DB_VERSION triggers onUpgrade on existing
     * installs.
     */
    public DBHelper (Context context) {
        super(context, Constants.DB_NAME, null, Constants.DB_VERSION);
    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three statements share one try. If one fails, the tables after it are not created
		// and the error is only logged.
		try {
			LoggingUtils.debug(TAG, "CREATING TABLES");
			// creating table coupons
	        db.execSQL(Constants.CREATE_COUPONS_TABLE);	
			// creating table qrops
	        db.execSQL(Constants.CREATE_QROPS_TABLE);	
	        //creating table favorites
	        db.execSQL(Constants.CREATE_FAVORITES_TABLE);	
		}
		catch (SQLiteException ex) {
			LoggingUtils.error(TAG, "TABLE CREATION ERROR" + ex.getMessage());
		}
	}
	
	/**
	 * No migration: any version change discards all stored data, whatever oldVersion was.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// drop all tables and create them again
		db.execSQL("DROP TABLE IF EXISTS " + Constants.COUPON_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + Constants.FAVORITES_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + Constants.QROP_TABLE_NAME);
		onCreate(db);		
	}	
}
