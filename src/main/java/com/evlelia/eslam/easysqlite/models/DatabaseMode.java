/*
 * Access mode that decides whether SQLiteTable opens a readable or a writable database.
 */
package com.evlelia.eslam.easysqlite.models;

public enum DatabaseMode {
    READ_WRITE,
    READ_ONLY;
}
