/*
 * Keeps recent templates in an LruCache built with 7, in front of the template DAO. As a change
 * listener, it writes each changed template through to the DAO and refreshes the cached copy only
 * when one is already held.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.ChangeListener
import com.alrebex.cache.LruCache
import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.TemplateDao
import com.alrebex.cache.database.entity.Template

object TemplateRepository : ChangeListener<Template> {
    private val templateDao: TemplateDao = CacheDatabase.getInstance().templateDao()
    private val templateCache: LruCache<String, Template> = LruCache(7)

    fun updateOrAddTemplate(template: Template) {
        templateDao.updateOrAddTemplate(template)
    }

    fun getTemplateByUnitId(unitId: String): Template {
        return if (templateCache.containsKey(unitId)) {
            // The trailing !! applies only to this result, because both paths of the else branch
            // return directly.
            templateCache.get(unitId)
        } else {
            // a missing template falls back to an empty one, which is not cached
            templateDao.getTemplateByUnitId(unitId)?.let {
                templateCache.put(unitId, it)
                return it
            } ?: return Template()
        }!!
    }

    override fun onChange(data: Template) {
        // Only entries already cached are replaced, so a change never pulls a new template into
        // the cache.
        if (templateCache.containsKey(data.unitId)) {
            templateCache.put(data.unitId, data)
        }
        this.updateOrAddTemplate(data)
    }
}
