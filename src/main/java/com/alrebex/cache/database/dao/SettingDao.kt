/*
 * Keeps Setting rows per unit id. updateOrAddSetting looks up the unit's row first, then updates
 * it or inserts a new one. The read methods return every row, the row for one unit id, or a
 * fallback that is never null.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.Setting
import com.alrebex.rcommonlib.freeza.FreezaDao
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper
import com.alrebex.rcommonlib.freeza.annotation.Parameter

class SettingDao(db: FreezaDatabaseHelper): FreezaDao(db) {

    fun updateOrAddSetting(setting: Setting, @Parameter(columnName = "unit_id") unitId: String = setting.unitId) {
        val select = getSettingByUnitId(unitId)
        if (select == null) {
            insert(setting)
        } else {
            update(setting, { arrayOf(unitId) }, null)
        }
    }

    fun getSettingAll(): List<Setting> {
        return select(Setting::class.java, null, null, null, null)
    }

    fun getSettingByDefault(defaultAdType: String): Setting {
        return selectSettingByDefault(defaultAdType)
    }

    /**
     * The annotation binds this parameter to unit_id, so defaultAdType is matched as a unit id.
     * With several matches the first row is used; with none, a new unsaved Setting is built with
     * unitId set to that value.
     */
    private fun selectSettingByDefault(@Parameter(columnName = "unit_id") defaultAdType: String): Setting {
        val select = select(Setting::class.java, { arrayOf(defaultAdType) }, null, null, null)
        return if (select.isNotEmpty()) {
            select[0]
        } else {
            Setting().apply {
                unitId = defaultAdType
            }
        }
    }

    fun getSettingByUnitId(@Parameter(columnName = "unit_id") unitId: String): Setting? {
        return select(Setting::class.java, { arrayOf(unitId) }, null, null, 1).firstOrNull()
    }
}
