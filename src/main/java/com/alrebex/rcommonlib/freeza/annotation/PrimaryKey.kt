package com.alrebex.rcommonlib.freeza.annotation

/** 主键，autoGenerate 为自增 */
@Target(AnnotationTarget.FIELD)
@Retention(AnnotationRetention.RUNTIME)
annotation class PrimaryKey(val autoGenerate: Boolean = false)
