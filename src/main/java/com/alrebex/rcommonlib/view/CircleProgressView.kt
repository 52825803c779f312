/*
 * Draws a circular countdown behind a centered TextView: a translucent dark disc, a white arc that
 * shrinks as progress rises, and a faint track over the rest of the circle. setState stores
 * progress and label and invalidates; onDraw rebuilds all geometry from the measured size.
 */
package com.alrebex.rcommonlib.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import kotlin.math.min

class CircleProgressView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val tv: TextView
    private val arcPaint = Paint().apply {
        color = Color.WHITE
        isAntiAlias = true
        style = Paint.Style.STROKE
    }
    private val trackPaint = Paint().apply {
        color = Color.parseColor("#4DFFFFFF")
        isAntiAlias = true
        style = Paint.Style.STROKE
    }
    private val backgroundPaint = Paint().apply {
        color = Color.parseColor("#80000000")
        isAntiAlias = true
    }

    private val arcBounds = RectF()

    /**
     * Starts at 100, so no white arc shows before setState; values are not clamped.
     */
    private var progress: Int = 100
    private val strokeRatio = 0.0535f

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null) return

        val w = measuredWidth
        val h = measuredHeight

        val circleSize = min(w, h)

        val strokeSize = circleSize * strokeRatio

        // Centers the square and insets it by half a stroke so the stroke stays in bounds; for
        // 200x100, left is (200-100+5.35)/2 = 52.675.
        val rectLeft = (w - circleSize + strokeSize) / 2f
        val rectTop = (h - circleSize + strokeSize) / 2f
        val rectRight = rectLeft + circleSize - strokeSize
        val rectBottom = rectTop + circleSize - strokeSize


        // The disc sits half a stroke further in, widened 1 px per side to meet the ring's inner
        // edge.
        arcBounds.set(rectLeft+strokeSize/2-1,rectTop+strokeSize/2-1,rectRight-strokeSize/2+1,rectBottom-strokeSize/2+1)
        canvas.drawArc(arcBounds, 0f, 360f, false, backgroundPaint)


        arcPaint.strokeWidth = strokeSize
        trackPaint.strokeWidth = strokeSize

        arcBounds.set(rectLeft,rectTop,rectRight,rectBottom)
        // Progress 25 gives 270 degrees, drawn clockwise from the top.
        val degree = (100 - progress) * 360f / 100


        canvas.drawArc(arcBounds, 270f, degree, false, arcPaint)

        // The track covers the rest of the circle and ends at the top, closing the circle.
        val trackDegree = 360 - degree
        if(trackDegree > 0)
            canvas.drawArc(arcBounds, 270f-trackDegree, trackDegree, false, trackPaint)


    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, min(w,h) * 0.5357f)
    }

    init {
        // Any background, even a transparent one, lets this FrameLayout run onDraw.
        setBackgroundColor(0x00000000)
        tv = TextView(context).apply {
            text = "0"
        }
        addView(tv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { gravity = Gravity.CENTER })

    }

    fun setState(progress: Int, sec:String) {
        this.progress = progress

        tv.text = sec

        invalidate()
    }
}
