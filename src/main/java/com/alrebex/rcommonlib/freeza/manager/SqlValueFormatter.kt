/*
 * Turns a value into SQL literal text. Null becomes NULL, booleans become 1 or 0, and numbers stay
 * as written. Anything else is single-quoted with inner quotes doubled, so it's becomes 'it''s'.
 */
package com.alrebex.rcommonlib.freeza.manager

/**
 * 将参数写成 SQL 字面量
 */
object SqlValueFormatter {

    fun format(value: Any?): String {
        return when (value) {
            null -> "NULL"
            is Boolean -> if (value) "1" else "0"
            is Number -> value.toString()
            else -> "'" + value.toString().replace("'", "''") + "'"
        }
    }
}
