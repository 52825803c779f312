/*
 * Places the close button and requests the screen orientation for video ad pages. Both rotation
 * helpers end in rotate. rotate changes requestedOrientation only when the current configuration
 * differs, and returns true just in that case.
 */
package com.alrebex.utils

import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout

import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.cache.database.entity.Setting
import com.alrebex.constants.RXAdTemplate

/**
 * 视频广告页面的方向与关闭按钮位置
 */
object LocationUtil {

    /** 关闭按钮位置：1 左上，2 右上，3 右下，4 左下 */
    fun setCloseButtonPos(closeButton: View, setting: Setting) {
        // Only a button inside a FrameLayout moves; with any other layout params the call does
        // nothing.
        val params = closeButton.layoutParams as? FrameLayout.LayoutParams ?: return
        // Code 2 and any unlisted value, for example 0 or 7, fall through to the top-end corner.
        params.gravity = when (setting.closeButtonPos) {
            1 -> Gravity.TOP or Gravity.START
            3 -> Gravity.BOTTOM or Gravity.END
            4 -> Gravity.BOTTOM or Gravity.START
            else -> Gravity.TOP or Gravity.END
        }
        // Reassigning the params makes the view request a new layout; changing the gravity alone
        // would not.
        closeButton.layoutParams = params
    }

    /**
     * 模板 10011 竖屏、10012 横屏播放，与当前方向不同时先旋转屏幕
     * @return 是否需要等待旋转完成
     */
    fun needRotate(activity: Activity, templateId: Int): Boolean {
        val orientation = when (templateId) {
            RXAdTemplate.RV_10011 -> Configuration.ORIENTATION_PORTRAIT
            RXAdTemplate.RV_10012 -> Configuration.ORIENTATION_LANDSCAPE
            else -> return false
        }
        return rotate(activity, orientation)
    }

    /**
     * 结束卡片按竖屏布局，横屏时先旋转为竖屏
     * @return 是否需要等待旋转完成
     */
    fun rotateByEndCard(activity: Activity, offer: OfferVideo): Boolean {
        return rotate(activity, Configuration.ORIENTATION_PORTRAIT)
    }

    private fun rotate(activity: Activity, orientation: Int): Boolean {
        // For example, asking for portrait while already in portrait returns false and leaves
        // requestedOrientation as it was.
        if (activity.resources.configuration.orientation == orientation) return false
        activity.requestedOrientation = if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        return true
    }
}
