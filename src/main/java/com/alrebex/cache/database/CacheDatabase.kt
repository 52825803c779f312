/*
 * A process-wide database helper built lazily through Freeza on the application context. It hands
 * out DAOs for unit settings, templates and each ad type's offers, and each accessor builds a new
 * DAO around this helper.
 */
package com.alrebex.cache.database

import com.alrebex.RContext
import com.alrebex.cache.database.dao.BannerDao
import com.alrebex.cache.database.dao.FlowIconDao
import com.alrebex.cache.database.dao.InterstitialDao
import com.alrebex.cache.database.dao.NativeDao
import com.alrebex.cache.database.dao.NativeIconDao
import com.alrebex.cache.database.dao.RewardVideoDao
import com.alrebex.cache.database.dao.SettingDao
import com.alrebex.cache.database.dao.SplashDao
import com.alrebex.cache.database.dao.TemplateDao
import com.alrebex.rcommonlib.freeza.Freeza
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper

/**
 * SDK 的缓存数据库：广告位设置、模板与各类型广告的 offer
 */
class CacheDatabase : FreezaDatabaseHelper() {

    fun settingDao() = SettingDao(this)

    fun templateDao() = TemplateDao(this)

    fun bannerDao() = BannerDao(this)

    fun splashDao() = SplashDao(this)

    fun rewardVideoDao() = RewardVideoDao(this)

    fun interstitialDao() = InterstitialDao(this)

    fun nativeDao() = NativeDao(this)

    fun nativeIconDao() = NativeIconDao(this)

    fun flowIconDao() = FlowIconDao(this)

    companion object {
        @Volatile
        private var instance: CacheDatabase? = null

        @JvmStatic
        fun getInstance(): CacheDatabase {
            // Double-checked locking on the volatile field builds the helper only once across
            // threads. The first call needs RContext.init to have run.
            return instance ?: synchronized(this) {
                instance ?: Freeza.DatabaseBuilder(RContext.getInstance().context)
                    .build(CacheDatabase::class.java).also { instance = it }
            }
        }
    }
}
