package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.SettingDao
import com.alrebex.cache.database.entity.Setting

object SettingRepository {
    private val settingDao: SettingDao = CacheDatabase.getInstance().settingDao()
    private val settingCache: MutableMap<String, Setting> = mutableMapOf()

    fun updateOrAddSetting(setting: Setting) {
        settingDao.updateOrAddSetting(setting)
        settingCache.remove(setting.unitId)
    }

    fun getSettingAll(): List<Setting> {
        return settingDao.getSettingAll()
    }

    fun getSettingByDefaultSplash(): Setting {
        return if (settingCache.containsKey("def_splash")) {
            settingCache.get("def_splash")!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault("def_splash")
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultInterstitial(): Setting {
        return if (settingCache.containsKey("def_iv")) {
            settingCache.get("def_iv")!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault("def_iv")
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultNative(): Setting {
        return if (settingCache.containsKey("def_native")) {
            settingCache.get("def_native")!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault("def_native")
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultRewardVideo(): Setting {
        return if (settingCache.containsKey("def_rv")) {
            settingCache.get("def_rv")!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault("def_rv")
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultNativeIcon(): Setting {
        return if (settingCache.containsKey("def_native_icon")) {
            settingCache.get("def_native_icon")!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault("def_native_icon")
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultBanner(): Setting {
        return if (settingCache.containsKey("def_banner")) {
            settingCache.get("def_banner")!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault("def_banner")
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByDefaultFlowIcon(): Setting {
        return if (settingCache.containsKey("def_flowicon")) {
            settingCache.get("def_flowicon")!!
        } else {
            val settingByDefault =
                settingDao.getSettingByDefault("def_flowicon")
            settingCache[settingByDefault.unitId] = settingByDefault
            settingByDefault
        }
    }

    fun getSettingByUnitId(unitId: String): Setting? {
        return if (settingCache.containsKey(unitId)) {
            settingCache.get(unitId)
        } else {
            // only settings found in the database are cached
            settingDao.getSettingByUnitId(unitId)?.let {
                settingCache[unitId] = it
                return it
            }
        }
    }
}
