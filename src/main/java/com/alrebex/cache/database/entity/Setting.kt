/*
 * Maps one row of the rx_setting table, holding close-button delay and position, ad cache time and
 * floating-window placement options for one unit.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey

/**
 * Because unit_id is the primary key, each unit has at most one settings row.
 */
@Entity(tableName = "rx_setting")
data class Setting(
    @PrimaryKey
    @ColumnInfo(name = "unit_id")
    var unitId: String,

    @ColumnInfo(name = "close_button_delay_time")
    var closeButtonDelayTime: Int,

    @ColumnInfo(name = "close_button_pos")
    var closeButtonPos: Int,

    @ColumnInfo(name = "ad_cache_time")
    var adCacheTime: Long,

    //window position
    @ColumnInfo(name = "position_x")
    var positionX: Int = 0,
    @ColumnInfo(name = "position_y")
    var positionY: Int = 20,
    @ColumnInfo(name = "drag_enable")
    var dragEnable: Int = -1,
    @ColumnInfo(name = "half_hidden")
    var halfHidden: Int = 5,
    @ColumnInfo(name = "reshow_time")
    var reShowTime: Int = 5,
    ) {

    /**
     * No-arg constructor gives an empty unit id, close delay 3, close position 2 and cache time
     * 86400, while the window fields keep their defaults.
     */
    constructor() : this("", 3, 2, 86400L)

    companion object {
        // String keys, one per ad format.
        const val KEY_DEF_REWARDVIDEO = "def_rv"
        const val KEY_DEF_INTERSTITIAL = "def_iv"
        const val KEY_DEF_BANNER = "def_banner"
        const val KEY_DEF_FLOWICON = "def_flowicon"
        const val KEY_DEF_SPLASH = "def_splash"
        const val KEY_DEF_NATIVE_ICON = "def_native_icon"
        const val KEY_DEF_NATIVE = "def_native"
    }
}
