/*
 * Full-screen reward video screen that asks for confirmation before an unfinished video is closed.
 * getOfferVideo creates the RewardAdHolder whose listener receives the show, continue, close and
 * failure events. If no holder was created, those events are dropped, except the cache-null
 * failure.
 */
package com.alrebex.reward

import android.view.ViewGroup
import android.widget.FrameLayout
import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.RewardVideoRepository
import com.alrebex.cache.database.repository.SettingRepository
import com.alrebex.playercommon.business.CommonVideoListener
import com.alrebex.playercommon.ui.BaseVideoActivity

class RXRewardVideoActivity : BaseVideoActivity() {

    private var rewardAd: RewardAdHolder? = null

    /**
     * Resolved once: the unit's own setting, or else the default reward video setting.
     */
    private val settingLazy = lazy {
        SettingRepository.let {
            it.getSettingByUnitId(unitId)?:it.getSettingByDefaultRewardVideo()
        }
    }

    private var closeDialog: CloseAlertDialog? = null

    override val listener: CommonVideoListener? get() {

        return rewardAd?.getListener()
    }

    override fun getOfferVideo(): OfferVideo? {
        return RewardVideoRepository.getRewardVideoByUnitId(unitId)?.let {
            rewardAd = AdFactory.create(it.unitId)

            it
        }
    }

    /**
     * Throws if neither setting exists.
     */
    override val setting: Setting get() = loadSetting()!!

    override fun onAdCacheNull() {
        (rewardAd ?: AdFactory.create(unitId))?.getListener()?.onAdShowFail(null,RXError.CACHE_NULL)
        finish()
    }

    override fun onClickClose() {
        if(videoProgress < 100) {
            // 未到100%, 弹出提示框
            if(closeDialog == null) {
                closeDialog = CloseAlertDialog(this, rewardAd?.getCloseAlertText(), {
                    removeCloseDialog()

                    rewardAd?.getListener()?.onAdContinue(offer)
                },{
                    rewardAd?.getListener()?.onAdCloseConfirm(offer)
                    closeAndNotify()
                })
            }
            val dialog = closeDialog!!
            // The parent check stops a second attach on repeated taps; onAdShow is reported each
            // time the dialog is attached.
            if(dialog.parent == null) {
                addContentView(dialog, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT))

                rewardAd?.getListener()?.onAdShow(offer)
            }
        }else {
            closeAndNotify()
        }
    }

    override fun onVideoPlayEnd() {
        // Detaches any open dialog when playback ends.
        removeCloseDialog()
    }

    private fun removeCloseDialog() {
        closeDialog?.parent?.let {
            (it as ViewGroup).removeView(closeDialog)
        }
    }

    private fun loadSetting(): Setting? {
        return settingLazy.value
    }

    override fun showVideo() = true

    override fun fullscreen() = true

    private fun closeAndNotify() {
        rewardAd?.getListener()?.onAdClose(offer)
        finish()
    }

}
