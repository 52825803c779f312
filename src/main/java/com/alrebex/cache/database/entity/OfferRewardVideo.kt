/*
 * Reward video offer with the same fields as OfferVideo, kept in its own table.
 */
package com.alrebex.cache.database.entity

import com.alrebex.rcommonlib.freeza.annotation.Entity

@Entity(tableName = "rx_offer_reward_video")
class OfferRewardVideo : OfferVideo()
