/*
 * Opens one SQLite database file that is shared process-wide through getInstance, which both DAOs
 * call. When the file does not exist yet, onCreate builds the camera and message tables from the
 * two column interfaces. DB_VERSION is passed to the platform helper, which calls onUpgrade when
 * the version rises above the one stored in the file. Every column except the integer primary key
 * is TEXT, so numbers such as port, type or msg_type are stored under TEXT affinity and read back
 * through Cursor getInt or getLong.
 */
package com.renretia.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "bluecam.db";
    private static final int DB_VERSION = 1;
    private static DatabaseHelper mInstance;

    /**
     * Declaring _id as INTEGER PRIMARY KEY makes it the rowid, so SQLite assigns it on insert when
     * no value is given, which both insert methods rely on.
     */
    private static final String CREATE_DEVICE_TABLE_SQL = "CREATE TABLE " + TABLE.DEVICE_TABLE + "("
            + CameraColumn.ID + " INTEGER PRIMARY KEY," +
            CameraColumn.DID + " TEXT," +
            CameraColumn.NAME + " TEXT," +
            CameraColumn.PASSWD + " TEXT," +
            CameraColumn.USERNAME + " TEXT," +
            CameraColumn.IP + " TEXT," +
            CameraColumn.PORT + " TEXT," +
            CameraColumn.TYPE + " TEXT," +
            CameraColumn.MAC + " TEXT" +
            " )";

    private static final String CREATE_MESSAGE_TABLE_SQL = "CREATE TABLE "
            + TABLE.MESSAGE_TABLE + "("
            + MessageColumn.ID + " INTEGER PRIMARY KEY," +
            MessageColumn.DID + " TEXT," +
            MessageColumn.MESSAGE + " TEXT," +
            MessageColumn.MSG_TYPE + " TEXT," +
            MessageColumn.PATH + " TEXT," +
            MessageColumn.DEVICE_NAME + " TEXT," +
            MessageColumn.ALARM_TYPE + " TEXT," +
            MessageColumn.READ + " TEXT," +
            MessageColumn.TIME + " TEXT" +
            " )";

    public static synchronized DatabaseHelper getInstance(Context context) {

        if (mInstance == null) {
            mInstance = new DatabaseHelper(context);
        }

        return mInstance;
    }

    private DatabaseHelper(Context context) {

        super(context, DB_NAME, null, DB_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_DEVICE_TABLE_SQL);
        db.execSQL(CREATE_MESSAGE_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public interface TABLE {
        public static final String DEVICE_TABLE = "camera";
        public static final String MESSAGE_TABLE = "message";
    }

}
