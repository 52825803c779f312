/*
 * Thin wrapper that passes each call straight to a SQLiteDatabase. Its constructor is internal, so
 * instances come from inside the module, for example OpenHelperProxy.database. Return values are
 * the platform's: insert gives the new row id or -1, and delete and update give the number of
 * affected rows.
 */
package com.alrebex.rcommonlib.freeza

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * 数据库操作，表在第一次使用其实体时创建
 */
class Database internal constructor(private val db: SQLiteDatabase) {

    fun insert(table: String, nullColumnHack: String?, values: ContentValues): Long {
        return db.insert(table, nullColumnHack, values)
    }

    fun delete(table: String, whereClause: String, whereArgs: Array<String>): Int {
        return db.delete(table, whereClause, whereArgs)
    }

    fun update(table: String, values: ContentValues, whereClause: String, whereArgs: Array<String>): Int {
        return db.update(table, values, whereClause, whereArgs)
    }

    fun query(table: String, selection: String?, selectionArgs: Array<String>?, orderBy: String?, limit: String?): Cursor {
        return db.query(table, null, selection, selectionArgs, null, null, orderBy, limit)
    }

    fun execSQL(sql: String) {
        db.execSQL(sql)
    }
}
