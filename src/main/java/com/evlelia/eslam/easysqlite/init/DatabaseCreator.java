/*
 * Last builder step: bundles the context, name and access mode into one DatabaseModel, which init
 * shares with every SQLiteTable it creates.
 */
package com.evlelia.eslam.easysqlite.init;

import android.content.Context;

import com.evlelia.eslam.easysqlite.core.SQLiteTable;
import com.evlelia.eslam.easysqlite.models.DatabaseMode;
import com.evlelia.eslam.easysqlite.models.DatabaseModel;

public class DatabaseCreator {
    DatabaseModel database;

    public DatabaseCreator(Context context, String databaseName, DatabaseMode mode) {
        database = new DatabaseModel(context, databaseName, mode);
    }

    public SQLiteTable init(Object obj) {
        return new SQLiteTable(obj, database);
    }

}
