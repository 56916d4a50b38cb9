/*
 * Value holder for the context, file name and access mode of one database; the fields are set only
 * in the constructor and exposed read-only, so every table built from it shares the same settings.
 */
package com.evlelia.eslam.easysqlite.models;

import android.content.Context;

public class DatabaseModel {
    private String databaseName;
    private DatabaseMode accessMode;
    private Context context;

    public String getDatabaseName() {
        return databaseName;
    }

    public DatabaseMode getAccessMode() {
        return accessMode;
    }

    public Context getContext() {
        return context;
    }

    public DatabaseModel(Context context, String databaseName, DatabaseMode mode) {
        this.databaseName = databaseName;
        this.accessMode = mode;
        this.context = context;
    }
}
