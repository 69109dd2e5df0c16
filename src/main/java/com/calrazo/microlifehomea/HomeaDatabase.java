/*
 * Manages the app's SQLite database "homea.db" through one static, shared writable connection.
 * getDatabase opens the connection lazily and reuses it while it stays open. The framework calls
 * onCreate on the first open to build the contacts table, and onUpgrade drops and rebuilds it on a
 * version change. Each construction also makes sure a "Microlifehome" folder exists under the
 * public Downloads directory.
 */
package com.calrazo.microlifehomea;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;

/**
 * Open helper for the single "contacts" table. The file sits in the app's private databases folder.
 */
public class HomeaDatabase extends SQLiteOpenHelper {
    // Database stroage path string
    public static String DB_DIRECTORY = null;
    /**
     * Cached across all callers. It is replaced only when it is null or has been closed.
     */
    private static SQLiteDatabase database;

    /*
    DATABASE INFO
     */
    private static final String DATABASE_NAME = "homea.db";
    /**
     * Raising this makes the framework call onUpgrade, which drops the table and every stored row.
     */
    private static final int DATABASE_VERSION = 1; // first database
    /*
    Table name and data
     */
    private static final String TABLE_CONTACTS = "contacts";

    /**
     * Column names, public so other classes can build queries with the same names as the table
     * definition.
     */
    public static final String KEY_ID = "_id";
    public static final String KEY_DIA = "dia";
    public static final String KEY_SYS = "sys";
    public static final String KEY_PUL = "pul";
    public static final String KEY_EDITTX = "edittx";
    public static final String KEY_DATE_TIME = "date_time";
    public static final String KEY_AFIB = "afib";
    public static final String KEY_ARR = "arr";
    public static final String  KEY_PHOTO_PATH ="photo_path";


    public HomeaDatabase(@Nullable Context context, @Nullable String name, @Nullable SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        // Runs on every construction. getDatabase constructs a helper each time it has to reopen,
        // and the boolean result is ignored here.
        creatPath();
    }
    /*
    Create the download directory
     */
    public boolean creatPath(){
        // Returns true if the folder already exists or mkdirs creates it, and false only when
        // creation fails.
        boolean result = true;
        String directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator + "Microlifehome";
        File file = new File(directory);
        if (!file.exists()){
            result = file.mkdirs();
        }
        return result;
    }


    // Open Database
    public static SQLiteDatabase getDatabase(Context context)
            throws IOException {
        // A caller that closes the shared connection causes a new helper and connection to be made
        // on the next call.
        if (database == null || !database.isOpen()) {
                database = new HomeaDatabase(context, DATABASE_NAME, null, DATABASE_VERSION).getWritableDatabase();

        }
        return database;
    }



    /*
    build database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id is an INTEGER PRIMARY KEY, so SQLite assigns it when an insert omits it. The
        // data_mode column name is written inline rather than as a KEY_ constant.
        String CREAT_CONTACT_TABLE = "CREATE TABLE " + TABLE_CONTACTS
                + "(" + KEY_ID + " "+" INTEGER PRIMARY KEY" + "," + KEY_DIA +
                " TEXT" +"," + KEY_SYS + " TEXT" +"," + KEY_PUL + " TEXT"
                + "," + KEY_EDITTX+ " TEXT" +"," + KEY_DATE_TIME +" TEXT"+ ","
                + KEY_AFIB + " TEXT" +"," + KEY_ARR  + " TEXT"
                + ","+ KEY_PHOTO_PATH + " TEXT"
                +", data_mode " + "INTEGER )";

        db.execSQL(CREAT_CONTACT_TABLE);

    }

    /**
     * Any version change discards all stored rows instead of migrating them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);

        // Create tables again
        onCreate(db);
    }


}
