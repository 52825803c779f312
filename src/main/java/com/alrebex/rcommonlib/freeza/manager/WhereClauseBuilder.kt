/*
 * Builds a parameterized where clause and its matching string arguments.
 */
package com.alrebex.rcommonlib.freeza.manager

import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper

/**
 * 由列名与比较符（缺省为 =）组成 where 条件
 */
class WhereClauseBuilder(private val dbHelper: FreezaDatabaseHelper) {

    fun buildWhereClause(columns: Array<String?>, conditions: Array<String>?): String {
        // For example, columns [a, b] with conditions [>] give "a > ? AND b = ?". A missing or
        // shorter conditions array falls back to =.
        return columns.mapIndexed { i, column -> "$column ${conditions?.getOrNull(i) ?: "="} ?" }
            .joinToString(" AND ")
    }

    fun buildWhereArgs(args: Array<Any>): Array<String> {
        return Array(args.size) { i ->
            val arg = args[i]
            // Booleans become 1 or 0 to match the INTEGER columns they are stored in.
            if (arg is Boolean) (if (arg) "1" else "0") else arg.toString()
        }
    }
}
