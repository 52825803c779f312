package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.ColumnInfo
import com.alrebex.rcommonlib.freeza.annotation.Entity
import com.alrebex.rcommonlib.freeza.annotation.PrimaryKey

/**
 * @Description 广告位模板，templateTime 为获取时间
 */
@Entity(tableName = "rx_template")
data class Template(
    @PrimaryKey
    @ColumnInfo(name = "unit_id")
    var unitId: String = "",

    @ColumnInfo(name = "template_id")
    var templateId: Int = 0,

    @ColumnInfo(name = "template_time")
    var templateTime: Long = 0
)
