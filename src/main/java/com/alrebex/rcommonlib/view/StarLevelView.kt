/*
 * Draws a horizontal row of star images in code. Styled attributes fix each star's square size and
 * right gap once, at construction. setStarCount then rebuilds the row from scratch: filled stars
 * first, then empty ones, up to five.
 */
package com.alrebex.rcommonlib.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import com.alrebex.rcommonlib.R

class StarLevelView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val maxStars = 5
    private val starSize: Int
    private val starSpace: Int

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.StarLevelView)
        // Without slv_size, the WRAP_CONTENT constant becomes the size, so each star takes its
        // drawable's size.
        starSize = typedArray.getDimensionPixelSize(R.styleable.StarLevelView_slv_size, LayoutParams.WRAP_CONTENT)
        starSpace = typedArray.getDimensionPixelSize(R.styleable.StarLevelView_slv_space, 0)

        typedArray.recycle()
    }

    fun setStarCount(count: Int) {
        // Clearing first keeps repeated calls from stacking stars.
        removeAllViews()

        // Every star shares this one params object, so all get the same size and gap, including a
        // gap after the last star.
        val params = LinearLayout.LayoutParams(starSize, starSize).apply {
            gravity = Gravity.CENTER
            rightMargin = starSpace
        }

        val filledCount = minOf(count, maxStars)
        repeat(filledCount) {
            val starView = ImageView(context).apply {
                setImageResource(R.drawable.roulax_ic_star1)
            }
            addView(starView, params)
        }

        // This uses count rather than filledCount. For example, count 3 gives 2 empty stars. Above
        // 5 the result is negative, and repeat adds none.
        val emptyCount = maxStars - count
        repeat(emptyCount) {
            val starView = ImageView(context).apply {
                setImageResource(R.drawable.roulax_ic_star2)
            }
            addView(starView, params)
        }
    }
}
