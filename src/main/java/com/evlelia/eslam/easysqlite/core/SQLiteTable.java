/*
 * Gives typed access to one table whose layout comes from a model object. The constructor opens
 * the database through EsaySQLiteHelper in the chosen access mode and makes sure the table exists,
 * and every later call reuses that one SQLiteDatabase. Inserts turn a record into ContentValues
 * through OperationManager. Reads run Statments SQL and map each cursor row to a new model
 * instance. Edits and deletes run Statments SQL through rawQuery. Each method that takes a record
 * first requires its class to equal the model's class exactly, so a subclass instance is rejected.
 */
package com.evlelia.eslam.easysqlite.core;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evlelia.eslam.easysqlite.exceptions.EasySQLiteException;
import com.evlelia.eslam.easysqlite.models.DatabaseMode;
import com.evlelia.eslam.easysqlite.models.DatabaseModel;
import com.evlelia.eslam.easysqlite.operations.OperationManager;
import com.evlelia.eslam.easysqlite.utils.Statments;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SQLiteTable {
    private String tableName;
    /**
     * Template instance: its class fixes the table, and it is used to build SQL and to create
     * result objects.
     */
    private Object tableModel;
    private SQLiteDatabase database;
    /**
     * Set from the access mode; the insert methods refuse to run when it is true.
     */
    private boolean isReadOnly = false;
    private EsaySQLiteHelper helper;
    private OperationManager op;
    private DatabaseModel databaseModel;
    private Statments statments;

    public SQLiteTable(Object tableModel, DatabaseModel databaseModel) {
        this.tableModel = tableModel;
        op = new OperationManager();
        this.databaseModel = databaseModel;
        statments = new Statments();

        helper = new EsaySQLiteHelper(databaseModel.getContext(), databaseModel.getDatabaseName(), tableModel);
        if (databaseModel.getAccessMode() == DatabaseMode.READ_ONLY) {
            isReadOnly = true;
            database = helper.getReadableDatabase();
        } else {
            isReadOnly = false;
            database = helper.getWritableDatabase();
        }
        // Runs on every construction because the helper's onCreate fires only when the database
        // file is first created, so a second model sharing the file would otherwise get no table.
        database.execSQL(
                statments.createTableIfNotExist(tableModel)
                );

    }

    /**
     * Returns the row id from SQLiteDatabase.insert, or -1 when the insert fails or the record
     * cannot be converted.
     */
    public long addToTable(Object record) {
        if (isReadOnly)
            throw new EasySQLiteException("\nDatabase is reade only, if you need to insert data you can initiate database with read write access mode\n DatabaseMode.READ_ONLY ");


        if (!record.getClass().equals(tableModel.getClass()))
            throw new EasySQLiteException("\n Table Model is not equal to model you give to insert, the two must be the same");

        ContentValues v = op.valueFromModel(record);
        if (v != null) {
            // The table name comes from the record's Table annotation or its simple class name.
            return (database.insert(op.getTableName(record), null, v));
        }

        return -1;
    }

    public List<Long> addToTable(List<Object> list) {
        if (isReadOnly)
            throw new EasySQLiteException("\nDatabase is reade only, if you need to insert data you can initiate database with read write access mode\n DatabaseMode.READ_ONLY ");


        // All items are checked before any insert, so one mismatched item aborts the batch with
        // nothing written.
        for (Object item : list) {
            if (!item.getClass().equals(tableModel.getClass()))
                throw new EasySQLiteException("\n Table Model is not equal to model you give to insert, the two must be the same");
        }

        List<Long> ids = new ArrayList<>();
        for (Object obj : list) {
            ContentValues v = op.valueFromModel(obj);

            // A record whose conversion failed is skipped and adds no id.
            if (v != null) {
                long id = database.insert(op.getTableName(obj), null, v);
                // Stops at the first failed insert, and rows inserted before it stay. Example:
                // with three records where the second insert returns -1, the list holds only the
                // first id and the third is never tried.
                if (id != -1) {
                    ids.add(id);
                } else break;
            }

        }

        return ids;
    }

    public List<Object> getAllRecords() {
        Cursor cursor = database.rawQuery(statments.selectStatment(tableModel), null);
        return op.listFromCursor(cursor, tableModel);
    }

    /**
     * Reverses in memory after reading, so the result is the select's row order backwards.
     */
    public List<Object> getAllRecordsReversed() {
        Cursor cursor = database.rawQuery(statments.selectStatment(tableModel), null);
        List<Object> records = op.listFromCursor(cursor, tableModel);
        Collections.reverse(records);
        return records;
    }

    public List<Object> getFirst(int num) {
        Cursor cursor = database.rawQuery(statments.selectStatment(tableModel, num), null);
        return op.listFromCursor(cursor, tableModel);
    }

    public Object getFirstRecord() {
        Cursor cursor = database.rawQuery(statments.selectStatment(tableModel, 1), null);
        List<Object> records = op.listFromCursor(cursor, tableModel);
        // Null when the query returns no rows.
        return records.isEmpty() ? null : records.get(0);
    }

    public List<Object> getFirst(String condition, int num) {
        Cursor cursor = database.rawQuery(statments.selectStatment(tableModel, condition, num), null);
        return op.listFromCursor(cursor, tableModel);
    }

    public List<Object> where(String condition) {
        Cursor cursor = database.rawQuery(statments.selectStatment(tableModel, condition), null);
        return op.listFromCursor(cursor, tableModel);
    }

    public void editRecord(Object record) {
        if (!record.getClass().equals(tableModel.getClass()))
            throw new EasySQLiteException("\n Table Model is not equal to model you give to Edit, the two must be the same");

        // The statement runs only once the cursor is stepped, so moveToFirst is what executes the
        // edit; close then releases the cursor because no rows are read.
        Cursor cursor = database.rawQuery(statments.editStatment(record),null);
        cursor.moveToFirst();
        cursor.close();

    }

    public void editRecord(Object record, String condition) {
        if (!record.getClass().equals(tableModel.getClass()))
            throw new EasySQLiteException("\n Table Model is not equal to model you give to insert, the two must be the same");

        Cursor cursor = database.rawQuery(statments.editStatment(record,condition),null);
        cursor.moveToFirst();
        cursor.close();

    }

    public void deleteRecord(Object record) {
        if (!record.getClass().equals(tableModel.getClass()))
            throw new EasySQLiteException("\n Table Model is not equal to model you give to Delete, the two must be the same");

        // Same pattern as editRecord: moveToFirst runs the delete, then the cursor is closed.
        Cursor cursor = database.rawQuery(statments.deleteStatment(record),null);
        cursor.moveToFirst();
        cursor.close();

    }

    public void deleteRecord(Object record, String condition) {
        if (!record.getClass().equals(tableModel.getClass()))
            throw new EasySQLiteException("\n Table Model is not equal to model you give to insert, the two must be the same");

        Cursor cursor = database.rawQuery(statments.deleteStatment(record,condition),null);
        cursor.moveToFirst();
        cursor.close();

    }


}
