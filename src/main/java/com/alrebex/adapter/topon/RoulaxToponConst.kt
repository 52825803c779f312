/*
 * Holds shared keys and network labels, and reads a numeric bid floor from a parameter map.
 */
package com.alrebex.adapter.topon

object RoulaxToponConst {
    const val APP_ID = "app_id"
    const val UNIT_ID = "unit_id"
    const val NET_REWARD_VIDEO = "Roulax-RewardVideo"
    const val NET_NATIVE = "Roulax-Native"
    const val NET_BANNER = "Roulax-Banner"
    const val NET_INTERSTITIAL = "Roulax-Interstitial"
    const val NET_SPLASH = "Roulax-Splash"
    const val VERSION = "1.0"

    fun getBidFloor(map: Map<String, Any?>): Double {

        return  try {
            // A missing key or null value gives 0.0; unparseable text like "abc" throws, is caught
            // below, and also yields 0.0.
            map["bid_floor"]?.toString()?.toDouble()?: 0.0
        }catch (e: Exception){
            e.printStackTrace();
            0.0
        }
    }
}
