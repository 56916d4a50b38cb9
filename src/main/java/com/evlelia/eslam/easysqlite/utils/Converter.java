/*
 * Maps between model objects and SQLite rows by reflection over the class's own declared fields,
 * so superclass fields are ignored. Both directions derive each column name the same way, from a
 * non-empty Column name or else the field name. Both handle only String, int, float, double, long
 * and short fields; fields of any other type are left out of inserts and keep their default value
 * when reading. valuesFromModel builds insert values and turns any failure into null.
 * listFromCursor builds one new instance per row and always closes the cursor it is given.
 */
package com.evlelia.eslam.easysqlite.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.evlelia.eslam.easysqlite.annotations.Column;
import com.evlelia.eslam.easysqlite.exceptions.EasySQLiteException;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Converter {

    /**
     * Logs and returns null on any reflection failure, which SQLiteTable treats as nothing to
     * insert.
     */
    public ContentValues valuesFromModel(Object obj) {
        try {
            ContentValues values = new ContentValues();

            Class clazz = obj.getClass();

            for (Field field : clazz.getDeclaredFields()) {
                // skip synthetic Instant Run and serialization fields
                if (field.getName().contains("$change") || field.getName().contains("VersionUID"))
                    continue;
                // Needed to read the model's private fields.
                field.setAccessible(true);

                String name = "";
                boolean iscolumnname = false;
                boolean isAutoIncrement = false;

                Annotation[] anno = field.getDeclaredAnnotations();
                for (Annotation a : anno) {
                    if (!(a instanceof Column)) continue;
                    Column column = (Column) a;
                    if (column.name() != null) {
                        if (!column.name().isEmpty()) {
                            iscolumnname = true;
                            name = column.name();
                        }
                        if (column.isAutoIncrement())
                            isAutoIncrement = true;
                    }
                }

                // Auto-increment fields are left out of the values entirely, so the insert does
                // not supply them.
                if (!isAutoIncrement) {

                    if (!iscolumnname) {
                        name = field.getName();
                    }

                    // The casts unbox the field's value; a null String field is stored as SQL
                    // NULL.
                    if (field.getType().equals(String.class))
                        values.put(name, (String) (field.get(obj)));
                    else if (field.getType().equals(int.class))
                        values.put(name, (int) (field.get(obj)));
                    else if (field.getType().equals(float.class))
                        values.put(name, (float) (field.get(obj)));
                    else if (field.getType().equals(double.class))
                        values.put(name, (double) (field.get(obj)));
                    else if (field.getType().equals(long.class))
                        values.put(name, (long) (field.get(obj)));
                    else if (field.getType().equals(short.class))
                        values.put(name, (short) (field.get(obj)));
                }
            }

            return values;
        } catch (Exception ex) {
            Log.e(Constants.TAG, String.valueOf(ex.getMessage()));
        }
        return null;
    }

    /**
     * Expects a cursor positioned before its first row, as a fresh rawQuery cursor is; zero rows
     * gives an empty list. The model class needs an accessible no-argument constructor.
     */
    public List<Object> listFromCursor(Cursor cur, Object obj) {
        List<Object> list = new ArrayList<>();
        try {

            while (cur.moveToNext()) {
                // A new instance per row, so list entries never share state with obj or with each
                // other.
                Object item = obj.getClass().newInstance();

                Class clazz = obj.getClass();

                for (Field field : clazz.getDeclaredFields()) {
                    field.setAccessible(true);
                    if (field.getName().contains("$change") || field.getName().contains("VersionUID"))
                        continue;

                    String name = "";
                    boolean iscolumnname = false;

                    Annotation[] anno = field.getDeclaredAnnotations();
                    for (Annotation a : anno) {
                        if (!(a instanceof Column)) continue;
                        Column column = (Column) a;
                        if (column.name() != null) {
                            if (!column.name().isEmpty()) {
                                iscolumnname = true;
                                name = column.name();
                            }
                        }
                    }

                    if (!iscolumnname) {
                        name = field.getName();
                    }
                    // Logs every mapped field name on each row, and the value for int and String
                    // fields.
                    Log.i(Constants.TAG, "Field Name is: " + name);

                    // Each value is read from the column whose name matches the Column name or
                    // field name, so the select must return columns under exactly those names.
                    if (field.getType().equals(int.class)) {
                        Log.i(Constants.TAG, "Valuse is: " + cur.getInt(cur.getColumnIndex(name)));

                        field.set(item, cur.getInt(cur.getColumnIndex(name)));
                    } else if (field.getType().equals(String.class)) {
                        Log.i(Constants.TAG, "Valuse is: " + cur.getString(cur.getColumnIndex(name)));
                        field.set(item, cur.getString(cur.getColumnIndex(name)));
                    } else if (field.getType().equals(double.class)) {
                        field.set(item, cur.getDouble(cur.getColumnIndex(name)));
                    } else if (field.getType().equals(float.class)) {
                        field.set(item, cur.getFloat(cur.getColumnIndex(name)));
                    } else if (field.getType().equals(long.class)) {
                        field.set(item, cur.getLong(cur.getColumnIndex(name)));
                    } else if (field.getType().equals(short.class)) {
                        field.set(item, cur.getShort(cur.getColumnIndex(name)));
                    }

                }
                list.add(item);
            }
            return list;

        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike, so callers must not use the cursor afterwards.
            cur.close();
        }
        // Reached only after an instantiation or access failure; other exceptions propagate out of
        // the try directly.
        throw new EasySQLiteException("\n Records could not be read into the Table Model, it needs an accessible constructor without arguments");
    }


}
