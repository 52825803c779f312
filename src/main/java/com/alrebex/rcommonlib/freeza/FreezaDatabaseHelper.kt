/*
 * Base for helpers exposing a Context-bound open-helper proxy and its database.
 */
package com.alrebex.rcommonlib.freeza

import android.content.Context

abstract class FreezaDatabaseHelper {

    private lateinit var proxyOpenHelper: ProxyOpenHelper

    /**
     * Must run before either getter; reading the unset lateinit field throws.
     */
    fun init(context: Context) {
        proxyOpenHelper = OpenHelperProxy(context, this)
    }

    val databaseHelper: ProxyOpenHelper
        get() = proxyOpenHelper

    val database: Database
        get() = proxyOpenHelper.database

}
