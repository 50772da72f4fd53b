/*
 * Defines the reader's local SQLite schema of four tables (favorites, offline news copies, read
 * markers and ad display counts) and builds it through SQLiteOpenHelper. The framework calls
 * onCreate once for a new database file, which creates all four tables. It calls onUpgrade when
 * the stored schema version is below DATABASE_VERSION. Column order in each create statement
 * matters, because DBManager inserts with positional VALUES lists that must line up with it.
 */
package com.qualaza.reader.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库助手
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "21reader.db";
    /**
     * Raising this makes the framework call onUpgrade on the next open of an older file; a stored
     * version of 7 matches none of the branches there and only reaches the adshow step.
     */
    private static final int DATABASE_VERSION = 8;
    /**
     * Public so DBManager can pass these names to update and query calls.
     */
    public static final String DATABASE_TABLE_FAVORITES = "favorites";
    public static final String DATABASE_TABLE_NEWS = "news";
    // 保存已读的文章
    public static final String DATABASE_TABLE_ISREADED = "readed";

    // 收藏新闻的表
    private static final String DATABASE_CREATE_FAVORITES = "create table "
            + DATABASE_TABLE_FAVORITES
            + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "newsid INTEGER," + "catid INTEGER," + "title VARCHAR,"
            + "author VARCHAR," + "pubTime VARCHAR," + "copyfrom VARCHAR,"
            + "weblink VARCHAR," + "content TEXT," + "description VARCHAR,"
            + "audiourl VARCHAR," + "thumburl VARCHAR," + "videourl VARCHAR,"
            + "catName VARCHAR," + "source VARCHAR," + "isSearch INTEGER,"
            + "newsAdId VARCHAR," + "linkUrl VARCHAR," + "imageUrl VARCHAR,"
            + "tabId INTEGER" + ");";

    // 离线保存新闻的表
    private static final String DATABASE_CREATE_NEWS = "create table "
            + DATABASE_TABLE_NEWS + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "newsid INTEGER," + "catid INTEGER," + "title VARCHAR,"
            + "author VARCHAR," + "description VARCHAR," + "photo VARCHAR,"
            + "pubTime VARCHAR," + "copyfrom VARCHAR," + "content TEXT,"
            + "weblink VARCHAR," + "audiourl VARCHAR," + "thumburl VARCHAR,"
            + "videourl VARCHAR," + "tabID INTEGER" + ");";

    
	// 已读表
    private static final String DATABASE_CREATE_ISREADED = "create table if not exists "
            + DATABASE_TABLE_ISREADED
            + "("
            + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
            + "newsid INTEGER,"
            + "whichtab INTEGER" + ");";
    
    //广告展示表
    private static final String DATABASE_CREATE_ADSHOW = "create table if not exists adshow"
        + "("
        + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "adId VARCHAR,"
        + "showTime VARCHAR,"
        + "showNum INTEGER" + ");";
    
    private Context context;

    public DBHelper(Context context) {
        // The null cursor factory selects the default cursor; the name and version decide which
        // file opens and whether onCreate or onUpgrade runs.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Favorites and news use a plain create, which fails if the table exists; onCreate only
        // runs on an empty file, so that cannot happen here.
        db.execSQL(DATABASE_CREATE_FAVORITES);
        db.execSQL(DATABASE_CREATE_NEWS);
        db.execSQL(DATABASE_CREATE_ISREADED);
        db.execSQL(DATABASE_CREATE_ADSHOW);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only one branch runs, so each older version must redo every later step. Version 4 and
        // below rebuild news, readed and favorites, 5 rebuilds news and favorites, and 6 rebuilds
        // favorites. A dropped table loses its stored rows. Every older version then gets the
        // adshow table if it lacks it.
        if(oldVersion<=4){
            System.out.println("44444");
        	// Runs outside the try block, so an error dropping or creating news leaves onUpgrade
        	// by exception before any later step.
        	db.execSQL("drop table news;");
        	db.execSQL(DATABASE_CREATE_NEWS);
        	try{
        	// Counts tables named readed in the schema catalog, giving 0 or 1.
        	String sqls="select count(*) as c from Sqlite_master where type ='table' and name ='readed' ";
			Cursor cursor = db.rawQuery(sqls, null);
			//获得数据集的个数
			if(cursor.moveToNext()){      //cursor.moveToNext()默认定位到第一个值
				int count=cursor.getInt(0);
	            // The create uses "if not exists" and would keep an old table as it is, so an
	            // existing readed table is dropped first to get the current columns.
	            if(count>0){
	            	//删除存储是否已读的表
	            	db.execSQL("drop table "+DATABASE_TABLE_ISREADED+";");
	            	//创建存储是否已读表	
	                db.execSQL(DATABASE_CREATE_ISREADED);
	            }else{
	            	//创建存储是否已读表	
	                db.execSQL(DATABASE_CREATE_ISREADED);
	            }
	        }else{
	        	//创建存储是否已读表	
	            db.execSQL(DATABASE_CREATE_ISREADED);
	        }
			cursor.close();
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        	//删除收藏表
        	db.execSQL("drop table "+DATABASE_TABLE_FAVORITES+";");
        	//创建收藏表
            db.execSQL(DATABASE_CREATE_FAVORITES);
        }else if(oldVersion ==5){
        	System.out.println("555555");
        	db.execSQL("drop table news;");
        	db.execSQL(DATABASE_CREATE_NEWS);
        	//删除收藏表
        	db.execSQL("drop table "+DATABASE_TABLE_FAVORITES+";");
        	//创建收藏表
				db.execSQL(DATABASE_CREATE_FAVORITES);
        }else if(oldVersion ==6){
        	System.out.println("666666");
        	//删除收藏表
        	db.execSQL("drop table "+DATABASE_TABLE_FAVORITES+";");
        	//创建收藏表
				db.execSQL(DATABASE_CREATE_FAVORITES);
        }
        // "if not exists" lets this run on every upgrade path without touching an adshow table
        // that already holds counts.
        db.execSQL(DATABASE_CREATE_ADSHOW);
    }

}
