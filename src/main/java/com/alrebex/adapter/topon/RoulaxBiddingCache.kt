/*
 * Keeps loaded ads in five maps, one per ad type, so an ad can be stored now and taken back later
 * by an id. cacheAd stores an ad and returns its id. getCachedAd removes the ad and returns it, so
 * each id can be taken only once. All maps belong to this singleton object and are shared by every
 * caller.
 */
package com.alrebex.adapter.topon

import android.util.Log

import com.alrebex.out.banner.RXBannerAd
import com.alrebex.out.interstitial.RXInterstitialAd
import com.alrebex.out.nativead.RXNativeAd
import com.alrebex.out.reward.RXRewardVideoAd
import com.alrebex.out.splash.RXSplashAd

object RoulaxBiddingCache {
    private val mCachedInterMap = mutableMapOf<String, RXInterstitialAd>()
    private val mCachedSplashMap = mutableMapOf<String, RXSplashAd>()
    private val mCachedNativeMap = mutableMapOf<String, RXNativeAd>()
    private val mCachedBannerMap = mutableMapOf<String, RXBannerAd>()
    private val mCachedRewardVideoMap = mutableMapOf<String, RXRewardVideoAd>()

    enum class CacheType {
        Banner, Inter, Native, RewardVideo, Splash
    }

    /**
     * 缓存广告对象
     * @param pUnitId 广告位id
     * @param pType 广告类型
     * @param pCachedAd 缓存的广告对象
     * @return 返回缓存广告的id
     */
    fun <T> cacheAd(pUnitId: String, pType: CacheType, pCachedAd: T) : String? {
        // The id is the unit id with the current millisecond time appended. For example, "unitA"
        // cached at 42 ms gives "unitA42". Two ads cached for the same unit in the same
        // millisecond get the same id, and the later one replaces the earlier one.
        val rntId = generateCacheId(pUnitId)
        try {
            when (pType) {
                // Each branch casts to the type chosen by pType. A mismatched or null ad throws,
                // which the catch below logs; it then returns null and stores nothing.
                CacheType.Banner -> mCachedBannerMap[rntId] = pCachedAd as RXBannerAd
                CacheType.Inter -> mCachedInterMap[rntId] = pCachedAd as RXInterstitialAd
                CacheType.Native -> mCachedNativeMap[rntId] = pCachedAd as RXNativeAd
                CacheType.RewardVideo -> mCachedRewardVideoMap[rntId] = pCachedAd as RXRewardVideoAd
                CacheType.Splash -> mCachedSplashMap[rntId] = pCachedAd as RXSplashAd
            }
            return rntId
        }catch (e:Exception) {
            Log.d("RoulaxBiddingCache", "cache ad fail, there is a class cast exception!!")
            return null
        }
    }

    /**
     * 取出缓存的广告，取出后不再保留
     */
    fun <T> getCachedAd(pCacheId: String, pType: CacheType) : T? {
        try {
            return when(pType) {
                // remove returns null for an unknown or already taken id. T is erased, so this
                // cast is not checked here.
                CacheType.Banner -> mCachedBannerMap.remove(pCacheId) as T
                CacheType.Inter -> mCachedInterMap.remove(pCacheId) as T
                CacheType.Native -> mCachedNativeMap.remove(pCacheId) as T
                CacheType.RewardVideo -> mCachedRewardVideoMap.remove(pCacheId) as T
                CacheType.Splash -> mCachedSplashMap.remove(pCacheId) as T
            }
        }catch (e: Exception) {
            Log.d("RoulaxBiddingCache", "get cache fail, there is a class cast exception!!")
            return null
        }
    }

    private fun generateCacheId(pUnitId: String): String {
        return pUnitId + System.currentTimeMillis()
    }
}
