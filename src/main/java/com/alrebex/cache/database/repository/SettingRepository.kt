/*
 * Serves settings from a memory map keyed by unit id, placed in front of the settings DAO. Each
 * setting is loaded on first request and dropped again when that unit's setting is written. Each
 * default getter follows one pattern: it checks its fixed default key, and otherwise reads the
 * default row from the DAO and remembers it. Listing all settings always goes to the DAO.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.SettingDao
import com.alrebex.cache.database.entity.Setting

object SettingRepository {
    private val settingDao: SettingDao = CacheDatabase.getInstance().settingDao()
    /**
     * Lives as long as the object, and an entry is dropped only in updateOrAddSetting, so a DAO
     * change made by other code is not seen here until then.
     */
    private val settingCache: MutableMap<String, Setting> = mutableMapOf()

    fun updateOrAddSetting(setting: Setting) {
        settingDao.updateOrAddSetting(setting)
        // Evicts the written setting rather than storing it, so the next read of this unit id goes
        // back to the DAO.
        settingCache.remove(setting.unitId)
    }

    /**
     * Reads the DAO directly and neither fills nor checks the cache.
     */
    fun getSettingAll(): List<Setting> {
        return settingDao.getSettingAll()
    }

    fun getSettingByDefaultSplash(): Setting {
        // This hits only if an entry was stored under KEY_DEF_SPLASH. The fetch below stores it
        // under the returned setting's unitId, so the two must match for later calls to skip the
        // DAO; the other default getters work the same way.
        return if (settingCache.containsKey(Setting.KEY_DEF_SPLASH)) {
            // The map's values are non-null, so a present key means get returns a Setting.
            settingCache.get(Setting.KEY_DEF_SPLASH)!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault(Setting.KEY_DEF_SPLASH)
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultInterstitial(): Setting {
        return if (settingCache.containsKey(Setting.KEY_DEF_INTERSTITIAL)) {
            settingCache.get(Setting.KEY_DEF_INTERSTITIAL)!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault(Setting.KEY_DEF_INTERSTITIAL)
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultNative(): Setting {
        return if (settingCache.containsKey(Setting.KEY_DEF_NATIVE)) {
            settingCache.get(Setting.KEY_DEF_NATIVE)!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault(Setting.KEY_DEF_NATIVE)
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultRewardVideo(): Setting {
        return if (settingCache.containsKey(Setting.KEY_DEF_REWARDVIDEO)) {
            settingCache.get(Setting.KEY_DEF_REWARDVIDEO)!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault(Setting.KEY_DEF_REWARDVIDEO)
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultNativeIcon(): Setting {
        return if (settingCache.containsKey(Setting.KEY_DEF_NATIVE_ICON)) {
            settingCache.get(Setting.KEY_DEF_NATIVE_ICON)!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault(Setting.KEY_DEF_NATIVE_ICON)
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultBanner(): Setting {
        return if (settingCache.containsKey(Setting.KEY_DEF_BANNER)) {
            settingCache.get(Setting.KEY_DEF_BANNER)!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault(Setting.KEY_DEF_BANNER)
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultFlowIcon(): Setting {
        return if (settingCache.containsKey(Setting.KEY_DEF_FLOWICON)) {
            settingCache.get(Setting.KEY_DEF_FLOWICON)!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault(Setting.KEY_DEF_FLOWICON)
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    /**
     * A unit id with no row yields null, and that miss is not remembered, so each later call for
     * it queries the DAO again.
     */
    fun getSettingByUnitId(unitId: String): Setting? {
        return if (settingCache.containsKey(unitId)) {
            settingCache.get(unitId)
        } else {
            // only settings found in the database are cached
            settingDao.getSettingByUnitId(unitId)?.let {
                settingCache[unitId] = it
                // Returns from the whole method, not just from the let block.
                return it
            }
        }
    }
}
