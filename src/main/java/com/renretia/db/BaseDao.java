package com.renretia.db;

import android.content.Context;
import android.database.Cursor;

import java.util.List;

/**
 * Base of the table DAOs: the operations each table provides, and cursor reads by column name.
 */
public abstract class BaseDao<T> {

    protected Context context;
    protected DatabaseHelper helper;

    public abstract int insert(T bean);

    public abstract int update(T bean);

    public abstract boolean delete(int id);

    public abstract List<T> queryAll();

    public abstract boolean isExist(String did);

    public abstract T queryByID(int id);

    public abstract T queryByDID(String did);

    public String getString(Cursor cursor, String param) {
        // getColumnIndex gives -1 for a column the cursor lacks, and reading index -1 throws, so
        // param must be a selected column.
        return cursor.getString(cursor.getColumnIndex(param));
    }

    public int getInt(Cursor cursor, String param) {
        // Same precondition as getString.
        return cursor.getInt(cursor.getColumnIndex(param));
    }
}
