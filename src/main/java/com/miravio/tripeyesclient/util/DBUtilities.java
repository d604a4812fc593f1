/*
 * Keeps one SQLite table of named settings. Each row holds a text value, the previous and current
 * timestamps in epoch milliseconds, and a status string. The constructor opens the database
 * through the nested OpenHelper, which creates the table on first use, and compiles the insert,
 * update, status-update and delete statements once; the write methods rebind and reuse them on
 * each call. insertSettingNameValue is the upsert path: it reads the stored new_ts for the name,
 * then either updates the row or inserts a fresh one. The readers return null when no row matches,
 * and close is meant to come last because the compiled statements belong to the open database.
 */
package com.miravio.tripeyesclient.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.Date;

import org.json.JSONObject;

public class DBUtilities {
		    
	    /**
	     * Renaming the file opens a new, empty database, and the settings in the old file are no
	     * longer read.
	     */
	    private static final String DATABASE_NAME = "CloZIClientDBTE.db";
	    private static final String TABLE_SETTING = "tblSetting";
	    /**
	     * Raising this number runs OpenHelper.onUpgrade on the next open, which drops the settings
	     * table and every stored value.
	     */
	    private static final int DATABASE_VERSION = 1;
	    
	    
	    
	    
	    /**
	     * These statements stay null when the constructor got a null context or opening failed, so
	     * the methods that use them need a successfully constructed instance.
	     */
	    private SQLiteStatement insertStmtSETTING;
	    private SQLiteStatement updateStmtSettings;
	    private SQLiteStatement updateStmtSettingsStatus;
	    private static final String INSERT_SETTING = "insert into " + TABLE_SETTING + "(setting_name, setting_value, old_ts,new_ts,status) values (?,?,?,?,?)";
	    /**
	     * Parameters bind in the order value, old_ts, new_ts, name. setting_name has no unique
	     * constraint, so every row carrying the name is changed.
	     */
	    private static final String UPDATE_SETTING = "UPDATE " + TABLE_SETTING + " SET setting_value = ? , old_ts = ? , new_ts = ?  WHERE  setting_name = ? ";
	    /**
	     * Only status and new_ts change here; old_ts keeps whatever the last value update stored.
	     */
	    private static final String UPDATE_SETTING_STATUS = "UPDATE " + TABLE_SETTING + " SET status = ? ,new_ts = ?   WHERE  setting_name = ? ";
	    private static final String DELETE_TABLE_SETTING_KEY = "DELETE FROM " + TABLE_SETTING + " WHERE setting_name = ?";
	    private SQLiteStatement deleteStmtSettingsKey;
	    private SQLiteDatabase db;
	    private Context context;
	    
	    
	    
	    /**
	     * A null context skips opening entirely and leaves db null. An exception thrown while
	     * opening or compiling is printed, and any field not yet assigned stays null.
	     */
	    public DBUtilities(Context context) 
	    {
	        this.context = context;
	        if(context!=null)
	        {
	        OpenHelper openHelper = new OpenHelper(this.context);
	       if(openHelper!=null)
	       {
	      try{
	        this.db = openHelper.getWritableDatabase();
	        this.insertStmtSETTING = this.db.compileStatement(INSERT_SETTING);
	        this.updateStmtSettings = this.db.compileStatement(UPDATE_SETTING);
	        this.updateStmtSettingsStatus = this.db.compileStatement(UPDATE_SETTING_STATUS);
	        this.deleteStmtSettingsKey = this.db.compileStatement(DELETE_TABLE_SETTING_KEY);
	      }catch(Exception e){e.printStackTrace();}
	       }
	        }
	       
	    }
	    
	    /**
	     * db must be non-null, which means the constructor needs a non-null context and a
	     * successful open.
	     */
	    public void close(){
	    	if(db.isOpen()){
	    		db.close();
	    	}
	    }
	    /**
	     * Each index is rebound before execute because the statement object is shared across
	     * calls. If no row has the name, nothing is changed and no row is added.
	     */
	    public void updateSETTING(String setting_name,String setting_value, long old_ts, long new_ts){
	    	updateStmtSettings.bindString(1, setting_value);
	    	updateStmtSettings.bindLong(2, old_ts);
	    	updateStmtSettings.bindLong(3, new_ts);
	    	updateStmtSettings.bindString(4, setting_name);
	    	updateStmtSettings.execute();
	    }
	    
	       
	    /**
	     * Passing a null where-clause removes every row, but the table and compiled statements
	     * stay usable.
	     */
	    public void deleteAll()
	    {
	    	db.delete(TABLE_SETTING, null, null);
	    }
	    
	    /**
	     * For example, if the stored row has new_ts 1000 and this runs at time 5000, the row gets
	     * the new value with old_ts 1000 and new_ts 5000. An unknown name instead inserts a row
	     * with old_ts -1, new_ts 5000 and status NEW. An existing row keeps its status, and errors
	     * are printed rather than thrown.
	     */
	    public void insertSettingNameValue(String name, String value)
	    {
	    	Cursor cursor =null;
	    	try{
	    	  String strQry = "SELECT new_ts FROM "+ TABLE_SETTING + " WHERE setting_name = ?";
	    	  cursor = db.rawQuery(strQry, new String[]{name} );
	    	      // If moveToFirst finds no row, the name has never been stored, and that selects
	    	      // the insert branch.
	    	      if (cursor.moveToFirst())
	    	      {
	    	    	   long old_ts = cursor.getLong(0);
	    	    	   updateSETTING(name,value,old_ts,new Date().getTime());	    	    	   
	    	      }else{
	    	    	  insertSETTING(name,value,-1,(new Date()).getTime(),"NEW");
	    	      }
	    	      
	    	}catch(Exception e){e.printStackTrace();
	    	}finally{ if ( ((cursor != null) && (!cursor.isClosed ()))) cursor.close (); }
	    }
	    
	    /**
	     * Returns the first matching row's value. It returns null when no row matches, when the
	     * stored value is SQL NULL, or when the query throws.
	     */
	    public String getValue4Key(String setting_name)
	    {   String val = null;
	    	Cursor cursor =null;
	    	try{
	    	  String strQry = "SELECT setting_value FROM  " + TABLE_SETTING + " where setting_name=?";
	    	  cursor = db.rawQuery(strQry, new String[]{setting_name} );
	    	      if (cursor.moveToFirst())
	    	      {
	    	    	   val = cursor.getString(0);
	    	     }
	    	}catch(Exception e){e.printStackTrace();
	    	}finally{ if ( ((cursor != null) && (!cursor.isClosed ()))) cursor.close (); }
	       return val;
	    }
	    
	    /**
	     * bindString rejects null, so name, value and status must all be non-null. No check for an
	     * existing name is made, so calling this directly can add a duplicate row. executeInsert
	     * returns the new row id, or -1 when the insert fails.
	     */
	    public long insertSETTING(String setting_name,String setting_value, long old_ts, long new_ts, String status) {
	    	insertStmtSETTING.bindString(1, setting_name);
	    	insertStmtSETTING.bindString(2, setting_value);
	    	insertStmtSETTING.bindLong(3, old_ts);
	    	insertStmtSETTING.bindLong(4, new_ts);
	    	insertStmtSETTING.bindString(5, status);
	        return insertStmtSETTING.executeInsert();
	    }
	    
	    public void updateSETTINGStatus(String setting_name, String status){
	    	updateStmtSettingsStatus.bindString(1, status);
	    	// The status change is stamped with the current time, so new_ts records the last
	    	// change of either kind.
	    	updateStmtSettingsStatus.bindLong(2, (new Date()).getTime());
	    	updateStmtSettingsStatus.bindString(3, setting_name);
	    	updateStmtSettingsStatus.execute();
	    }
	    
	    /**
	     * Null is returned both when the name is absent and when it exists with a different
	     * status, so the result alone cannot tell these cases apart.
	     */
	    public String getValue4KeyWithStatus(String setting_name,String status)
	    {   String val = null;
	    	Cursor cursor =null;
	    	try{
	    	  String strQry = "SELECT setting_value FROM  " + TABLE_SETTING + " where setting_name=?"+" "+" AND status=?";
	    	  cursor = db.rawQuery(strQry, new String[]{setting_name, status} );
	    	      if (cursor.moveToFirst())
	    	      {
	    	    	   val = cursor.getString(0);
	    	     }
	    	}catch(Exception e){e.printStackTrace();
	    	}finally{ if ( ((cursor != null) && (!cursor.isClosed ()))) cursor.close (); }
	       return val;
	    }
	    
	    /**
	     * Failures here are printed rather than thrown, including the exception bindString raises
	     * for a null name.
	     */
	    public void deleteSettingsKey(String setting_name){
	    	try{
	    		deleteStmtSettingsKey.bindString(1, setting_name);
	    		deleteStmtSettingsKey.execute();
	    	}catch(Exception e){e.printStackTrace(); }
	    }
	    
	    /**
	     * Builds a JSONObject with keys "value" and "new_ts" (epoch milliseconds) from the first
	     * matching row. It returns null when no row exists or reading fails.
	     */
	    public JSONObject getValueTS4Key(String setting_name)
	    {   JSONObject jObj = null;
	    	Cursor cursor =null;
	    	try{
	    	  String strQry = "SELECT setting_value,new_ts FROM  " + TABLE_SETTING + " where setting_name=?";
	    	  cursor = db.rawQuery(strQry, new String[]{setting_name} );
	    	       if (cursor.moveToFirst()){
	    	    	   jObj = new JSONObject();
	    	    	   jObj.put("value", cursor.getString(0));
	    	    	   jObj.put("new_ts", cursor.getLong(1));	    	    	   	    	    	   
	    	       }
	    	}catch(Exception e){e.printStackTrace(); 
	    	}finally{ if ( ((cursor != null) && (!cursor.isClosed ()))) cursor.close (); }
	       return jObj;
	    }
	    	
	    
	    private static class OpenHelper extends SQLiteOpenHelper {
	        OpenHelper(Context context) {
	            super(context, DATABASE_NAME, null, DATABASE_VERSION);
	        }
	        @Override
	        public void onCreate(SQLiteDatabase db) 
	        {
	            // IF NOT EXISTS lets onUpgrade call this after its drop without failing.
	            // setting_id is the row id that insertSETTING returns.
	            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_SETTING + " ( setting_id INTEGER primary key autoincrement,setting_name TEXT, setting_value TEXT,old_ts INTEGER,new_ts INTEGER ,status TEXT);");
	            
	        }
	        
	        @Override
	        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	            Log.w("CloZI_Client", "Upgrading database, this will drop tables and recreate.");
	            // Dropping the table discards all stored settings before onCreate rebuilds it
	            // empty.
	            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SETTING);
	            onCreate(db);
	        }
	    }  
	    
}
