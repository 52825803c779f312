/*
 * Turns every cursor row into a new entity of the requested class. It sets fields from the column
 * list of that class's table, then closes the cursor.
 */
package com.alrebex.rcommonlib.freeza.manager

import android.database.Cursor
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper

/**
 * 将查询结果的每一行转为实体
 */
class CursorMapper(private val dbHelper: FreezaDatabaseHelper) {

    fun <T : Any> mapCursor(cursor: Cursor, clazz: Class<T>): List<T> {
        val columns = dbHelper.databaseHelper.getFieldColumns(dbHelper.databaseHelper.getTableName(clazz))
        val list = mutableListOf<T>()
        // use closes the cursor even if setting a field throws.
        cursor.use {
            while (it.moveToNext()) {
                val entity = newEntity(clazz)
                columns.forEach { column ->
                    val index = it.getColumnIndex(column.columnName)
                    // A column absent from the query result has index -1, and its field keeps the
                    // value newEntity gave it.
                    if (index >= 0) {
                        val type = column.field.type
                        // 可空的包装类型读到 NULL 时保持 null
                        column.field.set(entity, if (it.isNull(index) && !type.isPrimitive && type != String::class.java) null else when (type) {
                            String::class.java -> it.getString(index) ?: ""
                            Int::class.javaPrimitiveType, Int::class.javaObjectType -> it.getInt(index)
                            Long::class.javaPrimitiveType, Long::class.javaObjectType -> it.getLong(index)
                            Double::class.javaPrimitiveType, Double::class.javaObjectType -> it.getDouble(index)
                            Float::class.javaPrimitiveType, Float::class.javaObjectType -> it.getFloat(index)
                            Boolean::class.javaPrimitiveType, Boolean::class.javaObjectType -> it.getInt(index) != 0
                            else -> it.getString(index)
                        })
                    }
                }
                list.add(entity)
            }
        }
        return list
    }

    /** 用参数最少的构造函数创建实体，参数先取空值，之后由各列覆盖 */
    private fun <T : Any> newEntity(clazz: Class<T>): T {
        // Takes the constructor with the fewest parameters, such as the no-argument one Kotlin
        // generates when every primary-constructor parameter has a default.
        val constructor = clazz.declaredConstructors.minByOrNull { it.parameterCount }!!
        constructor.isAccessible = true
        // Primitives get zero or false, String gets the empty string, and any other type gets
        // null.
        val args = constructor.parameterTypes.map { type ->
            when (type) {
                String::class.java -> ""
                Int::class.javaPrimitiveType -> 0
                Long::class.javaPrimitiveType -> 0L
                Double::class.javaPrimitiveType -> 0.0
                Float::class.javaPrimitiveType -> 0f
                Boolean::class.javaPrimitiveType -> false
                else -> null
            }
        }
        return clazz.cast(constructor.newInstance(*args.toTypedArray()))!!
    }
}
