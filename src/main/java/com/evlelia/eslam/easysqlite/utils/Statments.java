/*
 * Builds SQLite statement strings by reflecting over an entity object's class. The table name is a
 * non-empty Table annotation name, otherwise the class's simple name. Each declared field becomes
 * a column, named by a non-empty Column name or else the field name. The CREATE and SELECT
 * builders read only the class structure, while the UPDATE, DELETE and INSERT builders also read
 * field values and turn them into quoted literals through toSqlLiteral. No state is kept between
 * calls; each method logs the string it builds, and the value-reading ones return null after
 * logging any exception.
 */
package com.evlelia.eslam.easysqlite.utils;

import android.database.DatabaseUtils;
import android.util.Log;

import com.evlelia.eslam.easysqlite.annotations.Column;
import com.evlelia.eslam.easysqlite.annotations.Table;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;

public class Statments {

    /**
     * Turns a Java value into an SQL literal: null becomes the bare keyword NULL, and anything
     * else is converted with String.valueOf and wrapped in single quotes by sqlEscapeString, which
     * doubles any inner single quotes. For example 42 becomes '42' and O'Neil becomes 'O''Neil',
     * so numbers are written as quoted text as well.
     */
    private static String toSqlLiteral(Object value) {
        return value == null ? "NULL" : DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Builds a plain CREATE TABLE, which SQLite rejects when the table already exists;
     * createTableIfNotExist adds IF NOT EXISTS and AUTOINCREMENT. There is no catch here, so a
     * null item throws NullPointerException to the caller.
     */
    public String createTableStatment(Object item) {
        StringBuilder sb = new StringBuilder();
        Class<?> clazz = item.getClass();
        sb.append("CREATE TABLE ");

        // Set only when a Table annotation has a non-empty name, so a blank or absent name falls
        // back to the simple class name below.
        boolean hasAnnotationName = false;
        for (Annotation a : clazz.getDeclaredAnnotations()) {
            if (!(a instanceof Table)) continue;
            Table t = (Table) a;
            if (t.name() == null) continue;
            if (t.name().isEmpty()) continue;
            sb.append(t.name() + " (");
            hasAnnotationName = true;
        }

        if (!hasAnnotationName)
            sb.append(clazz.getSimpleName() + " (");


        // Each remaining field adds one column definition ending with a comma; getDeclaredFields
        // covers only this class's own fields, not fields inherited from a superclass.
        for (Field f : clazz.getDeclaredFields()) {
            // skip synthetic Instant Run and serialization fields
            if (f.getName().contains("$change")) continue;
            if (f.getName().contains("VersionUID")) continue;
            // Gathered across every Column annotation on the field, then applied after the type
            // word so PRIMARY KEY follows it.
            boolean isPrimary = false;
            boolean hasAnotationName = false;
            for (Annotation a : f.getDeclaredAnnotations()) {
                if (!(a instanceof Column)) continue;
                Column col = (Column) a;
                if (col.name() != null) {
                    if (!col.name().isEmpty()) {
                        sb.append(col.name());
                        hasAnotationName = true;
                    }
                }
                if (col.isPrimaryKey())
                    isPrimary = true;
            }

            // With no non-empty Column name, the Java field name becomes the column name.
            if (!hasAnotationName)
                sb.append(f.getName());

            // Maps the five handled field types to SQLite storage classes: int and long to
            // INTEGER, String to TEXT, float and double to REAL. Any other type, such as boolean
            // or Integer, adds no type word, so that column is declared without a type.
            if (f.getType().equals(int.class)) {
                sb.append(" INTEGER ");
            } else if (f.getType().equals(long.class)) {
                sb.append(" INTEGER ");
            } else if (f.getType().equals(String.class)) {
                sb.append(" TEXT ");
            } else if (f.getType().equals(float.class)) {
                sb.append(" REAL ");
            } else if (f.getType().equals(double.class)) {
                sb.append(" REAL ");
            }

            if (isPrimary) {
                sb.append("PRIMARY KEY");
            }

            sb.append(",");
        }

        // Swaps the final comma for the closing parenthesis. Example: Table name notes, a
        // primary-key int id and a String title give CREATE TABLE notes (id INTEGER PRIMARY
        // KEY,title TEXT ). If no field passes the filters, the character replaced is the opening
        // parenthesis itself.
        sb.replace(sb.length() - 1, sb.length(), ")");
        Log.i(Constants.TAG, "################### " + sb.toString());
        return sb.toString();
    }

    /**
     * Same construction as createTableStatment, plus IF NOT EXISTS, so a repeated call against an
     * existing table does nothing, and an AUTOINCREMENT flag taken from Column.
     */
    public String createTableIfNotExist(Object item) {

        StringBuilder sb = new StringBuilder();
        Class<?> clazz = item.getClass();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        boolean tableHasAnnotationName = false;
        for (Annotation a : clazz.getDeclaredAnnotations()) {
            if (!(a instanceof Table)) continue;
            Table t = (Table) a;
            if (t.name() != null && !t.name().isEmpty()) {
                tableHasAnnotationName = true;
                sb.append(t.name() + " (");
            }
        }

        if (!tableHasAnnotationName)
            sb.append(clazz.getSimpleName() + " (");


        for (Field f : clazz.getDeclaredFields()) {
            if (f.getName().contains("$change")) continue;
            if (f.getName().contains("VersionUID")) continue;
            boolean isPrimary = false;
            boolean isAutoIncrement = false;
            boolean hasAnotationName = false;
            for (Annotation a : f.getDeclaredAnnotations()) {
                if (!(a instanceof Column)) continue;
                Column col = (Column) a;
                if (col.name() != null && !col.name().isEmpty()) {
                    sb.append(col.name());
                    hasAnotationName = true;
                }
                if (col.isPrimaryKey())
                    isPrimary = true;
                if (col.isAutoIncrement())
                    isAutoIncrement = true;
            }

            if (!hasAnotationName)
                sb.append(f.getName());

            if (f.getType().equals(int.class)) {
                sb.append(" INTEGER ");
            } else if (f.getType().equals(long.class)) {
                sb.append(" INTEGER ");
            } else if (f.getType().equals(String.class)) {
                sb.append(" TEXT ");
            } else if (f.getType().equals(float.class)) {
                sb.append(" REAL ");
            } else if (f.getType().equals(double.class)) {
                sb.append(" REAL ");
            }

            if (isPrimary) {
                sb.append("PRIMARY KEY");
            }

            // Written after PRIMARY KEY; SQLite accepts AUTOINCREMENT only on an INTEGER PRIMARY
            // KEY column, so the flagged field also needs isPrimaryKey and an int or long type.
            if (isAutoIncrement) {
                sb.append(" AUTOINCREMENT ");
            }

            sb.append(",");
        }

        sb.replace(sb.length() - 1, sb.length(), ")");
        Log.i(Constants.TAG, "################### " + sb.toString());
        return sb.toString();
    }

    /**
     * Builds SELECT with an explicit column list, in getDeclaredFields order, over the whole
     * table. The three overloads that follow build the same text and then append WHERE, LIMIT or
     * both.
     */
    public String selectStatment(Object item) {

        Class<?> clazz = item.getClass();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");

        for (Field f : clazz.getDeclaredFields()) {
            if (f.getName().contains("$change")) continue;
            if (f.getName().contains("VersionUID")) continue;
            boolean hasAnnotationName = false;
            for (Annotation a : f.getDeclaredAnnotations()) {
                if (!(a instanceof Column)) continue;
                Column c = (Column) a;
                if (c.name() == null) continue;
                if (c.name().isEmpty()) continue;
                // Each name is followed by " , " whether it comes from the annotation or the field
                // name, so a single trim at the end fits both cases.
                sb.append(c.name() + " , ");
                hasAnnotationName = true;

            }
            if (!hasAnnotationName)
                sb.append(f.getName() + " , ");
        }

        // Replaces the last two characters, the comma and its trailing space, with FROM. Example:
        // fields id and title give SELECT id , title  FROM notes, with a double space that SQL
        // ignores.
        sb.replace(sb.length() - 2, sb.length(), " FROM ");
        boolean hasAnnotationName = false;
        for (Annotation a : clazz.getDeclaredAnnotations()) {
            if (!(a instanceof Table)) continue;
            Table t = (Table) a;
            if (t.name() == null) continue;
            if (t.name().isEmpty()) continue;
            sb.append(t.name());
            hasAnnotationName = true;
        }

        if (!hasAnnotationName)
            sb.append(clazz.getSimpleName());

        Log.i(Constants.TAG, "##################### " + sb.toString());
        return sb.toString();
    }

    /**
     * The condition is pasted after WHERE verbatim, with no quoting, so it must already be valid
     * SQL such as id = 3, and any values inside it must be escaped by the caller.
     */
    public String selectStatment(Object item, String condition) {

        Class<?> clazz = item.getClass();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");

        for (Field f : clazz.getDeclaredFields()) {
            if (f.getName().contains("$change")) continue;
            if (f.getName().contains("VersionUID")) continue;
            boolean hasAnnotationName = false;
            for (Annotation a : f.getDeclaredAnnotations()) {
                if (!(a instanceof Column)) continue;
                Column c = (Column) a;
                if (c.name() == null) continue;
                if (c.name().isEmpty()) continue;
                sb.append(c.name() + " , ");
                hasAnnotationName = true;

            }
            if (!hasAnnotationName)
                sb.append(f.getName() + " , ");
        }

        sb.replace(sb.length() - 2, sb.length(), " FROM ");
        boolean hasAnnotationName = false;
        for (Annotation a : clazz.getDeclaredAnnotations()) {
            if (!(a instanceof Table)) continue;
            Table t = (Table) a;
            if (t.name() == null) continue;
            if (t.name().isEmpty()) continue;
            sb.append(t.name());
            hasAnnotationName = true;
        }

        if (!hasAnnotationName)
            sb.append(clazz.getSimpleName());

        sb.append(" WHERE " + condition);
        Log.i(Constants.TAG, "##################### " + sb.toString());
        return sb.toString();
    }

    /**
     * Both arguments are appended as given, with LIMIT after WHERE as SQLite's grammar requires;
     * condition id > 3 with num 10 ends in WHERE id > 3 LIMIT 10.
     */
    public String selectStatment(Object item, String condition, int num) {

        Class<?> clazz = item.getClass();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");

        for (Field f : clazz.getDeclaredFields()) {
            if (f.getName().contains("$change")) continue;
            if (f.getName().contains("VersionUID")) continue;
            boolean hasAnnotationName = false;
            for (Annotation a : f.getDeclaredAnnotations()) {
                if (!(a instanceof Column)) continue;
                Column c = (Column) a;
                if (c.name() == null) continue;
                if (c.name().isEmpty()) continue;
                sb.append(c.name() + " , ");
                hasAnnotationName = true;

            }
            if (!hasAnnotationName)
                sb.append(f.getName() + " , ");
        }

        sb.replace(sb.length() - 2, sb.length(), " FROM ");
        boolean hasAnnotationName = false;
        for (Annotation a : clazz.getDeclaredAnnotations()) {
            if (!(a instanceof Table)) continue;
            Table t = (Table) a;
            if (t.name() == null) continue;
            if (t.name().isEmpty()) continue;
            sb.append(t.name());
            hasAnnotationName = true;
        }

        if (!hasAnnotationName)
            sb.append(clazz.getSimpleName());

        sb.append(" WHERE " + condition);
        sb.append(" LIMIT ");
        sb.append(num);
        Log.i(Constants.TAG, "##################### " + sb.toString());
        return sb.toString();
    }

    /**
     * Same as the no-condition select with LIMIT num appended; in SQLite a negative limit means no
     * upper bound.
     */
    public String selectStatment(Object item, int num) {

        Class<?> clazz = item.getClass();
        StringBuilder sb = new StringBuilder();
        sb.append("SELECT ");

        for (Field f : clazz.getDeclaredFields()) {
            if (f.getName().contains("$change")) continue;
            if (f.getName().contains("VersionUID")) continue;
            boolean hasAnnotationName = false;
            for (Annotation a : f.getDeclaredAnnotations()) {
                if (!(a instanceof Column)) continue;
                Column c = (Column) a;
                if (c.name() == null) continue;
                if (c.name().isEmpty()) continue;
                sb.append(c.name() + " , ");
                hasAnnotationName = true;

            }
            if (!hasAnnotationName)
                sb.append(f.getName() + " , ");
        }

        sb.replace(sb.length() - 2, sb.length(), " FROM ");
        boolean hasAnnotationName = false;
        for (Annotation a : clazz.getDeclaredAnnotations()) {
            if (!(a instanceof Table)) continue;
            Table t = (Table) a;
            if (t.name() == null) continue;
            if (t.name().isEmpty()) continue;
            sb.append(t.name());
            hasAnnotationName = true;
        }

        if (!hasAnnotationName)
            sb.append(clazz.getSimpleName());

        sb.append(" LIMIT ");
        sb.append(num);
        Log.i(Constants.TAG, "##################### " + sb.toString());
        return sb.toString();
    }

    /**
     * Builds an UPDATE that writes every filtered field, the primary key included, to the row
     * whose primary-key column equals the item's current value. A Column marked isPrimaryKey is
     * needed for the WHERE test; without one, condition stays empty and nothing follows WHERE.
     */
    public String editStatment(Object item) {
        try {
            Class<?> clazz = item.getClass();
            StringBuilder sb = new StringBuilder();
            // Holds the key test; if several fields are marked primary key, the last one visited
            // wins.
            String condition = "";
            sb.append("UPDATE ");
            boolean hasAnnotationName = false;
            for (Annotation a : clazz.getDeclaredAnnotations()) {
                if (!(a instanceof Table)) continue;
                Table t = (Table) a;
                if (t.name() == null) continue;
                if (t.name().isEmpty()) continue;
                sb.append(t.name() + " ");
                hasAnnotationName = true;
            }
            if (!hasAnnotationName) {
                sb.append(clazz.getSimpleName() + " ");
            }

            sb.append("SET ");

            for (Field f : clazz.getDeclaredFields()) {
                if (f.getName().contains("$change")) continue;
                if (f.getName().contains("VersionUID")) continue;

                // Lets f.get read private fields; without it f.get throws IllegalAccessException,
                // which the catch below turns into a null result.
                f.setAccessible(true);

                boolean columnHasAnnotationName = false;
                for (Annotation a : f.getDeclaredAnnotations()) {
                    if (!(a instanceof Column)) continue;
                    Column c = (Column) a;
                    // The key test uses the same column name as the SET entry, so the annotated
                    // name wins over the field name in both places.
                    if (c.name() != null && !c.name().isEmpty()) {
                        columnHasAnnotationName = true;
                        sb.append(c.name());
                        if (c.isPrimaryKey()) {
                            condition = c.name() + "=" + toSqlLiteral(f.get(item));
                        }
                    } else {
                        // A primary key with a blank annotation name is matched by the field name,
                        // the same name the SET entry falls back to below.
                        if (c.isPrimaryKey()) {
                            condition = f.getName() + "=" + toSqlLiteral(f.get(item));
                        }
                    }
                }
                if (!columnHasAnnotationName) {
                    sb.append(f.getName());

                }


                // Each assignment ends with a comma, for example title='Hello',, and numbers are
                // written quoted as well because values pass through toSqlLiteral.
                sb.append("=" + toSqlLiteral(f.get(item)) + ",");

            }

            // Replaces the trailing comma with the WHERE clause. Example: primary-key id 7 and
            // title Hi give UPDATE notes SET id='7',title='Hi' WHERE id='7'.
            sb.replace(sb.length() - 1, sb.length(), " WHERE " + condition);
            Log.i(Constants.TAG, "############################ " + sb.toString());
            return sb.toString();

        } catch (Exception ex) {
            // String.valueOf turns a null message into the text null before it is logged.
            Log.e(Constants.TAG, String.valueOf(ex.getMessage()));
            Log.e(Constants.TAG, String.valueOf(ex.getLocalizedMessage()));
        }

        // Reached only after an exception, so callers must be ready for a null statement.
        return null;
    }

    /**
     * Like the single-argument form, but the caller's condition takes the place of the primary-key
     * lookup; isPrimaryKey is not read here.
     */
    public String editStatment(Object item, String condition) {
        try {
            Class<?> clazz = item.getClass();
            StringBuilder sb = new StringBuilder();
            sb.append("UPDATE ");

            boolean hasAnnotationName = false;
            for (Annotation a : clazz.getDeclaredAnnotations()) {
                if (!(a instanceof Table)) continue;
                Table t = (Table) a;
                if (t.name() == null) continue;
                if (t.name().isEmpty()) continue;
                sb.append(t.name() + " ");
                hasAnnotationName = true;

            }

            if (!hasAnnotationName) {
                sb.append(clazz.getSimpleName() + " ");
            }

            sb.append("SET ");

            for (Field f : clazz.getDeclaredFields()) {
                if (f.getName().contains("$change")) continue;
                if (f.getName().contains("VersionUID")) continue;
                f.setAccessible(true);
                boolean columnHasAnnotationName = false;
                for (Annotation a : f.getDeclaredAnnotations()) {
                    if (!(a instanceof Column)) continue;
                    Column c = (Column) a;
                    if (c.name() != null) {
                        if (!c.name().isEmpty()) {
                            columnHasAnnotationName = true;
                            sb.append(c.name());
                        }
                    }
                }
                if (!columnHasAnnotationName)
                    sb.append(f.getName());

                sb.append("=" + toSqlLiteral(f.get(item)) + ",");

            }

            // The condition is appended unchanged: a null condition becomes the text null through
            // string concatenation, and an empty one leaves nothing after WHERE.
            sb.replace(sb.length() - 1, sb.length(), " WHERE " + condition);
            Log.i(Constants.TAG, "############################ " + sb.toString());
            return sb.toString();

        } catch (Exception ex) {
            Log.e(Constants.TAG, String.valueOf(ex.getMessage()));
            Log.e(Constants.TAG, String.valueOf(ex.getLocalizedMessage()));
        }

        return null;
    }

    /**
     * Builds a DELETE for the row matching the item's first primary-key field, read through
     * reflection. Unlike the other builders it does not skip $change or VersionUID fields, and it
     * calls setAccessible on each field visited up to the key.
     */
    public String deleteStatment(Object item) {
        try {
            Class<?> clazz = item.getClass();
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ");

            boolean hasAnnotationTableName = false;
            for (Annotation a : clazz.getDeclaredAnnotations()) {
                if (!(a instanceof Table)) continue;
                Table t = (Table) a;
                if (t.name() != null) {
                    if (!t.name().isEmpty()) {
                        sb.append(t.name());
                        hasAnnotationTableName = true;
                    }
                }
            }
            if (!hasAnnotationTableName)
                sb.append(clazz.getSimpleName());

            sb.append(" WHERE ");

            // Fields are visited in getDeclaredFields order until one carries a primary-key
            // Column; if none does, the statement ends with a bare WHERE.
            for (Field f : clazz.getDeclaredFields()) {
                boolean isPrimaryAdded = false;
                f.setAccessible(true);
                for (Annotation a : f.getDeclaredAnnotations()) {
                    if (!(a instanceof Column)) continue;
                    Column c = (Column) a;
                    // The inner break stops at the first primary-key annotation, and the
                    // isPrimaryAdded flag carries that exit out to the field loop, so at most one
                    // key test is written.
                    if (c.isPrimaryKey()) {
                        if (c.name() != null && !c.name().isEmpty()) {
                            // SQLite treats == the same as =. Example: key id with value 7 gives
                            // DELETE FROM notes WHERE id=='7'.
                            sb.append(c.name() + "==" + toSqlLiteral(f.get(item)));
                            isPrimaryAdded = true;
                            break;
                        } else {
                            sb.append(f.getName() + "==" + toSqlLiteral(f.get(item)));
                            isPrimaryAdded = true;
                            break;
                        }
                    }
                }
                if (isPrimaryAdded)
                    break;
            }

            Log.i(Constants.TAG, "################################## " + sb.toString());
            return sb.toString();
        } catch (Exception e) {
            Log.e(Constants.TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * The condition picks the mode. Null falls back to the first primary-key field, exactly as
     * deleteStatment(item) does. An empty string writes nothing after WHERE, and any other text is
     * appended verbatim as raw SQL.
     */
    public String deleteStatment(Object item, String condition) {
        try {
            Class<?> clazz = item.getClass();
            StringBuilder sb = new StringBuilder();
            sb.append("DELETE FROM ");

            boolean hasAnnotationTableName = false;
            for (Annotation a : clazz.getDeclaredAnnotations()) {
                if (!(a instanceof Table)) continue;
                Table t = (Table) a;
                if (t.name() != null) {
                    if (!t.name().isEmpty()) {
                        sb.append(t.name());
                        hasAnnotationTableName = true;
                    }
                }
            }
            if (!hasAnnotationTableName)
                sb.append(clazz.getSimpleName());

            sb.append(" WHERE ");

            if (condition == null) {
                for (Field f : clazz.getDeclaredFields()) {
                    boolean isPrimaryAdded = false;
                    f.setAccessible(true);
                    for (Annotation a : f.getDeclaredAnnotations()) {
                        if (!(a instanceof Column)) continue;
                        Column c = (Column) a;
                        if (c.isPrimaryKey()) {
                            if (c.name() != null && !c.name().isEmpty()) {
                                sb.append(c.name() + "==" + toSqlLiteral(f.get(item)));
                                isPrimaryAdded = true;
                                break;
                            } else {
                                sb.append(f.getName() + "==" + toSqlLiteral(f.get(item)));
                                isPrimaryAdded = true;
                                break;
                            }
                        }
                    }
                    if (isPrimaryAdded)
                        break;
                }
            } else if (!condition.isEmpty()) {
                // Appended unquoted, so any values inside the condition must be escaped by the
                // caller.
                sb.append(condition);
            }
            Log.i(Constants.TAG, "################################## " + sb.toString());
            return sb.toString();
        } catch (Exception e) {
            Log.e(Constants.TAG, String.valueOf(e.getMessage()));
            return null;
        }
    }

    /**
     * Builds INSERT INTO with a column list and a matching VALUES list. Column annotations are not
     * read here, so the column list uses the Java field names even where a Column name is set.
     */
    public String insertStatment(Object item) {
        try {
            Class<?> clazz = item.getClass();
            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO ");

            boolean hasTableAnnotationName = false;
            for (Annotation a : clazz.getDeclaredAnnotations()) {
                if (!(a instanceof Table)) continue;
                Table tbl = (Table) a;
                if (tbl.name() == null) continue;
                if (tbl.name().isEmpty()) continue;
                sb.append(tbl.name());
                hasTableAnnotationName = true;
            }

            if (!hasTableAnnotationName)
                sb.append(clazz.getSimpleName());

            sb.append(" (");

            for (Field f : clazz.getDeclaredFields()) {
                if (f.getName().contains("$change")) continue;
                if (f.getName().contains("VersionUID")) continue;
                // Each name is followed by " ,", and the last comma is later swapped for ") VALUES
                // ( ".
                sb.append(f.getName() + " ,");
            }

            sb.replace(sb.length() - 1, sb.length(), ") VALUES ( ");

            // A second pass with the same two filters, so the nth value lines up with the nth
            // column name; that pairing depends on both getDeclaredFields calls returning the same
            // order.
            for (Field f : clazz.getDeclaredFields()) {
                if (f.getName().contains("$change")) continue;
                if (f.getName().contains("VersionUID")) continue;
                f.setAccessible(true);
                // Every field gets an explicit value here, a primary key included, and a null
                // object field becomes NULL.
                sb.append(toSqlLiteral(f.get(item)) + " ,");


            }

            // Example: fields id 7 and title Hi give INSERT INTO notes (id ,title ) VALUES ( '7'
            // ,'Hi' );
            sb.replace(sb.length() - 1, sb.length(), ");");
            Log.i(Constants.TAG, "###################### " + sb.toString());
            return sb.toString();

        } catch (Exception e) {
            // Failures here are logged at info level, unlike the Log.e used by the other builders,
            // and the method then falls through to return null.
            Log.i(Constants.TAG, String.valueOf(e.getMessage()));
        }
        return null;
    }


}
