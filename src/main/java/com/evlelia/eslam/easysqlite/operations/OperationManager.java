/*
 * Thin facade that forwards model-to-values and cursor-to-list mapping to Converter and resolves a
 * model's table name from its annotation.
 */
package com.evlelia.eslam.easysqlite.operations;

import android.content.ContentValues;
import android.database.Cursor;

import com.evlelia.eslam.easysqlite.annotations.Table;
import com.evlelia.eslam.easysqlite.utils.Converter;
import com.evlelia.eslam.easysqlite.utils.Statments;

import java.lang.annotation.Annotation;
import java.util.List;

public class OperationManager {
    Statments statments = new Statments();
    Converter converter = new Converter();

    public ContentValues valueFromModel(Object obj) {
        return converter.valuesFromModel(obj);
    }

    /**
     * Uses the first Table annotation with a non-empty name, else the simple class name; a class
     * Note annotated with name notes maps to notes, and without the annotation to Note.
     */
    public String getTableName(Object obj) {
        Annotation[] tanno = obj.getClass().getDeclaredAnnotations();

        for (Annotation a : tanno) {
            if (!(a instanceof Table)) continue;
            Table t = (Table) a;
            if (t.name() != null && !t.name().isEmpty())
                return t.name();
        }

        return obj.getClass().getSimpleName();
    }

    public List<Object> listFromCursor(Cursor cur,Object obj) {
        return converter.listFromCursor(cur,obj);
    }

}
