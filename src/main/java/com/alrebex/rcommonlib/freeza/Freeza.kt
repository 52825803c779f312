/*
 * Builds a FreezaDatabaseHelper subclass and binds it to a Context.
 */
package com.alrebex.rcommonlib.freeza

import android.content.Context

class Freeza {

    class DatabaseBuilder(private val context: Context) {

        fun <T : FreezaDatabaseHelper> build(kclass: Class<T>): T {
            // Reflection needs an accessible no-argument constructor; otherwise this throws.
            val instance = kclass.newInstance()
            instance.init(this@DatabaseBuilder.context)
            return instance
        }

    }
}
