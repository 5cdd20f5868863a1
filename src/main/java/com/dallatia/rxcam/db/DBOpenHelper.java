/*
 * Opens the app's SQLite database at schema version 9 and upgrades older schemas step by step.
 * onCreate only logs and adds no tables. onUpgrade applies each migration whose version condition
 * matches the old version, running later steps after earlier ones in the same call.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dallatia.rxcam.util.AppUtil;

public class DBOpenHelper extends SQLiteOpenHelper {

    private static final String TAG = DBOpenHelper.class.getSimpleName();
    /**
     * Computed once when the class loads; if the database directory has not been set by then,
     * string concatenation gives a name that starts with "null".
     */
    public static String DATABASE_NAME = ApplicationAttr.getEyehomedbdir() + "equipment.db";
    
    private static final int dbVersion = 9;

    public DBOpenHelper(Context context) {
        super(context, DATABASE_NAME, null, dbVersion);
    }

    public DBOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // 参数依次为:上下文对象、数据库名、游标工厂(用于Cursor封装查询结果)、数据版本
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 此时获取到的SQLiteDatabase对象与 getWritableDatabase()或者getReadableDatabase()
        // 获取的到的SQLiteDatabase对象是一致的
        Log.i(TAG, "SQLiteOpenHelper create");
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        Log.i(TAG, "SQLiteOpenHelper onOpen");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions below 4 gain the DDNS columns; version 4 skips both of the first branches and
        // takes only the later steps.
        if (oldVersion < 4) {

            db.execSQL("alter table dvr_usr add column ddnsid int;");
            db.execSQL("alter table dvr_usr add column useddnsid int default 0;");
        } else if (oldVersion == 5) {
            // 重建dvr_usr表并从临时表复制数据
            db.execSQL(" alter table dvr_usr rename to temp ;");

            // The rebuilt table adds defaults for the port, user name, password, channel count and
            // DDNS use flag.
            String sSQL = "create  table dvr_usr(id integer PRIMARY KEY AUTOINCREMENT,devicename TEXT ,deviceip varchar(100),deviceport int DEFAULT 9000,usrname varchar(20) DEFAULT 'admin',usrpwd varchar(20) DEFAULT '',"
                    + "chnum int DEFAULT 4 ,ddnsid int ,useddnsid int DEFAULT 0 );";
            db.execSQL(sSQL);
            Cursor cur = db.rawQuery("select * from temp ", null);
            if (cur != null && cur.getCount() >= 1) {
                while (cur.moveToNext()) {
                    // The null id lets AUTOINCREMENT assign a new key, and columns 1 to 8 are
                    // copied by position, skipping the old id in column 0.
                    String addStr = "insert into dvr_usr values(null,?,?,?,?,?,?,?,?); ";
                    db.execSQL(addStr, new Object[] { cur.getString(1), cur.getString(2), cur.getInt(3),
                            cur.getString(4), cur.getString(5), cur.getInt(6), cur.getString(7), cur.getInt(8) });
                }
            }
            db.execSQL("drop table temp ;");

        }

        // These checks add up: from version 5 the rebuild runs, then the push, favourite, image
        // name and mac columns are added in order; from version 8 only the mac column is added.
        if (oldVersion <= 6) {
            db.execSQL("alter table dvr_usr add column pushid varchar(20) DEFAULT '';");
            db.execSQL("alter table dvr_usr add column usedpush int default 0;");
        }

        if (oldVersion <= 7) {
            db.execSQL("alter table channelinfo add column favorite int default 0;");
            db.execSQL("alter table videos add column imagename varchar(100) DEFAULT '';");
        }
        if (oldVersion <= 8) {
            db.execSQL("alter table dvr_usr add column mac varchar(40) DEFAULT '';");
        }
    }

}
