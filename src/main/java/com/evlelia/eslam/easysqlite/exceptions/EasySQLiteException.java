/*
 * Unchecked exception thrown for wrong-class records, inserts in read-only mode and rows that
 * cannot be mapped onto the model.
 */
package com.evlelia.eslam.easysqlite.exceptions;

public class EasySQLiteException extends RuntimeException {
    public EasySQLiteException() {
    }

    public EasySQLiteException(String detailMessage) {
        super(detailMessage);
    }

    public EasySQLiteException(Throwable throwable) {
        super(throwable);
    }

    public EasySQLiteException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
