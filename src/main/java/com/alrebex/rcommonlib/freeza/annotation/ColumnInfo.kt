package com.alrebex.rcommonlib.freeza.annotation

/** 字段对应的列 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class ColumnInfo(val name: String)
