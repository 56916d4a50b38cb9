/*
 * Entry point of the chain setContext, databaseName, setAccessMode, init.
 */
package com.evlelia.eslam.easysqlite.init;

import android.content.Context;

public class EasySQLite {

    public static ContextSetter setContext(Context context) {
        return new ContextSetter(context);
    }

}
