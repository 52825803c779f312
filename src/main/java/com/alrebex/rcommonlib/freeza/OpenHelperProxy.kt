/*
 * Implements ProxyOpenHelper on top of SQLiteOpenHelper, naming the database file after the helper
 * class plus .db at version 1. No table is created in onCreate. Instead, getTableName creates the
 * table for an @Entity class on first use and records its columns, and getFieldColumns then
 * returns them by table name. Columns come from the @ColumnInfo fields of the class and its
 * superclasses.
 */
package com.alrebex.rcommonlib.freeza

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey
import java.util.concurrent.ConcurrentHashMap

/**
 * 以 SQLiteOpenHelper 实现的 [ProxyOpenHelper]，数据库名取自数据库类名
 */
internal class OpenHelperProxy(context: Context, helper: FreezaDatabaseHelper) :
    SQLiteOpenHelper(context, helper.javaClass.simpleName + ".db", null, 1), ProxyOpenHelper {

    private val tableColumns = ConcurrentHashMap<String, List<ProxyOpenHelper.FieldColumn>>()

    override val database: Database
        get() = Database(writableDatabase)

    override fun onCreate(db: SQLiteDatabase) {}

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    override fun getTableName(clazz: Class<*>): String {
        val entity = clazz.getAnnotation(Entity::class.java)
            ?: throw IllegalArgumentException("${clazz.name} is not an @Entity")
        val tableName = entity.tableName
        // A table's columns are known only after getTableName has run for its class in this
        // process; before that, getFieldColumns returns an empty list.
        if (!tableColumns.containsKey(tableName)) {
            val columns = columnsOf(clazz)
            writableDatabase.execSQL("CREATE TABLE IF NOT EXISTS $tableName (" +
                    columns.joinToString(", ") { "${it.columnName} ${sqlType(it)}" } + ")")
            tableColumns[tableName] = columns
        }
        return tableName
    }

    override fun getFieldColumns(tableName: String): List<ProxyOpenHelper.FieldColumn> {
        return tableColumns[tableName] ?: emptyList()
    }

    private fun columnsOf(clazz: Class<*>): List<ProxyOpenHelper.FieldColumn> {
        val columns = mutableListOf<ProxyOpenHelper.FieldColumn>()
        var type: Class<*>? = clazz
        // Walks up the superclass chain to Any, so inherited annotated fields also become columns,
        // listed after the subclass's own fields.
        while (type != null && type != Any::class.java) {
            type.declaredFields.forEach { field ->
                val column = field.getAnnotation(ColumnInfo::class.java) ?: return@forEach
                val primaryKey = field.getAnnotation(PrimaryKey::class.java)
                field.isAccessible = true
                columns.add(ProxyOpenHelper.FieldColumn(field, column.name, primaryKey != null,
                    primaryKey?.autoGenerate == true))
            }
            type = type.superclass
        }
        return columns
    }

    private fun sqlType(column: ProxyOpenHelper.FieldColumn): String {
        val type = when (column.field.type) {
            String::class.java -> "TEXT"
            // Only String and primitive double or float are matched here. Every other type,
            // including boxed Double and Boolean, becomes INTEGER.
            Double::class.javaPrimitiveType, Float::class.javaPrimitiveType -> "REAL"
            else -> "INTEGER"
        }
        return when {
            column.isAutoIncrement -> "INTEGER PRIMARY KEY AUTOINCREMENT"
            column.isPrimaryKey -> "$type PRIMARY KEY"
            else -> type
        }
    }
}
