/*
 * Keeps the picture's placement in one Matrix from bitmap to view coordinates. fit resets it
 * whenever the picture or the view size changes. Drags add translations, and handle moves add
 * scale and rotation about the picture's mapped centre. onDraw and onTouchEvent both map the
 * corners through this matrix, so the frame and handle follow every transform. lastX and lastY
 * hold the previous touch point, and scaling is decided on each ACTION_DOWN and kept until the
 * next one.
 */
package com.seltarel.cutpic.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.atan2
import kotlin.math.hypot
import kotlin.math.min

/**
 * Shows one picture, fitted and centred. While editable, one finger on the picture drags it and the
 * handle at the frame's bottom-right corner scales and rotates it about its centre.
 */
class SingleTouchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private var bitmap: Bitmap? = null
    private val picMatrix = Matrix()
    /**
     * When false, only the picture is drawn and touches are not consumed.
     */
    private var editable = true
    private var scaling = false
    private var lastX = 0f
    private var lastY = 0f
    /**
     * 12 dp in pixels; a touch counts as on the handle within twice this distance.
     */
    private val handleRadius = 12 * resources.displayMetrics.density
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.WHITE
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }

    fun setImageBitmap(bitmap: Bitmap) {
        this.bitmap = bitmap
        fit()
        invalidate()
    }

    fun setEditable(editable: Boolean) {
        this.editable = editable
        invalidate()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        fit()
    }

    private fun fit() {
        val b = bitmap ?: return
        // Before layout the size is 0; onSizeChanged calls fit again once the size is known.
        if (width == 0 || height == 0) return
        // The smaller ratio fits the whole picture; e.g. a 1000 x 500 picture in a 500 x 500 view
        // gives s = 0.5, drawn 500 x 250 with a 125 px top offset.
        val s = min(width / b.width.toFloat(), height / b.height.toFloat())
        picMatrix.setScale(s, s)
        picMatrix.postTranslate((width - b.width * s) / 2, (height - b.height * s) / 2)
    }

    /** The picture's corners (left-top, right-top, right-bottom, left-bottom) and centre on the view. */
    private fun points(b: Bitmap): FloatArray {
        val w = b.width.toFloat()
        val h = b.height.toFloat()
        // Indices 4-5 are the right-bottom corner where the handle sits, and 8-9 are the centre
        // used for scaling.
        val pts = floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h, w / 2, h / 2)
        picMatrix.mapPoints(pts)
        return pts
    }

    override fun onDraw(canvas: Canvas) {
        val b = bitmap ?: return
        canvas.drawBitmap(b, picMatrix, bitmapPaint)
        if (!editable) return
        val p = points(b)
        val frame = Path().apply {
            moveTo(p[0], p[1]); lineTo(p[2], p[3]); lineTo(p[4], p[5]); lineTo(p[6], p[7]); close()
        }
        canvas.drawPath(frame, framePaint)
        canvas.drawCircle(p[4], p[5], handleRadius, handlePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val b = bitmap ?: return false
        if (!editable) return false
        val x = event.x
        val y = event.y
        val p = points(b)
        // Other actions, such as UP, only update lastX and lastY below.
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // A down within 2 x handleRadius of the right-bottom corner starts scale and
                // rotate; anywhere else it starts a drag.
                scaling = hypot(x - p[4], y - p[5]) <= handleRadius * 2
                // Returning false on a down outside both the picture and the handle means the rest
                // of that gesture is not delivered here.
                if (!scaling && !onPicture(b, x, y)) return false
            }
            MotionEvent.ACTION_MOVE -> if (scaling) {
                val cx = p[8]
                val cy = p[9]
                // The scale is the ratio of the finger's distance from the centre after and
                // before; moving from 100 px to 150 px away gives s = 1.5.
                val before = hypot(lastX - cx, lastY - cy)
                // Avoids dividing by zero when the last point sat exactly on the centre.
                if (before > 0f) {
                    val s = hypot(x - cx, y - cy) / before
                    // The change in the finger's angle around the centre; a difference that jumps
                    // by 360 degrees across the negative x axis gives the same rotation.
                    val degrees = Math.toDegrees(
                        (atan2(y - cy, x - cx) - atan2(lastY - cy, lastX - cx)).toDouble()
                    ).toFloat()
                    picMatrix.postScale(s, s, cx, cy)
                    picMatrix.postRotate(degrees, cx, cy)
                }
            } else {
                // Drag: shifts the picture by the finger's movement since the last event.
                picMatrix.postTranslate(x - lastX, y - lastY)
            }
        }
        // Stored for every handled action, including DOWN, so the first MOVE is measured from the
        // press point.
        lastX = x
        lastY = y
        invalidate()
        return true
    }

    private fun onPicture(b: Bitmap, x: Float, y: Float): Boolean {
        val inverse = Matrix()
        picMatrix.invert(inverse)
        val pt = floatArrayOf(x, y)
        // Maps the touch back into bitmap coordinates, so the test works at any rotation or scale.
        inverse.mapPoints(pt)
        // The ranges are inclusive, so a touch exactly on the edge counts as on the picture.
        return pt[0] in 0f..b.width.toFloat() && pt[1] in 0f..b.height.toFloat()
    }
}
