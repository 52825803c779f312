/*
 * Builds a floating icon from four children: a close button, a 1x1 placeholder that anchors it, a
 * "blame" background image and a content image on top of it. initView creates close and blame and
 * lets parseTemplate create content for the chosen template, then adds them all. After that,
 * refresh may load icons and light or halfHidden may change alpha. A refresh made while the window
 * is not visible is stored, and only the newest one is kept. onWindowVisibilityChanged replays it
 * when the window becomes visible.
 */
package com.alrebex.flowicon.manager.template

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.cache.database.entity.Setting
import com.alrebex.flowicon.R
import com.alrebex.flowicon.manager.internal.FlowIconSizeProvider
import com.alrebex.rcommonlib.ext.dip2px
import com.bumptech.glide.Glide
import com.alrebex.rcommonlib.utils.RXLogUtil
import com.alrebex.rcommonlib.view.OnSingleClickListener
import java.util.LinkedList

class RXFlowIconTemplateO(
    pContext: Context,
    templateId: Int,
    private val setting: Setting,
    private val sizeProvider: FlowIconSizeProvider
) : RXFlowIconBaseTemplate(pContext, templateId) {

    private lateinit var close: ImageView
    private lateinit var blame: ImageView
    private lateinit var content: ImageView

    /**
     * Never holds more than one icon, because refresh clears it before offering.
     */
    private val refreshActionQueue = LinkedList<OfferFlowIcon>()

    /**
     * Starts true, so a refresh that comes before any visibility callback loads at once.
     */
    private var isVisible = true

    /**
     * The post runs on the view's UI thread after any queued work. The listener is called in the
     * same run, right after loadImage.
     */
    private fun realRefresh(offerFlowIcon: OfferFlowIcon) {
        content.post {
            content.loadImage(offerFlowIcon.icon)
            onRefreshListener?.onRefresh()
        }
    }

    /**
     * Needs initView to have run first, or the lateinit fields throw when read.
     */
    override fun halfHidden() {
        super.halfHidden()
        close.alpha = 0.6f
        blame.alpha = 0.6f
        content.alpha = 0.6f
    }

    override fun initView() {

        close = ImageView(context).apply {
            id = R.id.roulax_flowicon_close
            layoutParams = ConstraintLayout.LayoutParams(
                dip2px(context, 15f),
                dip2px(context, 15f)
            ).apply {
                bottomToBottom = R.id.roulax_flowicon_placeholder
                leftToLeft = R.id.roulax_flowicon_placeholder
            }

            Glide.with(context)
                .load(R.drawable.roulax_flowicon_temp1_close)
                .into(this)
            contentDescription = "Close"

            setOnClickListener(object : OnSingleClickListener() {
                override fun onSingleClick(view: View?) {
                    onCloseListener?.invoke()
                }
            })

            // Starts hidden. A delay of 3 gives a postDelayed of 3000 ms before it appears, and -1
            // keeps it GONE.
            visibility =  View.GONE
            if (setting.closeButtonDelayTime != -1) {
                postDelayed(
                    {
                        this.visibility = View.VISIBLE
                    }, setting.closeButtonDelayTime * 1000L
                )
            }
        }

        // Works as an anchor inside blame's top-right corner, 10 dp in from its end and 3 dp down.
        // The close button's bottom-left is pinned to it.
        val bottomPlaceHolder = View(context).apply {
            id = R.id.roulax_flowicon_placeholder
            layoutParams = ConstraintLayout.LayoutParams(
                1,
                1,
            ).apply {
                topToTop = R.id.roulax_flowicon_blame
                rightToRight = R.id.roulax_flowicon_blame
                marginEnd = dip2px(context, 10f)
                topMargin = dip2px(context, 3f)
            }
        }

        // Sized by sizeProvider and pinned to this layout's bottom-left. Every template's content
        // is placed relative to it or to the same corner.
        blame = ImageView(context).apply {
            id = R.id.roulax_flowicon_blame
            layoutParams = ConstraintLayout.LayoutParams(
                sizeProvider.getWidth(),
                sizeProvider.getHeight()
            ).apply {
                bottomToBottom = R.id.roulax_flowicon_template
                leftToLeft = R.id.roulax_flowicon_template
            }
            setOnClickListener(object : OnSingleClickListener(0L) {
                override fun onSingleClick(view: View?) {
                    onClickListener?.invoke()
                }
            })
        }

        // Must follow the creation of blame and close, since the circle and rect hooks set blame's
        // background and the rect hook edits close's params. It must also come before
        // addView(content), which this call creates.
        parseTemplate()

        // Later children draw over earlier ones, so content covers blame, and close sits beneath
        // blame where they overlap.
        addView(bottomPlaceHolder)
        addView(close)
        addView(blame)
        addView(content)
        light()
    }

    override fun initCircleTemplate() {
        blame.setBackgroundResource(R.drawable.roulax_flowicon_temp1_blame)
        // Centred on blame by all four edges. For a 120 px width with dip2px(4f) = 8, content is
        // 114 px, leaving a 3 px blame rim on each side.
        content = ImageView(context).apply {
            id = R.id.roulax_flowicon_content
            layoutParams = ConstraintLayout.LayoutParams(
                sizeProvider.getWidth() - dip2px(context, 4f) + 2,
                sizeProvider.getHeight() - dip2px(context, 4f) + 2,
            ).apply {
                leftToLeft = R.id.roulax_flowicon_blame
                rightToRight = R.id.roulax_flowicon_blame
                topToTop = R.id.roulax_flowicon_blame
                bottomToBottom = R.id.roulax_flowicon_blame
            }
        }
    }

    override fun initDefaultTemplate() {
        // No blame background is set, and content matches blame's size and anchor, so it covers
        // blame completely.
        content = ImageView(context).apply {
            id = R.id.roulax_flowicon_content
            layoutParams = ConstraintLayout.LayoutParams(
                sizeProvider.getWidth(),
                sizeProvider.getHeight()
            ).apply {
                bottomToBottom = R.id.roulax_flowicon_template
                leftToLeft = R.id.roulax_flowicon_template
            }
        }
    }

    override fun initRectTemplate() {
        blame.setBackgroundResource(R.drawable.roulax_flowicon_temp2_blame)
        // Content is 2 dp narrower, shifted 2 dp from the left and 4 dp shorter, then centred
        // vertically on blame. FIT_XY stretches the image to these bounds.
        content = ImageView(context).apply {
            id = R.id.roulax_flowicon_content
            layoutParams = ConstraintLayout.LayoutParams(
                sizeProvider.getWidth() - dip2px(context, 2f),
                sizeProvider.getHeight() - dip2px(context, 4f)
            ).apply {
                leftToLeft = R.id.roulax_flowicon_template
                marginStart = dip2px(context, 2f)
                bottomToBottom = R.id.roulax_flowicon_blame
                topToTop = R.id.roulax_flowicon_blame
            }
            scaleType = ImageView.ScaleType.FIT_XY
        }
        (close.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = dip2px(context, 3f)
    }

    override fun light() {
        super.light()
        close.alpha = 1f
        blame.alpha = 1f
        content.alpha = 1f
    }

    /**
     * When the window turns visible, a pending icon is loaded, and onVisibilityChanged fires only
     * if nothing was pending. isVisible is updated for every visibility value after that.
     */
    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (visibility == View.VISIBLE) {
            val removed = refreshActionQueue.poll()
            if (removed != null) {
                realRefresh(removed)
            } else {
                onRefreshListener?.onVisibilityChanged(visibility)
            }
        }
        isVisible = visibility == View.VISIBLE
    }

    /**
     * While hidden, the queue is replaced, so of refreshes A then B made while hidden only B loads
     * later.
     */
    override fun refresh(offerFlowIcon: OfferFlowIcon) {
        RXLogUtil.d("refresh：${isVisible}")
        if (!isVisible) {
            refreshActionQueue.clear()
            refreshActionQueue.offer(offerFlowIcon)
            return
        }
        realRefresh(offerFlowIcon)
    }
}
