/*
 * Stores one Template per unit id. updateOrAddTemplate looks up the unit's row and updates it when
 * found, otherwise it inserts.
 */
package com.alrebex.cache.database.dao

import com.alrebex.cache.database.entity.Template
import com.alrebex.rcommonlib.freeza.FreezaDao
import com.alrebex.rcommonlib.freeza.FreezaDatabaseHelper
import com.alrebex.rcommonlib.freeza.annotation.Parameter

class TemplateDao(db: FreezaDatabaseHelper) : FreezaDao(db) {

    fun updateOrAddTemplate(template: Template, @Parameter(columnName = "unit_id") unitId: String = template.unitId) {
        val saved = getTemplateByUnitId(unitId)
        if (saved == null) {
            insert(template)
        } else {
            update(template, { arrayOf(unitId) }, null)
        }
    }

    fun getTemplateByUnitId(@Parameter(columnName = "unit_id") unitId: String): Template? {
        // No row limit is passed, so every match for the unit is read and only the first is
        // returned.
        return select(Template::class.java, { arrayOf(unitId) }, null, null, null).firstOrNull()
    }
}
