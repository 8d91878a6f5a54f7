/*
 * Defines the schema of the app's local SQLite store. Every column is TEXT, so all values are
 * stored as strings.
 */
package com.welneza.EnvironmentCorp.enviroment;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database (env.db): tags already sent (tagnosave), the temporary emitters' beacons
 * (emis_bicon_info), the unsent tags (send_waste_info) and the tags the server called duplicates
 * (send_waste_info2). aa01_Main also calls onCreate itself on every start, so each table is created
 * only if it is missing.
 */
public class DBHelper extends SQLiteOpenHelper {

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS tagnosave (tagno TEXT, savedate TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS emis_bicon_info (loginid TEXT, imsi_bicon TEXT, ndate TEXT, emis_entn_cd TEXT, emis_entn_nm TEXT)");
        // Both waste tables are built from this one column list, so a column added here appears in
        // both and their rows keep the same shape.
        String columns = " (company_no TEXT, cdma_no TEXT, bicon_tag TEXT, emis_entn TEXT, tag_uid TEXT, weight TEXT,"
                + " tran_entn TEXT, vehc_nums TEXT, taeban_cnt TEXT, f_sensing_dt TEXT, failddatetime TEXT)";
        db.execSQL("CREATE TABLE IF NOT EXISTS send_waste_info" + columns);
        db.execSQL("CREATE TABLE IF NOT EXISTS send_waste_info2" + columns);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
