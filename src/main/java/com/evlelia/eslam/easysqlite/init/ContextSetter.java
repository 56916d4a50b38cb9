/*
 * First builder step: holds the Context and pairs it with a database name in the next step.
 */
package com.evlelia.eslam.easysqlite.init;

import android.content.Context;

public class ContextSetter {
    private Context context;

    public ContextSetter(Context context) {
        this.context = context;
    }

    public DatabaseNameSetter databaseName(String databaseName) {

        return new DatabaseNameSetter(databaseName,context);
    }


}
