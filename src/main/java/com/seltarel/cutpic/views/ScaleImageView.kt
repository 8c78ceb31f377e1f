/*
 * Displays one bitmap that can be zoomed between a fitted scale and a larger scale, and panned
 * while enlarged. Touch events go first to a pinch detector, and otherwise to a tap, scroll and
 * fling detector. The handlers update currentScale and the pan offsets, and onDraw reads them.
 * setImgBitmap must run before the view is sized or drawn, because both steps dereference the
 * bitmap. Double tap animates currentScale, pinch sets it directly within the two limits, and
 * flings advance the offsets frame by frame through run.
 */
package com.seltarel.cutpic.views

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.widget.OverScroller

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.GestureDetectorCompat

import com.apkfuns.logutils.LogUtils

/**
 * Acts as its own listener for both gesture detectors and as the Runnable that drives flings.
 */
class ScaleImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    AppCompatImageView(context, attrs, defStyleAttr),
    GestureDetector.OnGestureListener,
    GestureDetector.OnDoubleTapListener, Runnable,
    ScaleGestureDetector.OnScaleGestureListener {
    private var picture: Bitmap? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var offsetX = 0f
    private var offsetY = 0f
    /**
     * Upper zoom limit and the scale a double tap reaches; set in onSizeChanged.
     */
    private var bigScale = 1.0f
    /**
     * Lower zoom limit, the fitted scale; set in onSizeChanged.
     */
    private var smallScale = 1.0f
    /**
     * Scale at the start of the current pinch; onScale multiplies it by the detector's factor.
     */
    private var initScale = 0f
    private var isBig = false//标记XXXXXXX图片的视图的状态
    private val scaleFactor = 1.5f//大缩放比
    /**
     * Pan offset at full zoom; onDraw scales it by how far currentScale lies between smallScale
     * and bigScale.
     */
    private var currentOffsetX = 0f
    private var currentOffsetY = 0f

    private var gesture: GestureDetectorCompat = GestureDetectorCompat(context, this)
    private var overScroller: OverScroller = OverScroller(context)
    private val scaleGestureDetector = ScaleGestureDetector(context, this)
    /**
     * The setter redraws the view, so the ObjectAnimator, which drives this property through the
     * name "currentScale", animates the view.
     */
    var currentScale: Float = 1.0f
        set(value) {
            field = value
            invalidate()
        }
    /**
     * Created on the first double tap and reused afterwards, with its values reset on each use.
     */
    private var animator: ObjectAnimator? = null

    /**
     * 设置图片
     */
    fun setImgBitmap(bitmap: Bitmap) {
        // Every scale and offset below is computed against this bitmap's own size.
        picture = bitmap
        requestLayout()
    }

    /**
     * size发生变化时被调用，view第一次显示的时候一定调用
     * @param w Current width of this view.
     * * @param h Current height of this view.
     * * @param oldw Old width of this view.
     * * @param oldh Old height of this view.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Compares the width and height fit ratios. For example, a 100x100 picture in a 1080x1920
        // view gives 10.8 against 19.2, so the else branch sets smallScale to 10.8 and bigScale to
        // 19.2 * 1.5 = 28.8.
        if (w / picture!!.width.toFloat() > h / picture!!.height.toFloat()) {
            bigScale = width / picture!!.width.toFloat() * scaleFactor
            smallScale = height / picture!!.height.toFloat()
        } else {
            smallScale = width / picture!!.width.toFloat()
            bigScale = height / picture!!.height.toFloat() * scaleFactor
        }
        // Draws the bitmap centered at scale 1. For a 100-wide picture in a 1080-wide view:
        // (1080 - 100) / 2 = 490.
        offsetX = (width - picture!!.width) / 2.0f
        offsetY = (height - picture!!.height) / 2.0f
        // The picture is first shown fitted.
        currentScale = smallScale
    }

    /**
     * 接收事件
     * @param event event
     * @return 是否处理了事件
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // The pinch detector sees every event; the other detector gets events only while no pinch
        // is in progress, and then its result is the one returned.
        var handle = scaleGestureDetector.onTouchEvent(event)
        //缩放手势未进行时交给普通手势处理
        if (!scaleGestureDetector.isInProgress) {
            handle = gesture.onTouchEvent(event)
        }
        return handle
    }

    /**
     * 绘制
     * @param canvas canvas
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // This is 0 at smallScale and 1 at bigScale, so the pan offset fades in while zooming in
        // and has no effect at the fitted size.
        val currentFraction = (currentScale - smallScale) / (bigScale - smallScale)
        LogUtils.e("11111111111111111111")
        canvas.save()
        canvas.restore()
        canvas.translate(currentOffsetX * currentFraction, currentOffsetY * currentFraction)
        canvas.scale(
            currentScale,
            currentScale,
            width / 2f,
            height / 2f
        )
        LogUtils.e("22222222222222222222222")
        canvas.drawBitmap(picture!!, offsetX, offsetY, paint)
        LogUtils.e("3333333333333333333333333")
        LogUtils.e("picture======$picture")
    }

    override fun onShowPress(e: MotionEvent) {
    }

    /**
     * Returning true claims the gesture, so the later scroll, fling and tap callbacks arrive.
     */
    override fun onDown(e: MotionEvent): Boolean {
        return true
    }

    override fun onLongPress(e: MotionEvent) {
    }

    override fun onFling(
        down: MotionEvent, event: MotionEvent, velocityX: Float, velocityY: Float
    ): Boolean {
        if (isBig) {
            // The limits are half the amount by which the enlarged picture exceeds the view on
            // each axis, the same bounds fixOffset uses.
            overScroller.fling(
                currentOffsetX.toInt(),
                currentOffsetY.toInt(),
                velocityX.toInt(),
                velocityY.toInt(),
                -(bigScale * picture!!.width - width).toInt() / 2,
                (bigScale * picture!!.width - width).toInt() / 2,
                -(bigScale * picture!!.height - height).toInt() / 2,
                (bigScale * picture!!.height - height).toInt() / 2,
                TypedValue.complexToDimensionPixelSize(50, context.resources.displayMetrics),
                TypedValue.complexToDimensionPixelSize(50, context.resources.displayMetrics)
            )
            // Starts the per-frame loop in run.
            postOnAnimation(this)
        }

        return false
    }

    override fun run() {
        // computeScrollOffset stays true while the fling is still moving; the method reposts
        // itself each frame until the fling finishes.
        if (overScroller.computeScrollOffset()) {
            currentOffsetY = overScroller.currY.toFloat()
            currentOffsetX = overScroller.currX.toFloat()
            invalidate()
            postOnAnimation(this)
        }
    }

    override fun onScroll(
        down: MotionEvent, event: MotionEvent, distanceX: Float, distanceY: Float
    ): Boolean {
        if (isBig) {
            // distanceX and distanceY are the previous position minus the current one, so
            // subtracting them moves the picture with the finger.
            currentOffsetX -= distanceX
            currentOffsetY -= distanceY
            fixOffset()
            invalidate()
        }
        return false
    }

    /**
     * Clamps each pan offset to plus or minus half the overflow. With bigScale 28.8, a 100-wide
     * picture and a 1080-wide view, (2880 - 1080) / 2 = 900, so currentOffsetX stays within -900
     * to 900.
     */
    private fun fixOffset() {
        if (currentOffsetX > (bigScale * picture!!.width - width) / 2) {
            currentOffsetX = (bigScale * picture!!.width - width) / 2
        }
        if (currentOffsetX < -(bigScale * picture!!.width - width) / 2) {
            currentOffsetX = -(bigScale * picture!!.width - width) / 2
        }
        if (currentOffsetY > (bigScale * picture!!.height - height) / 2) {
            currentOffsetY = (bigScale * picture!!.height - height) / 2
        }
        if (currentOffsetY < -(bigScale * picture!!.height - height) / 2) {
            currentOffsetY = -(bigScale * picture!!.height - height) / 2
        }
    }

    override fun onDoubleTap(e: MotionEvent?): Boolean {
        isBig = !isBig
        if (isBig) {
            //让缩放时，双击的地方图像不跑位
            e?.let {
                // The offset is d - d * bigScale / smallScale, where d is the tap's distance from
                // the view centre. With d = 200 and 28.8 / 10.8 ≈ 2.67, the offset is about 200 -
                // 533 = -333.
                currentOffsetX =
                    (e.x - width / 2f - (e.x - width / 2f) * bigScale / smallScale)
                currentOffsetY =
                    (e.y - height / 2f - (e.y - height / 2f) * bigScale / smallScale)
            }
            fixOffset()
            // When zooming in, the animation starts from currentScale, so it continues from any
            // level a pinch left.
            getAnimator().start()
        } else {
            // getAnimator has just set the values smallScale to bigScale, so reversing plays from
            // bigScale down to smallScale.
            getAnimator().reverse()
        }
        return false
    }

    private fun getAnimator(): ObjectAnimator {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(
                this, "currentScale",
                smallScale, bigScale
            )
        } else {
            if (isBig)
                animator!!.setFloatValues(currentScale, bigScale)
            else
                animator!!.setFloatValues(smallScale, bigScale)
        }
        return animator!!
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return false
    }

    override fun onDoubleTapEvent(e: MotionEvent): Boolean {
        return false
    }


    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    /**
     * Returning true lets the pinch proceed.
     */
    override fun onScaleBegin(detector: ScaleGestureDetector): Boolean {
        initScale = currentScale
        return true
    }

    override fun onScale(detector: ScaleGestureDetector?): Boolean {
        // Because onScale returns false, the detector keeps accumulating movement since
        // onScaleBegin. That makes scaleFactor the total change over the whole pinch, and
        // multiplying it by initScale gives the absolute scale.
        currentScale = initScale * (detector?.scaleFactor)!!
        fixScale()
        invalidate()
        return false
    }

    private fun fixScale() {
        // Keeps pinch zoom between the fitted scale and the double-tap scale.
        if (currentScale > bigScale)
            currentScale = bigScale
        if (currentScale < smallScale)
            currentScale = smallScale
    }

    override fun onScaleEnd(detector: ScaleGestureDetector) {
    }
}
