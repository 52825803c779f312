/*
 * Provides the abstract floating-icon view that subclasses fill with their own child views. The
 * constructor gives it a fixed id and wrap-content size. A subclass builds its views in initView
 * and calls parseTemplate, which uses templateId to pick one of the three init hooks. The same id
 * decides how loadImage shapes pictures: rounded corners for the rect template, a circle crop for
 * any other. Callers attach the listeners, and light or halfHidden switch isLight.
 */
package com.alrebex.flowicon.manager.template

import android.content.Context
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alrebex.cache.database.entity.OfferFlowIcon
import com.alrebex.flowicon.R
import com.alrebex.flowicon.manager.internal.FlowIconRefreshListener
import com.alrebex.rcommonlib.ext.dip2px
import com.alrebex.rcommonlib.ext.loadPreloadImage
import com.alrebex.rcommonlib.glide.load.resource.bitmap.CustomCorner
import com.bumptech.glide.request.RequestOptions

abstract class RXFlowIconBaseTemplate(context: Context, private val templateId: Int) :
    ConstraintLayout(context) {

    @Volatile
    var isLight = true

    var onRefreshListener: FlowIconRefreshListener? = null

    var onClickListener: (() -> Unit)? = null
    var onCloseListener: (() -> Unit)? = null

    abstract fun refresh(offerFlowIcon: OfferFlowIcon)

    init {
        id = R.id.roulax_flowicon_template
        layoutParams = ConstraintLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
    }

    abstract fun initView()

    open fun light() {
        isLight = true
    }

    /**
     * For the rect template a CustomCorner with a 10 dp radius is built, with
     * setExceptCorner(false, true, false, true) applied. Every other id, unknown ones included,
     * gets a circle crop.
     */
    fun ImageView.loadImage(url: String) {
        if (templateId == RECT_TEMPLATE) {
            val transform = CustomCorner(context, dip2px(context, 10F).toFloat())
            transform.setExceptCorner(false, true, false, true)
            loadPreloadImage(url, RoundCornerOptionsProvider(transform))
        } else {
            loadPreloadImage(url, CircleCropOptionsProvider)
        }
    }

    open fun halfHidden() {
        isLight = false
    }

    abstract fun initCircleTemplate()

    abstract fun initRectTemplate()

    abstract fun initDefaultTemplate()

    /**
     * Any id other than DEFAULT_TEMPLATE or RECT_TEMPLATE, CIRCLE_TEMPLATE included, takes the
     * circle branch.
     */
    fun parseTemplate() {
        when (templateId) {
            DEFAULT_TEMPLATE -> initDefaultTemplate()
            RECT_TEMPLATE -> initRectTemplate()
            else -> initCircleTemplate()
        }
    }

    companion object {
        const val DEFAULT_TEMPLATE = 10014
        const val CIRCLE_TEMPLATE = 100013
        const val RECT_TEMPLATE = 10015
    }
}

/**
 * Function object that gives circle-crop options each time loadPreloadImage calls it.
 */
private object CircleCropOptionsProvider : () -> RequestOptions {
    override fun invoke(): RequestOptions = RequestOptions.circleCropTransform()
}

/**
 * Wraps one CustomCorner so every call returns options applying that same transform.
 */
private class RoundCornerOptionsProvider(private val transform: CustomCorner) : () -> RequestOptions {
    override fun invoke(): RequestOptions = RequestOptions.bitmapTransform(transform)
}
