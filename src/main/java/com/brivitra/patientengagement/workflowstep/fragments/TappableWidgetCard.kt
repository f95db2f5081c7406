/*
 * A CardView that turns a touch-down followed by a touch-up into a click and hands that click to
 * the fragment stored in parentFragment. The click result comes from the fragment's openWidget.
 */
package com.brivitra.patientengagement.workflowstep.fragments

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.accessibility.AccessibilityNodeInfo

import androidx.cardview.widget.CardView

class TappableWidgetCard(
    context: Context,
    attrs: AttributeSet?
) : CardView(context, attrs) {

    private var pressed: Boolean = false
    var parentFragment: WorkflowStepWidgetFragment? = null

    override fun onInitializeAccessibilityNodeInfo(info: AccessibilityNodeInfo) {
        super.onInitializeAccessibilityNodeInfo(info)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        var handled = false

        // ACTION_DOWN is always consumed, so the same card receives the later ACTION_UP. Other
        // events return false unless a press is pending.
        if (event.action == MotionEvent.ACTION_DOWN) {
            pressed = true
            handled = true
        } else if (pressed) {
            if (event.action == MotionEvent.ACTION_UP) {
                pressed = false
                performClick()
                handled = true
            }
        }

        return handled
    }

    override fun performClick(): Boolean {
        super.performClick()

        // Returns false when parentFragment is null. This happens when the fragment never wired
        // the card, for example when the user has no access.
        return parentFragment?.openWidget() ?: false
    }
}
