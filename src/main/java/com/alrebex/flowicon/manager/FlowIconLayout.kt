/*
 * Wraps a template view in a draggable frame, positioned by absolute x and y inside its parent.
 * Each touch first passes dispatchTouchEvent, which wakes the icon and restarts the idle timer.
 * onInterceptTouchEvent takes over only after movement passes the touch slop, so plain taps still
 * reach the template. After idleMillis without a touch the frame slides half off the nearer side
 * edge and reports true through onIdle; the next touch restores it and reports false.
 */
package com.alrebex.flowicon.manager

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout

import com.alrebex.flowicon.manager.template.RXFlowIconBaseTemplate

import kotlin.math.abs

/**
 * 悬浮在页面上的图标容器：可拖动；空闲 idleMillis 后半隐藏到最近的左右边缘，触摸后恢复
 */
@SuppressLint("ViewConstructor")
internal class FlowIconLayout(
    context: Context,
    val template: RXFlowIconBaseTemplate,
    private val dragEnable: Boolean,
    private val topBound: Int,
    private val idleMillis: Long,
    private val onIdle: (Boolean) -> Unit
) : FrameLayout(context) {

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downX = 0f
    private var downY = 0f
    private var startX = 0f
    private var startY = 0f
    private var dragging = false
    private val idleTask = Runnable { halfHide() }

    init {
        addView(template)
    }

    /** 移动到 (x, y)，限制在父视图内、状态栏之下（非沉浸式时） */
    fun moveTo(x: Float, y: Float) {
        val parent = parent as? View ?: return
        // Clamps to the parent's bounds; for example, a 1080 wide parent and a 160 wide view give
        // x in 0..920. coerceAtLeast keeps the range valid when the view is larger than the
        // parent, where coerceIn would otherwise throw.
        this.x = x.coerceIn(0f, (parent.width - width).coerceAtLeast(0).toFloat())
        this.y = y.coerceIn(topBound.toFloat(), (parent.height - height).coerceAtLeast(topBound).toFloat())
    }

    fun startIdleTimer() {
        removeCallbacks(idleTask)
        // An idleMillis of 0 or less disables half hiding.
        if (idleMillis > 0) postDelayed(idleTask, idleMillis)
    }

    fun stopIdleTimer() {
        removeCallbacks(idleTask)
    }

    private fun halfHide() {
        val parent = parent as? View ?: return
        // Does nothing unless template.isLight is true, so repeated idle timeouts do not shift the
        // frame again.
        if (!template.isLight) return
        template.halfHidden()
        // Compares the view's centre with the parent's centre. Width 160 at x 100 in a 1080 parent
        // gives a centre of 180, which is less than 540, so x becomes -80, half off the left edge.
        x = if (x + width / 2 < parent.width / 2) -width / 2f else parent.width - width / 2f
        onIdle(true)
    }

    private fun lightUp() {
        if (template.isLight) return
        template.light()
        // Re-clamping pulls the frame back from its half-off position to fully inside the parent.
        moveTo(x, y)
        onIdle(false)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            lightUp()
            startIdleTimer()
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(ev)
            // Once a drag starts it lasts until the gesture ends. Returning true takes the rest of
            // the gesture away from the template.
            MotionEvent.ACTION_MOVE -> dragging = dragging || isDrag(ev)
        }
        return dragging
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> startDrag(ev)
            MotionEvent.ACTION_MOVE -> {
                dragging = dragging || isDrag(ev)
                // Moves by the finger's raw screen offset from the down point, added to the
                // frame's position at that moment.
                if (dragging) moveTo(startX + ev.rawX - downX, startY + ev.rawY - downY)
            }
            else -> dragging = false
        }
        // Any action other than down or move, such as up or cancel, ends the drag. Always
        // returning true keeps move events arriving after a down that reached this view.
        return true
    }

    private fun startDrag(ev: MotionEvent) {
        downX = ev.rawX
        downY = ev.rawY
        startX = x
        startY = y
        dragging = false
    }

    private fun isDrag(ev: MotionEvent): Boolean {
        // With dragEnable false nothing counts as a drag, so every gesture stays with the
        // template.
        return dragEnable && (abs(ev.rawX - downX) > touchSlop || abs(ev.rawY - downY) > touchSlop)
    }
}
