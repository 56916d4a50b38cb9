/*
 * Log tag shared by the library's Log calls.
 */
package com.evlelia.eslam.easysqlite.utils;

public class Constants {
    public static final String TAG = "EASY_SQLITE";
}
