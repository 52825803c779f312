/*
 * Maps entity classes to table names and column lists, and gives each column its reflected field
 * plus primary-key and auto-increment flags.
 */
package com.alrebex.rcommonlib.freeza

import java.lang.reflect.Field

/**
 * 实体与数据表的映射
 */
interface ProxyOpenHelper {

    val database: Database

    /** 实体的表名，第一次使用时创建该表 */
    fun getTableName(clazz: Class<*>): String

    /** 表的各列与实体字段 */
    fun getFieldColumns(tableName: String): List<FieldColumn>

    class FieldColumn(
        val field: Field,
        val columnName: String,
        val isPrimaryKey: Boolean,
        val isAutoIncrement: Boolean
    )
}
