/*
 * Full-size end card shown over the ad once the video ends. The init block chooses one of three
 * layouts from offer.endCardId, inflates it into this view, then fills icon, texts, image and
 * call-to-action according to the same id. The close button reports onAdClose and finishes the
 * host activity. Ids with no case of their own fall back to a static image with a call-to-action,
 * or to an InteractiveView, depending on the end-card URL's ending.
 */
package com.alrebex.playercommon.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alrebex.cache.database.entity.OfferVideo
import com.alrebex.cache.database.entity.Setting
import com.alrebex.constants.RXAdTemplate
import com.alrebex.playercommon.R
import com.alrebex.playercommon.business.CommonVideoListener
import com.alrebex.rcommonlib.ext.loadCenterCrop
import com.alrebex.rcommonlib.ext.loadRadius
import com.alrebex.rcommonlib.view.StarLevelView
import com.alrebex.utils.LocationUtil

/**
 * The constructor takes the activity and offer instead of the standard view constructor arguments,
 * so this lint warning is suppressed.
 */
@SuppressLint("ViewConstructor")
class EndCardView @JvmOverloads constructor(
    private val activity: Activity, private val offer: OfferVideo, private val setting: Setting, private val callback: CommonVideoListener?
) : FrameLayout(activity) {


    init {

        // EC_102 and EC_104 have their own layouts; every other id, unknown ones included, uses
        // the default layout.
        val res = when (offer.endCardId) {
            RXAdTemplate.EC_102 -> {
                R.layout.roulax_activity_video_end_card_3
            }
            RXAdTemplate.EC_104 -> {
                R.layout.roulax_activity_video_end_card_2
            }
            else -> {
                R.layout.roulax_activity_video_end_card
            }
        }
        View.inflate(context, res, this)
        initView(offer.endCardId)
    }

    private fun initView(endCardStyle: Int) {
        val closeButton = findViewById<View>(R.id.roulax_video_end_card_close)
        LocationUtil.setCloseButtonPos(closeButton, setting)
        closeButton.setOnClickListener {
            callback?.onAdClose(offer)
            activity.finish()
        }

        // EC_103, 105, 107 and 108 hide the info layer and show image and CTA; 101, 102 and 106
        // show image and info; 104 shows info only.
        when(endCardStyle) {
            RXAdTemplate.EC_101, RXAdTemplate.EC_102 -> {
                loadImage()
                showBasicInfo()
            }
            RXAdTemplate.EC_103 -> {
                setBasicLayerVisible(false)
                loadImage()
                setCta()
            }
            RXAdTemplate.EC_104 -> {
                showBasicInfo()
            }
            RXAdTemplate.EC_105 -> {
                setBasicLayerVisible(false)
                loadImage()
                setCta()
            }
            RXAdTemplate.EC_106 -> {
                loadImage()
                showBasicInfo()
            }
            RXAdTemplate.EC_107 -> {
                setBasicLayerVisible(false)
                loadImage()
                setCta()
            }
            RXAdTemplate.EC_108 -> {
                setBasicLayerVisible(false)
                loadImage()
                setCta()
            }
            else -> {
                fallback()
            }
        }
    }

    private fun showBasicInfo() {
        setBasicLayerVisible(true)
        findViewById<ImageView>(R.id.roulax_video_end_card_icon).loadRadius(offer.icon, 10f)
        findViewById<TextView>(R.id.roulax_video_end_card_title).text = offer.title
        findViewById<TextView>(R.id.roulax_video_end_card_desc).text = offer.desc
        findViewById<TextView>(R.id.roulax_video_end_card_star).text = offer.rating.toString()
        // The star text shows the raw rating while the star view gets it truncated, e.g. 4.7 gives
        // "4.7" and 4 stars.
        findViewById<StarLevelView>(R.id.roulax_video_end_card_star_view).setStarCount(offer.rating.toInt())
        setCta()
    }

    private fun setBasicLayerVisible(visible: Boolean) {
        // Some layouts have no offer-info container; findViewById then returns null and nothing
        // changes.
        findViewById<View>(R.id.roulax_video_end_card_offer_info)?.apply {
            visibility = if (visible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
    }

    private fun setCta() {
        findViewById<TextView>(R.id.roulax_rv_end_card_cta).text = offer.endCardCta
    }

    private fun loadImage() {
        val imageView = findViewById<ImageView>(R.id.roulax_video_end_card_image)
        imageView.loadCenterCrop(offer.endCard)
    }

    private fun fallback() {
        // The check is case-sensitive and matches only "jpg" or "png" endings, so ".JPG" or
        // ".jpeg" goes to the InteractiveView branch.
        if (offer.endCard.endsWith("jpg").or(offer.endCard.endsWith("png"))) {
            loadImage()
            if (offer.endCardCta.isEmpty()) {
                // The default text is written back into the shared offer object, not just into the
                // view.
                offer.endCardCta = "install"
            }
            setCta()
        } else {
            // The interactive view is stacked on top of the already inflated default layout.
            addView(InteractiveView(activity, offer, callback))
        }
    }
}
