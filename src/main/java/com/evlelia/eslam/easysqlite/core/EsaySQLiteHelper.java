/*
 * Open helper for one database file at version 1 that runs the table-creation SQL built from the
 * given model object when the file is first created.
 */
package com.evlelia.eslam.easysqlite.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.evlelia.eslam.easysqlite.utils.Statments;

public class EsaySQLiteHelper extends SQLiteOpenHelper {

    Object item;
    Statments statments = new Statments();

    public EsaySQLiteHelper(Context context, String name, Object item) {
        // Null selects the default cursor factory.
        super(context, name, null, 1);
        this.item = item;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(statments.createTableIfNotExist(item));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
