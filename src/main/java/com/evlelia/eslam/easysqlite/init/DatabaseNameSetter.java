/*
 * Middle builder step: carries the database name and Context forward and, once the access mode is
 * given, hands all three to a DatabaseCreator.
 */
package com.evlelia.eslam.easysqlite.init;

import android.content.Context;

import com.evlelia.eslam.easysqlite.models.DatabaseMode;

public class DatabaseNameSetter {
    private String databaseName;
    private Context context;

    public DatabaseNameSetter(String databaseName, Context context) {
        this.databaseName = databaseName;
        this.context = context;
    }

    public DatabaseCreator setAccessMode(DatabaseMode mode) {
        return new DatabaseCreator(context, databaseName, mode);
    }

}
