/*
 * Builds a Template stamped with the current time from a JSON object. Returns null when the object
 * or its template_id is missing.
 */
package com.alrebex.core

import com.alrebex.cache.database.entity.Template

import org.json.JSONObject

/**
 * 解析模板接口下发的广告位模板
 */
class TemplateParser {

    fun parse(unitId: String, data: JSONObject?): Template? {
        data ?: return null
        if (!data.has("template_id")) return null
        return Template(unitId, data.optInt("template_id"), System.currentTimeMillis())
    }
}
