/*
 * Callback interface that receives a value of type T through onChange.
 */
package com.alrebex.cache

/**
 * 缓存数据变化时的回调
 */
interface ChangeListener<T> {
    fun onChange(data: T)
}
