/*
 * Shows one floating icon ad over an activity's decor view and keeps it refreshed. show builds a
 * FlowIconLayout around a template, places it after layout and starts the refresh timer. On each
 * tick, refresh runs a new FlowIconLoadTask off the main thread and posts the result back to swap
 * the offer, reporter and template content. View work and timer handling run on the main thread,
 * and a null layout marks the ad as dismissed, which stops rescheduling.
 */
package com.alrebex.flowicon

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.alrebex.RXError
import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.cache.database.entity.Setting
import com.alrebex.cache.database.repository.FlowIconRepository
import com.alrebex.cache.database.repository.TemplateRepository
import com.alrebex.flowicon.manager.FlowIconLayout
import com.alrebex.flowicon.manager.internal.FlowIconRefreshListener
import com.alrebex.flowicon.manager.internal.FlowIconSizeProvider
import com.alrebex.flowicon.manager.template.RXFlowIconTemplateO
import com.alrebex.out.RXAdInfo
import com.alrebex.out.flowicon.FlowConfig
import com.alrebex.out.flowicon.RXFlowIconAd
import com.alrebex.rcommonlib.ext.dip2px
import com.alrebex.rcommonlib.tools.ThreadPoolManage
import com.alrebex.tools.eventagent.AdEventReporter

/**
 * 悬浮图标广告：以广告位模板悬浮在页面上（位置取 FlowConfig，未设置时取设置中的屏幕百分比），
 * 每隔设置的 reShowTime 秒换上新的 offer
 */
internal class FlowIconAd(private var offer: OfferFlowIcon, private val setting: Setting) : RXFlowIconAd {

    private val adInfo = RXAdInfo(offer.unitId)
    /**
     * Read once at construction, so the template id stays fixed across refreshes even though offer
     * changes.
     */
    private val templateId = TemplateRepository.getTemplateByUnitId(offer.unitId).templateId
    private val handler = Handler(Looper.getMainLooper())
    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending refresh.
     */
    private val refreshTask = Runnable { refresh() }
    /**
     * Replaced on each refresh, so reports carry the current offer's requestId.
     */
    private var reporter = AdEventReporter("flowicon", offer.requestId, templateId.toString())
    /**
     * Drag and status bar options are read when show builds the layout. flowEventListener is read
     * at each event, so a later setFlowConfig changes which listener receives events.
     */
    private var config = FlowConfig.Builder().build()
    private var layout: FlowIconLayout? = null

    override fun setFlowConfig(flowConfig: FlowConfig) {
        config = flowConfig
    }

    override fun show(activity: Activity) = ThreadPoolManage.runOnUiThread({
        val shown = layout
        // Reshowing in the same activity while still attached only unhides the view. A different
        // activity or a detached view gets a new layout.
        if (shown != null && shown.context === activity && shown.parent != null) {
            shown.visibility = View.VISIBLE
            config.flowEventListener?.onShow(adInfo)
            return@runOnUiThread
        }
        // Removes the old layout from its previous activity's view tree before building a new one.
        shown?.let { (it.parent as? ViewGroup)?.removeView(it) }
        val decor = activity.window?.decorView as? ViewGroup
        if (decor == null || activity.isFinishing) {
            config.flowEventListener?.onCreateError(adInfo, RXError(RXError.ERROR_CODE_AD_CREATE, "No window to show on"))
            return@runOnUiThread
        }
        // Dragging needs both the config flag and a non-zero server setting. The top bound is 0
        // with an immersive status bar, otherwise the status bar height. halfHidden is in seconds,
        // so 3 gives a 3000 ms idle delay.
        val flow = FlowIconLayout(activity, createTemplate(activity), config.dragEnable && setting.dragEnable != 0,
            if (config.immersionStatusBar) 0 else statusBarHeight(activity), setting.halfHidden * 1000L) {
            config.flowIdelCallback?.onFlowIdel(it)
        }
        decor.addView(flow, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        layout = flow
        config.flowEventListener?.onCreated(adInfo)
        // Positioning waits for the layout pass, so the width and height used by moveTo's clamping
        // are known.
        flow.post {
            val (x, y) = config.location
            // A config location of (0, 0) counts as unset, so the setting percentages apply. For
            // example, positionX 90 on a 1080 px wide decor gives x 972 before clamping.
            if (x != 0 || y != 0) {
                flow.moveTo(x.toFloat(), y.toFloat())
            } else {
                flow.moveTo(decor.width * setting.positionX / 100f, decor.height * setting.positionY / 100f)
            }
            config.flowEventListener?.onShow(adInfo)
            flow.startIdleTimer()
        }
        // Every full show restarts the refresh countdown.
        scheduleRefresh()
    })

    private fun createTemplate(activity: Activity) = RXFlowIconTemplateO(activity, templateId, setting, object : FlowIconSizeProvider {
        // Both sides are 60 dp converted to pixels for this activity.
        override fun getWidth() = dip2px(activity, ICON_SIZE_DP)

        override fun getHeight() = dip2px(activity, ICON_SIZE_DP)
    }).apply {
        initView()
        // These listeners read offer, reporter and layout when they fire, so they follow later
        // refreshes.
        onClickListener = { onClick() }
        onCloseListener = { dismiss() }
        onRefreshListener = object : FlowIconRefreshListener {
            override fun onRefresh() {
                // Each template refresh reports a show for the current offer.
                reporter.show(offer)
            }

            override fun onVisibilityChanged(visibility: Int) {
                if (visibility == View.VISIBLE) layout?.startIdleTimer() else layout?.stopIdleTimer()
            }
        }
        // Binds the initial offer before the template is added to a layout.
        refresh(offer)
    }

    private fun statusBarHeight(activity: Activity): Int {
        // Looks up the platform status bar dimension by name, returning 0 when the resource is
        // absent.
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    private fun onClick() {
        // The new click count is saved on a worker thread, while the report and listener callback
        // run right away.
        offer.clickCounts++
        ThreadPoolManage.runOnSubThread { FlowIconRepository.updateOfferById(offer) }
        reporter.click(offer)
        config.flowEventListener?.onClick(adInfo)
    }

    /**
     * Keeps the view and the pending refresh; show in the same activity makes it visible again.
     */
    override fun hide() = ThreadPoolManage.runOnUiThread({
        layout?.visibility = View.GONE
        config.flowEventListener?.onHide(adInfo)
    })

    override fun dismiss() = ThreadPoolManage.runOnUiThread({
        // Cancels the pending refresh and clears layout, so a load already in flight will not
        // reschedule.
        handler.removeCallbacks(refreshTask)
        layout?.let {
            it.stopIdleTimer()
            (it.parent as? ViewGroup)?.removeView(it)
        }
        layout = null
        config.flowEventListener?.onDismiss(adInfo)
    })

    private fun scheduleRefresh() {
        handler.removeCallbacks(refreshTask)
        // reShowTime is in seconds, and 0 or less disables refreshing. For example, 30 posts the
        // task 30000 ms later.
        if (setting.reShowTime > 0) handler.postDelayed(refreshTask, setting.reShowTime * 1000L)
    }

    /** 请求新的 offer 并换到模板上 */
    private fun refresh() {
        ThreadPoolManage.runOnSubThread {
            // Requests with bid floor 0.0. Results are posted to the main-looper handler before
            // any view or field is touched.
            FlowIconLoadTask(offer.unitId, 0.0, object : FlowIconLoadTask.Listener {
                override fun onLoaded(offer: OfferFlowIcon, setting: Setting) {
                    handler.post {
                        // The qualifier is needed because the callback parameters shadow the offer
                        // and setting fields. The passed setting is not stored, so the ad keeps
                        // the one it was built with.
                        this@FlowIconAd.offer = offer
                        reporter = AdEventReporter("flowicon", offer.requestId, templateId.toString())
                        layout?.template?.refresh(offer)
                        // Only an ad that is still shown schedules the next refresh, so a dismiss
                        // during the request ends the cycle.
                        if (layout != null) scheduleRefresh()
                    }
                }

                override fun onFailure(unitId: String, error: RXError) {
                    // A failed refresh keeps the current offer and tries again after another
                    // reShowTime.
                    handler.post { if (layout != null) scheduleRefresh() }
                }
            }).load()
        }
    }

    companion object {
        private const val ICON_SIZE_DP = 60f
    }
}
