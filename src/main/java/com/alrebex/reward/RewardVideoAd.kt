package com.alrebex.reward

import android.content.Intent

import com.alrebex.RContext
import com.alrebex.cache.database.repository.RewardVideoRepository
import com.alrebex.out.reward.RXRewardVideoAd
import com.alrebex.out.reward.RXRewardVideoEventListener

/**
 * 激励视频广告：show() 打开该广告位的播放页
 */
internal class RewardVideoAd(val unitId: String) : RXRewardVideoAd {

    var eventListener: RXRewardVideoEventListener? = null
        private set

    var closeAlertText: String? = null
        private set

    override fun setRewardVideoEventListener(listener: RXRewardVideoEventListener) {
        eventListener = listener
    }

    override fun isReady(): Boolean = RewardVideoRepository.getRewardVideoByUnitId(unitId) != null

    override fun show() {
        AdFactory.register(this)
        val context = RContext.getInstance().activity ?: RContext.getInstance().context
        val intent = Intent(context, RXRewardVideoActivity::class.java).putExtra("unit_id", unitId)
        if (context === RContext.getInstance().context) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    override fun release() {
        AdFactory.unregister(this)
        eventListener = null
    }

    override fun setAlertDialogText(text: String) {
        closeAlertText = text
    }
}
