/*
 * Stores measurement readings in the contacts SQLite table, using a database handle from
 * HomeaDatabase that is kept in a static field shared by every instance. Add_Contact skips an
 * insert when an existing row matches it by dia, sys, pul and date_time. getUserObjList reads the
 * rows of one data_mode back into DbItemDet objects by column position, so the column order in
 * CREATE_CONTACTS_TABLE and the cursor indexes must stay in step. Other methods edit a note,
 * delete one row or all rows, and close the handle.
 */
package com.calrazo.microlifehomea;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.ArrayList;

public class DBItem {

    //表格名称
    public static final String TABLE_CONTACTS = "contacts";
    // 表格正编号
    public static final String KEY_ID = "_id";
    public static final String KEY_DIA = "dia";
    public static final String KEY_SYS = "sys";
    public static final String KEY_PUL = "pul";
    public static final String KEY_EDITTX = "edittx";
    //检测时间
    public static final String KEY_DATE_TIME = "date_time";
    public static final String KEY_AFIB = "afib";
    public static final String KEY_PHOTO_PATH = "photo_path";
    public static final String KEY_ARR = "arr";

    public static final String KEY_MODE = "data_mode";

    //建立表格SQL命令
    public static final String CREATE_CONTACTS_TABLE =
            "CREATE TABLE " + TABLE_CONTACTS + "("
                    + KEY_ID + "  INTEGER PRIMARY KEY" + ","
                    + KEY_DIA + " TEXT" + ","
                    + KEY_SYS + " TEXT" + ","
                    + KEY_PUL + " TEXT" + ","
                    + KEY_EDITTX + " TEXT" + ","
                    + KEY_DATE_TIME + " TEXT" + ","
                    + KEY_AFIB + " TEXT" + ","
                    + KEY_ARR + " TEXT" + ","
                    + KEY_PHOTO_PATH + " TEXT" + ", "
                    + KEY_MODE + " INTEGER " + ")";

    /**
     * Static, so every DBItem shares one handle; each constructor call replaces it with whatever
     * HomeaDatabase returns, and close or Delete_Contact on any instance closes it for all.
     */
    private static SQLiteDatabase db;

    public DBItem(Context context) throws IOException {

        db = HomeaDatabase.getDatabase(context);
    }

    public void close() {
        db.close();
    }

    //新增参数值
    public void Add_Contact(DbItemDet dbItemDet) {

        ContentValues Values = new ContentValues();
        String dia1, sys1, pul1, dateTime1, afib1, arr1;

        // Scans every row for a duplicate: a row with the same dia, sys, pul and date_time text
        // stops the insert, even if note, afib, arr or mode differ.
        Cursor cursor = db.rawQuery("SELECT * FROM   contacts ", null);
        if (cursor.moveToFirst()) {

            int emaildata_limit = cursor.getCount();
            for (int i = 0; i < emaildata_limit; i++) {

                dia1 = cursor.getString(1);
                sys1 = cursor.getString(2);
                pul1 = cursor.getString(3);
                dateTime1 = cursor.getString(5);
                afib1 = cursor.getString(6);
                arr1 = cursor.getString(7);

                // 判断重复性
                if(dia1.equals(dbItemDet.getDia())&&sys1.equals(dbItemDet.getSys())&&pul1.equals(dbItemDet.getPul())&&dateTime1.equals(dbItemDet.getDate())){
                    cursor.close();
                    return;
                }

                cursor.moveToNext();
            }
        }
        // photo_path is not set here, so new rows leave that column null; SQLite assigns _id.
        Values.put(KEY_DIA, dbItemDet.getDia());
        Values.put(KEY_SYS, dbItemDet.getSys());
        Values.put(KEY_PUL, dbItemDet.getPul());
        Values.put(KEY_EDITTX, dbItemDet.getEdittx());
        Values.put(KEY_DATE_TIME, dbItemDet.getDate());
        Values.put(KEY_AFIB, dbItemDet.getAfib());
        Values.put(KEY_ARR, dbItemDet.getArr());
        Values.put(KEY_MODE, dbItemDet.get_datamode());

        //新增一笔参数资料
        db.insert(TABLE_CONTACTS, null, Values);
        cursor.close();
    }

    /**
     * Returns the rows of the given mode with the highest _id first, or an empty list when none
     * match; cursor indexes follow the CREATE_CONTACTS_TABLE column order, and photo_path is not
     * read.
     */
    public ArrayList<DbItemDet> getUserObjList(int data_mode){
        ArrayList<DbItemDet> lis_obj = new ArrayList<DbItemDet>();

        String id1, dia1, sys1, pul1, edittx1, dateTime1, afib1, arr1;
        Cursor cursor = db.rawQuery("SELECT  * FROM   contacts "+" WHERE data_mode = '" + data_mode + "'"+" ORDER BY  _id  DESC ", null);
        if (cursor.moveToFirst()) {
            do {
                id1 = cursor.getString(0);
                dia1 = cursor.getString(1);
                sys1 = cursor.getString(2);
                pul1 = cursor.getString(3);
                edittx1 = cursor.getString(4);
                dateTime1 = cursor.getString(5);
                afib1 = cursor.getString(6);
                arr1 = cursor.getString(7);

                lis_obj.add(new DbItemDet(id1, dia1, sys1, pul1, edittx1, dateTime1, afib1, arr1, data_mode));
            } while (cursor.moveToNext());
        }
        // return contact list
        cursor.close();
        return lis_obj;
    }

    //EDIT value
    public void update_NoteWithSingleData(String id, String edittx)
    {
        ContentValues Value = new ContentValues();

        Value.put(KEY_EDITTX, edittx);

        // Changes only the note column of the row whose _id equals id; an unknown id changes
        // nothing.
        db.update(TABLE_CONTACTS, Value, KEY_ID + "=?", new String[]{id});
    }

    public void delete_Contact_Edit(String index) {
        db.delete(TABLE_CONTACTS, KEY_ID + "=?", new String[]{index});
    }
    /**
     * Empties the table and also closes the shared handle, so no DBItem can query it afterwards.
     */
    public void Delete_Contact() {
        db.delete(TABLE_CONTACTS, null, null);
        db.close();
    }

    /**
     * Inserts one fixed record through Add_Contact, so the duplicate check applies to it as well.
     */
    public void sample() {

        Add_Contact(new DbItemDet("95", "135", "66", "NULLP",
                "2019/03/01 15:11", "1", "0" ,1));
    }
}
