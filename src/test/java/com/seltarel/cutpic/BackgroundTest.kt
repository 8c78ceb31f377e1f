/*
 * Robolectric tests of the screens that place a cut-out picture on a colour or picture ground, of
 * the draggable view that holds it, of ScaleImageView's double-tap zoom and of the tab lists of
 * grounds. Most tests store a cut as base64 JSON in the bitmap preference, start the screen from a
 * fresh launch, and read back either the exported file or a drawn snapshot of a view. The cut is a
 * red square in the middle of the picture, so the centre pixel shows the cut and a corner pixel
 * shows the ground.
 */
package com.seltarel.cutpic

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.View.MeasureSpec.EXACTLY
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.Request
import com.google.android.material.tabs.TabLayout
import com.seltarel.cutpic.activitys.BackColorActivity
import com.seltarel.cutpic.activitys.BackGroundActivity
import com.seltarel.cutpic.utils.BitmapUtils
import com.seltarel.cutpic.utils.SaveUtils.getViewBitmap as shot
import com.seltarel.cutpic.views.ScaleImageView
import com.seltarel.lib_base.utils.SPUtil
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BackgroundTest : AppHarness() {
    /** A cut: a red 30x20 square on a transparent 60x40 ground. */
    private val cut = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888)
        .apply { Canvas(this).apply { clipRect(15, 10, 45, 30); drawColor(Color.RED) } }

    /**
     * Saves cut in the JSON shape the screens read from the bitmap preference, lets start open the
     * screen from a launched MainActivity, and then builds the activity that was started.
     */
    private fun <T : Activity> stored(screen: Class<T>, start: (Activity) -> Unit): T {
        SPUtil.save(app, "bitmap", "bitmap_key", """{"data":{"imageBase64":"${BitmapUtils.base64EnCode(cut)}"}}""")
        start(launch())
        return next(screen)
    }

    private fun bg() = stored(BackGroundActivity::class.java) { BackGroundActivity.startActivity(it, "1") }

    private fun <V : View> Activity.v(id: Int) = findViewById<V>(id)

    /**
     * The item view at adapter position i. It must already be laid out, or the !! fails the test.
     */
    private fun Activity.item(i: Int) = v<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(i)!!.itemView as ImageView

    /**
     * Selects tab i and returns it, so callers can check its label.
     */
    private fun Activity.tab(i: Int) = v<TabLayout>(R.id.tabLayout).getTabAt(i)!!.apply { select() }

    /**
     * The top-left pixel of a ground resource. It is compared with the export's top-left corner,
     * which the centred cut never covers.
     */
    private fun px(res: Int) = BitmapFactory.decodeResource(app.resources, res).getPixel(0, 0)

    /**
     * All pixels in row order, so index i is at x = i % width, y = i / width.
     */
    private fun Bitmap.all() = IntArray(width * height).also { getPixels(it, 0, width, 0, 0, width, height) }

    /**
     * Exports, waits for the screen to close, and decodes the newest saved file, whose centre must
     * still be the red cut.
     */
    private fun export(a: Activity): Bitmap {
        click(a.v(R.id.exportClick))
        waitFor("export") { a.isFinishing }
        assertEquals("已保存至相册", toast())
        return decode(saved().last()).also { assertEquals(Color.RED, it.getPixel(it.width / 2, it.height / 2)) }
    }

    @Test
    fun storedCutExportsOnChosenColourAndPicture() {
        // The test expects item 2 on tab 2 to be blue and item 2 on tab 4 to be bg_image43, and
        // that ground must fill the export's corner.
        for ((tab, colour) in listOf(2 to Color.BLUE, 4 to px(R.drawable.bg_image43))) {
            val a = bg()
            a.tab(tab)
            idle()
            click(a.item(2))
            assertEquals(colour, export(a).getPixel(0, 0))
        }
    }

    @Test
    fun pngBytesShowThePicture() {
        val png = ByteArrayOutputStream().also { cut.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        // Raw PNG bytes are the other way to start the screen, and the snapshot of imgLayout must
        // show the red cut centred.
        BackGroundActivity.startActivity(launch(), png)
        val s = shot(next(BackGroundActivity::class.java).v(R.id.imgLayout))
        assertEquals(Color.RED, s.getPixel(s.width / 2, s.height / 2))
    }

    @Test
    fun backColorExportsChosenPicture() {
        val a = stored(BackColorActivity::class.java) { BackColorActivity.startActivity(it, "1") }
        click(a.item(1))
        // On BackColorActivity, item 1 must give the bg_image02 ground.
        assertEquals(px(R.drawable.bg_image02), export(a).getPixel(0, 0))
    }

    @Test
    fun dragMovesPictureAndOnlyPictureDrawnWhenNotEditable() {
        val a = bg()
        val v = a.v<View>(R.id.imageView)
        // Finds the first red pixel of a snapshot and turns its index into x and y.
        fun red() = shot(v).all().indexOf(Color.RED).let { it % v.width to it / v.width }
        val (x, y) = red()
        val (cx, cy) = v.width / 2f to v.height / 2f
        // A drag from the centre to 30 px left and 30 px down, so the red square must move by the
        // same offset.
        listOf(MotionEvent.ACTION_DOWN to 0f, MotionEvent.ACTION_MOVE to 30f, MotionEvent.ACTION_UP to 30f).forEach { (e, d) ->
            v.dispatchTouchEvent(MotionEvent.obtain(0, 0, e, cx - d, cy + d, 0))
        }
        assertEquals(x - 30 to y + 30, red())
        // The cut is pure red on transparent, so any pixel with green comes from the editing
        // decoration. Clicking imgLayout turns editing off and leaves only the picture drawn.
        fun frame() = shot(v).all().any { Color.green(it) > 0 }
        assertTrue(frame())
        click(a.v(R.id.imgLayout))
        assertFalse(frame())
    }

    @Test
    fun scaleViewDoubleTapZoomsAroundTapAndBack() {
        // Builds a 200x200 ScaleImageView laid out by hand around a blue picture whose top-left
        // 30x30 is red.
        fun view(w: Int, h: Int) = ScaleImageView(app).apply {
            setImgBitmap(Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                .apply { eraseColor(Color.BLUE); Canvas(this).apply { clipRect(0, 0, 30, 30); drawColor(Color.RED) } })
            measure(makeMeasureSpec(200, EXACTLY), makeMeasureSpec(200, EXACTLY))
            layout(0, 0, 200, 200)
        }
        // a 50x100 picture first shows fitted by its height, undistorted: x 50..150, y 0..200
        val tall = shot(view(50, 100))
        // A 50x100 picture in 200x200 scales by 2 to 100x200 at x 50..150. So x 40 is still empty
        // (0), and its red corner covers only y 0..60, leaving (60,100) and (100,199) blue.
        assertEquals(listOf(0, Color.BLUE, Color.BLUE), listOf(tall.getPixel(40, 100), tall.getPixel(60, 100), tall.getPixel(100, 199)))
        // Fitting 100x100 into 200 gives scale 2, so red covers 0..60. Zooming to 3 about the tap
        // at (50,50) stretches by 1.5, and red then reaches 50 + 10 × 1.5 = 65, covering (62,62).
        // Back at scale 2 it ends at 60.
        val v = view(100, 100)
        // small scale 2, big 3; the tap at (50,50) stays on the red square, (62,62) turns red only zoomed about the tap
        for ((scale, at62) in listOf(3f to Color.RED, 2f to Color.BLUE)) {
            val t = SystemClock.uptimeMillis()
            // Actions 0 and 1 are DOWN and UP, and two taps 50 ms apart at the same spot make one
            // double tap.
            listOf(0, 1, 0, 1).forEachIndexed { i, a -> v.onTouchEvent(MotionEvent.obtain(t, t + 50L * i, a, 50f, 50f, 0)) }
            // Advances the main looper clock by a second so that any timed zoom steps finish
            // before the scale is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            assertEquals(scale, v.currentScale)
            val s = shot(v)
            assertEquals(Color.RED, s.getPixel(50, 50))
            assertEquals(at62, s.getPixel(62, 62))
        }
    }

    @Test
    fun tabsBindTheirOwnKindAndArray() {
        val a = bg()
        val rv = a.v<RecyclerView>(R.id.recyclerView)
        val pics = mapOf(3 to R.drawable.bg_image62, 4 to R.drawable.bg_image42)
        // Pairs of tab index and expected item count. Tab 2 is visited again after tab 0, so
        // colour cells must shed picture loads left over from another tab.
        for ((t, n) in listOf(2 to 10, 0 to 20, 2 to 10, 3 to 19, 4 to 20)) {
            val tab = a.tab(t)
            // one frame binds tab 0; its picture loads are still due when the colour tab rebinds the items
            if (t == 0) rv.run { measure(makeMeasureSpec(width, EXACTLY), makeMeasureSpec(height, EXACTLY)); layout(left, top, right, bottom) } else idle()
            assertEquals(listOf("热门", "自定义", "颜色", "最新", "风景")[t], tab.text)
            assertEquals(n, rv.adapter!!.itemCount)
            val imgs = (0 until rv.childCount).map { rv.getChildAt(it) as ImageView }
            // Once tab 0's pending loads have ended, colour cells must have no drawable and show
            // their colour as background. Item 1 must be black.
            if (t == 2) {
                waitFor("loads") { imgs.none { (it.getTag(R.id.glide_custom_view_target_tag) as? Request)?.isRunning == true } }
                assertEquals(imgs.map { null }, imgs.map { it.drawable })
                assertEquals(Color.BLACK, (imgs[1].background as ColorDrawable).color)
            } else if (t > 2) {
                // Picture tabs load asynchronously, and the centre of item 1's bitmap must match
                // that tab's own resource.
                waitFor("picture") { imgs[1].drawable != null }
                assertEquals(px(pics[t]!!), (imgs[1].drawable as BitmapDrawable).bitmap.run { getPixel(width / 2, height / 2) })
            }
        }
    }
}
