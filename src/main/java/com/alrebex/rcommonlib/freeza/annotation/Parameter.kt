package com.alrebex.rcommonlib.freeza.annotation

/** DAO 方法的参数作为 where 条件时对应的列 */
@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.RUNTIME)
annotation class Parameter(val columnName: String)
