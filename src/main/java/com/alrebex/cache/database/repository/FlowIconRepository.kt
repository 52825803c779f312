/*
 * Forwards each offer read and write straight to the flow icon DAO, which is taken from the shared
 * database instance when the object is first used; no caching or checks are added here.
 */
package com.alrebex.cache.database.repository

import com.alrebex.cache.database.CacheDatabase
import com.alrebex.cache.database.dao.FlowIconDao
import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.cache.database.entity.Setting

object FlowIconRepository {

    private val flowIconDao: FlowIconDao = CacheDatabase.getInstance().flowIconDao()

    fun addOrUpdateOffer(offerFlowIcon: OfferFlowIcon){
        flowIconDao.addOrUpdateOffer(offerFlowIcon)
    }

    fun addOfferAndGet(offerFlowIcon: OfferFlowIcon): OfferFlowIcon? {
        return flowIconDao.addOfferAndGet(offerFlowIcon)
    }

    fun updateOfferById(offerFlowIcon: OfferFlowIcon){
        flowIconDao.updateOfferById(offerFlowIcon)
    }

    /**
     * The setting is handed to the DAO unchanged, together with the unit id.
     */
    fun getEffectiveOfferByUnitId(setting: Setting, unitId: String): OfferFlowIcon? {
        return flowIconDao.getEffectiveOfferByUnitId(setting, unitId)
    }
}
