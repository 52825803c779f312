/*
 * Full-size overlay asking whether to close the video, with its cancel and confirm buttons wired
 * to the supplied callbacks; it never removes itself, so the caller must.
 */
package com.alrebex.reward

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

class CloseAlertDialog(
    context: Context,
    alert: String?,
    private val onCancel: () -> Unit,
    private val onConfirm: () -> Unit,
) : FrameLayout(context) {

    init {
        inflate(context, R.layout.roulax_dialog_video_close_alert, this)

        findViewById<View>(R.id.roulax_video_alert_content).setOnClickListener {
            // 空事件, 防点穿
        }

        // With a null alert, the layout's own text is kept.
        alert?.let {
            findViewById<TextView>(R.id.roulax_video_alert_text).text = alert
        }

        findViewById<View>(R.id.roulax_video_alert_cancel).setOnClickListener {
            onCancel()
        }
        findViewById<View>(R.id.roulax_video_alert_confirm).setOnClickListener {
            onConfirm()
        }

    }


}
