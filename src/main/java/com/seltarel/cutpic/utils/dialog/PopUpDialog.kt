/*
 * Builds untitled dialogs for a given layout that differ only in width, MATCH_PARENT or
 * WRAP_CONTENT. Height always wraps the content, and the window is placed by the given Gravity
 * flags.
 */
package com.seltarel.cutpic.utils.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import android.view.Window

object PopUpDialog {

    /** A dialog showing layout, full width, at gravity. */
    fun btmMatchLog(context: Context, layout: Int, gravity: Int): Dialog =
        create(context, layout, gravity, ViewGroup.LayoutParams.MATCH_PARENT)

    /** A dialog showing layout, as wide as its content, at gravity. */
    fun btmWrapLog(context: Context, layout: Int, gravity: Int): Dialog =
        create(context, layout, gravity, ViewGroup.LayoutParams.WRAP_CONTENT)

    private fun create(context: Context, layout: Int, gravity: Int, width: Int): Dialog {
        val dialog = Dialog(context)
        // Must come before setContentView, because requesting a window feature after the content
        // is set throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        dialog.window!!.run {
            // A transparent window background, so only the layout's own shapes show.
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
            setGravity(gravity)
        }
        return dialog
    }
}
