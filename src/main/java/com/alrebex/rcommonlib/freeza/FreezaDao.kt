/*
 * Maps entity objects to SQLite rows through a FreezaDatabaseHelper, taking table and column
 * metadata from its databaseHelper and running statements on its database. Subclasses call delete,
 * update and select from their own methods. Each of these reads the calling method's name from the
 * stack, finds that method among the subclass's declared methods, and takes the @Parameter column
 * names from its parameters. Those names are paired by position with the values returned by
 * whereFunc. WhereClauseBuilder turns the columns and optional condition strings into clause and
 * argument strings. Writes pass entity fields through getValues and toContentValues, and query
 * results are mapped back to objects by CursorMapper.
 */
package com.alrebex.rcommonlib.freeza

import android.content.ContentValues
import android.text.TextUtils
import com.alrebex.rcommonlib.freeza.annotation.Parameter
import com.alrebex.rcommonlib.freeza.manager.CursorMapper
import com.alrebex.rcommonlib.freeza.manager.SqlValueFormatter
import com.alrebex.rcommonlib.freeza.manager.WhereClauseBuilder
import java.lang.reflect.Method
import java.util.regex.Pattern

abstract class FreezaDao(private val dbHelper: FreezaDatabaseHelper) {

    fun <T> insert(entity: T): Long {
        // Passing false leaves out an auto-increment primary key so the database assigns it; the
        // return value is whatever the database's insert returns.
        val contentValues = toContentValues(getValues(entity, false))
        return dbHelper.database.insert(
                dbHelper.databaseHelper.getTableName(entity!!.javaClass),
                null,
                contentValues
        )
    }

    /**
     * Both a whereFunc and at least one where value are required: when whereFunc is null, the
     * columns and clause stay null and the empty-clause check throws, so this method cannot delete
     * every row of a table.
     */
    fun <T : Any> delete(
            clazz: Class<T>,
            whereFunc: (() -> Array<Any>)?,
            whereConditionFunc: (() -> Array<String>)?
    ): Int {
        val tableName = dbHelper.databaseHelper.getTableName(clazz)
        val whereBuilder = WhereClauseBuilder(dbHelper)
        val whereArgsArray = whereFunc?.invoke()
        // stackTrace[1] is the calling DAO method, whose parameters carry the @Parameter column names
        val columns = whereArgsArray?.let { getWhereColumns(findDeclaredMethod(Throwable().stackTrace[1].methodName),
            it) }
        // Slots are filled from index 0 in parameter order, so a null first slot means the calling
        // method had no @Parameter annotation or could not be found by name.
        if (columns != null && columns[0] == null) {
            throw java.lang.NullPointerException("Delete has no found Parameter Annotation with arguments")
        }
        val whereClause = columns?.let {
            whereBuilder.buildWhereClause(it, whereConditionFunc?.invoke())
        }
        if (TextUtils.isEmpty(whereClause)) {
            throw java.lang.NullPointerException("Delete where clause is empty.")
        }
        val whereArgs = if (whereArgsArray != null) {
            whereBuilder.buildWhereArgs(whereArgsArray)
        } else emptyArray()
        if (whereArgs.isEmpty()) {
            throw java.lang.NullPointerException("Delete where args is empty.")
        }
        // whereClause cannot be null here, because TextUtils.isEmpty would have returned true and
        // the method would have thrown.
        return dbHelper.database.delete(tableName, whereClause!!, whereArgs)
    }

    fun <T> update(
            entity: T,
            whereFunc: (() -> Array<Any>)?,
            whereConditionFunc: (() -> Array<String>)?
    ): Int {
        // Every mapped column except an auto-increment primary key is written, and null field
        // values become SQL NULL through putNull.
        val clazz = entity!!.javaClass
        val tableName = dbHelper.databaseHelper.getTableName(clazz)
        val contentValues = toContentValues(getValues(entity, false))
        val whereBuilder = WhereClauseBuilder(dbHelper)
        val whereArgsArray = whereFunc?.invoke()
        // The Throwable is created inside update, so frame 0 is update itself and frame 1 is the
        // DAO method that called it; moving this lookup into a helper would shift the frame and
        // read the wrong name.
        val columns = whereArgsArray?.let { getWhereColumns(findDeclaredMethod(Throwable().stackTrace[1].methodName),
            it) }
        if (columns != null && columns[0] == null) {
            throw java.lang.NullPointerException("Update has no found Parameter Annotation with arguments")
        }
        val whereClause = columns?.let {
            whereBuilder.buildWhereClause(it, whereConditionFunc?.invoke())
        }
        if (TextUtils.isEmpty(whereClause)) {
            throw java.lang.NullPointerException("Update where clause is empty.")
        }
        val whereArgs = if (whereArgsArray != null) {
            whereBuilder.buildWhereArgs(whereArgsArray)
        } else emptyArray()
        if (whereArgs.isEmpty()) {
            throw java.lang.NullPointerException("Update where args is empty.")
        }
        return dbHelper.database.update(
                tableName,
                contentValues,
                whereClause!!,
                whereArgs
        )
    }

    /**
     * Unlike delete and update, select allows no where clause and then returns all rows; a null or
     * empty orderBy is sent as null, and a limit of 10 is sent as the text "10".
     */
    fun <T : Any> select(
            clazz: Class<T>,
            whereFunc: (() -> Array<Any>)?,
            whereConditionFunc: (() -> Array<String>)?,
            orderBy: String?,
            limit: Int?
    ): List<T> {
        val tableName = dbHelper.databaseHelper.getTableName(clazz)
        val whereBuilder = WhereClauseBuilder(dbHelper)
        val whereArgs = whereFunc?.invoke()
        val columns = whereArgs?.let { getWhereColumns(findDeclaredMethod(Throwable().stackTrace[1].methodName),
            it) }
        if (columns != null && columns[0] == null) {
            throw java.lang.NullPointerException("Select has no found Parameter Annotation with arguments")
        }
        val whereClause = columns?.let {
            whereBuilder.buildWhereClause(it, whereConditionFunc?.invoke())
        }
        val cursor = dbHelper.database.query(
                tableName,
                if (TextUtils.isEmpty(whereClause)) null else whereClause,
                if (whereArgs != null) whereBuilder.buildWhereArgs(whereArgs) else null,
                if (TextUtils.isEmpty(orderBy)) null else orderBy,
                limit?.toString()
        )
        return CursorMapper(dbHelper).mapCursor(cursor, clazz)
    }

    fun execute(
            vararg params: Any,
            block: () -> String
    ) {
        // The SQL comes from the block with {…} placeholders, and each placeholder is replaced in
        // order by the next param formatted through SqlValueFormatter.
        val originalSql = block.invoke()
        val sql = formatSql(originalSql, *params)
        dbHelper.database.execSQL(sql)
    }

    /**
     * @param [getPrimaryKey] 可以获取自增长的主键Key
     * */
    private fun <T> getValues(entity: T, getPrimaryKey: Boolean = true): Map<String, Any?> {
        val values: MutableMap<String, Any?> = mutableMapOf()
        val tableName = dbHelper.databaseHelper.getTableName(entity!!.javaClass)
        // Each column's value is read by reflection from the entity's field and keyed by column
        // name.
        dbHelper.databaseHelper.getFieldColumns(tableName).forEach { fieldColumn ->
            if (!getPrimaryKey && fieldColumn.isPrimaryKey && fieldColumn.isAutoIncrement) {
                return@forEach
            }
            val value = fieldColumn.field.get(entity)
            values[fieldColumn.columnName] = value
        }
        return values
    }

    private fun toContentValues(dataValues: Map<String, Any?>) = ContentValues().apply {
        dataValues.iterator().forEach {
            // Only null, String, Long, Double, Int and Boolean are accepted; any other type, such
            // as Float or ByteArray, throws before the database is touched.
            when (it.value) {
                null -> putNull(it.key)
                is String -> put(it.key, it.value as String)
                is Long -> put(it.key, it.value as Long)
                is Double -> put(it.key, it.value as Double)
                is Int -> put(it.key, it.value as Int)
                is Boolean -> put(it.key, it.value as Boolean)
                else -> throw IllegalArgumentException("Not support special argument ${it.value}.")
            }
        }
    }

    private fun getWhereColumns(
            targetMethod: Method?,
            whereArgsArray: Array<Any>
    ): Array<String?>? {
        // The array has one slot for each where value, and every slot stays null until an
        // annotated parameter fills it.
        val whereColumns: Array<String?>? = Array(whereArgsArray.size) { null }
        var argsAnnotations: Array<Array<Annotation>>? = null
        if (targetMethod != null) {
            argsAnnotations =
                    targetMethod.parameterAnnotations
        }
        if (whereColumns != null && argsAnnotations != null) {
            var i = 0
            // i advances only on annotated parameters and takes only the first @Parameter of each,
            // so for (id: Int, @Parameter name: String) the name column goes into slot 0.
            for (annotations in argsAnnotations) {
                for (annotation in annotations) {
                    if (annotation is Parameter) {
                        whereColumns[i++] = annotation.columnName
                        break
                    }
                }
            }
        }
        return whereColumns
    }

    /**
     * The match is by name only, so with overloads the first method of that name in
     * declaredMethods wins; only methods declared directly on the concrete subclass are searched.
     */
    private fun findDeclaredMethod(findMethodName: String): Method? {
        javaClass.declaredMethods.forEach { method ->
            if (method.name == findMethodName) {
                return method
            }
        }
        return null
    }

    private fun formatSql(originalSql: String, vararg params: Any?): String {
        var sql = originalSql
        // The pattern matches a brace pair with any content that contains no closing brace, such
        // as {id} or {}.
        val pattern = Pattern.compile("\\{([^}])*\\}")
        val matcher = pattern.matcher(sql)
        var paramIndex = 0
        while (matcher.find()) {
            val matchedString = matcher.group()
            // There must be at least as many params as placeholders, because each match consumes
            // the next param in order.
            val param = params[paramIndex]
            val paramSql = SqlValueFormatter.format(param)
            sql = sql.replaceFirst(matchedString, paramSql)
            paramIndex++
        }
        return sql
    }

}
