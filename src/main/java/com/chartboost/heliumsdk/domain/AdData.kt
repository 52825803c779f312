package com.chartboost.heliumsdk.domain

import com.chartboost.heliumsdk.ad.HeliumBannerAd

/**
 * Data about ad view object necessary for SDK internals.
 *
 * @param adSize ad size.
 * @param format ad format value.
 * @param placementId ad placement ID.
 * @param adm ad markup.
 * @param loadRequestIdentifier ad load request identifier.
 * @param adapterSettings adapter settings.
 */
internal data class AdData(
    val adSize: HeliumBannerAd.Size?,
    val format: Int,
    val placementId: String,
    val adm: String?,
    val loadRequestIdentifier: String?,
    val adapterSettings: Map<String, String>?
)
