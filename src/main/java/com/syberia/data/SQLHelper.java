/*
 * Defines and creates the SQLite schema of the local database, by default the file location.db at
 * schema version 2. SQLiteOpenHelper calls onCreate once, when the file has no schema yet, and it
 * runs each CREATE statement held in the string fields below. SQLiteOpenHelper calls onUpgrade
 * when an existing file's stored version is below the version passed to the constructor. Every
 * column in every table is declared TEXT, so numbers, flags and coordinates are stored as strings
 * and must be converted by whoever reads them.
 */
package com.syberia.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLHelper extends SQLiteOpenHelper{
	/**
	 * Used by the two-argument and one-argument constructors; passing a higher number to the other
	 * constructors on an existing file makes SQLiteOpenHelper call onUpgrade.
	 */
	private static final int VERSION = 2;
	private String create_system_table  = 
		"create table table_common_system("+
		"interval TEXT,"+
		"maxview TEXT,"+
		"starttime TEXT,"+
		"status TEXT,"+
		"endtime TEXT,"+
		"networkOperatorName TEXT,"+
		"model TEXT,"+
		"locationSoftwareVersion TEXT,"+
		"deviceSoftwareVersion TEXT)";
	
	private String create_user_table = 
		"create table table_common_user("+
		"uid TEXT,"+
		"ukey TEXT,"+
		"name TEXT,"+
		"phone TEXT,"+
		"portrait TEXT,"+
		"comid TEXT,"+
		"comname TEXT,"+
		"sendnum TEXT,"+
		"totalnum TEXT,"+
		"content TEXT,"+
		"latitude TEXT,"+
		"longitude TEXT,"+
		"maplat TEXT,"+
		"maplng TEXT,"+
		"direction TEXT,"+
		"speed TEXT,"+
		"baiduadd TEXT,"+
		"accuracy TEXT)" ;
	
	private String create_report_table = 
		"create table table_common_report("+
		"id TEXT,"+
		"key TEXT,"+
		"time TEXT,"+
		"btn TEXT,"+
		"consvalue TEXT,"+
		"picnum TEXT,"+
		"content TEXT,"+
		"gpsinfo TEXT,"+
		"pic1 TEXT,"+
		"pic2 TEXT,"+
		"pic3 TEXT,"+
		"ruid TEXT,"+
		"date TEXT,"+
		"address TEXT,"+
		"state TEXT)";
	
	private String create_template_table = 
		"create table table_common_template("+
		"tid TEXT,"+
		"text TEXT,"+
		"changeable TEXT)";	

    /**
     * Unlike the other tables, this one is created with IF NOT EXISTS, so running the statement on
     * a file that already has the table is not an error. Its column names match the PROP_
     * constants in Landmark and the order that Landmark.getAllColumns returns.
     */
    private String create_landmark_table = 
		"CREATE TABLE IF NOT EXISTS table_landmark_info("+
		"id TEXT,"+
		"name TEXT,"+
		"gpsinfo TEXT,"+
		"ukey TEXT,"+
		"timestamp TEXT,"+
		"inoutflag TEXT,"+
		"inouttime TEXT,"+
		"address TEXT,"+
		"memo TEXT,"+
		"telno TEXT,"+
		"noticeforwardkind TEXT)";
    
    /**
     * Applied only from onUpgrade, to a file created under an earlier schema; the create statement
     * used by onCreate already includes these columns.
     */
    private String update_system_table1 = 
    						"ALTER TABLE table_common_system ADD COLUMN starttime TEXT ";

    private String update_system_table2 = 
    						"ALTER TABLE table_common_system ADD COLUMN endtime TEXT";

    private String create_nosend_table = 
   		"create table table_common_nosend("+
   		"id TEXT,"+
   		"key TEXT,"+
   		"time TEXT,"+
   		"msg TEXT,"+
   		"latitude TEXT,"+
   		"longitude TEXT,"+
   		"maplat TEXT,"+
   		"maplng TEXT,"+
   		"direction TEXT,"+
   		"speed TEXT,"+
   		"accuracy TEXT)" ;
    
    private String create_locus_table = 
    		"create table table_locus("+
    		"id TEXT,"+
    		"key TEXT,"+
    		"time TEXT,"+
    		"msg TEXT,"+
    		"latitude TEXT,"+
    		"longitude TEXT,"+
    		"journeyid TEXT,"+
    		"maplat TEXT,"+
    		"maplng TEXT,"+
    		"direction TEXT,"+
    		"speed TEXT,"+
    		"accuracy TEXT)" ;

    private String create_state_table = 
   		"create table table_common_state("+
   		"sendstate TEXT)" ;
    
    private String create_broadcast = 
   		"create table table_broadcast("+
   		"broadcastcontent TEXT)" ;
    
    /**
     * Seeds table_broadcast with a single row; it has to run after create_broadcast in onCreate.
     */
    private String init_broadcast =
    	"insert into table_broadcast values ('')";
    
    private String create_record =
    		"create table table_record("+
    		"journeyid TEXT,"+
    		"startrecordtime TEXT,"+
    		"endrecordtime TEXT,"+
    		"journeyname TEXT,"+
    		"recordtype TEXT,"+
    		"difficulty TEXT,"+
    		"recordstatus TEXT,"+
    		"createname TEXT,"+
    		"memo TEXT,"+
    		"membermobile TEXT)" ;

	public SQLHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public SQLHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	public SQLHelper(Context context, String name) {
		super(context, name, null, VERSION);
	}

	/**
	 * Uses the default file name and VERSION, so every caller of this constructor opens the same
	 * database file.
	 */
	public SQLHelper(Context context) {
		super(context,"location.db", null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(create_system_table);
		db.execSQL(create_user_table);
		db.execSQL(create_report_table);
		db.execSQL(create_template_table);
		db.execSQL(create_landmark_table);
		db.execSQL(create_nosend_table);
		db.execSQL(create_state_table);
		db.execSQL(create_broadcast);
		db.execSQL(init_broadcast);
		db.execSQL(create_record);
		db.execSQL(create_locus_table);
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if(oldVersion < newVersion){
			db.execSQL(update_system_table1);
			db.execSQL(update_system_table2);
		}
	}
}
