package com.alrebex.rcommonlib.freeza.annotation

/** 实体对应的数据表 */
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Entity(val tableName: String)
