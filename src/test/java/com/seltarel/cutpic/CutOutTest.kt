/*
 * Robolectric tests of the cut-out flows started from the home tab: goods and portrait cuts, the
 * ID photo on a colour ground, and how failed network calls close the loading dialog. A test
 * grants permissions, clicks a home button and plays the picker's answer with a 60x40 red-on-white
 * picture. It then drives the opened screen and checks either the saved file or the picture handed
 * to the next screen. The cut helper reads pixels back by undoing fit-centre scaling.
 */
package com.seltarel.cutpic

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import com.seltarel.cutpic.activitys.BackGroundActivity
import com.seltarel.cutpic.activitys.ColorActivity
import com.seltarel.cutpic.activitys.GoodsActivity
import com.seltarel.cutpic.activitys.PortraitActivity
import com.seltarel.cutpic.fragments.HomeFragment
import com.seltarel.cutpic.net.ServerUrls
import com.seltarel.cutpic.utils.SaveUtils
import kotlinx.android.synthetic.main.frg_home_layout.*
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.ShadowFaceDetector
import standin.StandInServer
import kotlin.math.min

class CutOutTest : AppHarness() {
    /** Home button -> picker (request 200) -> the screen, once it shows the picture. */
    private fun <T : Activity> open(button: (HomeFragment) -> View, screen: Class<T>): T {
        grant()
        val main = launch()
        click(button(home(main)))
        pickForResult(main, picture("p"))
        // The screen loads its picture asynchronously, so the test waits for imgView to get a
        // drawable.
        return next(screen).also { a ->
            waitFor("picture shown") { a.findViewById<ImageView>(R.id.imgView).drawable != null }
        }
    }

    private fun Activity.tap(id: Int) = click(findViewById(id))

    /** Taps a button of the dialog the screen showed last (the save dialog after export). */
    private fun dialog(id: Int) = click(ShadowDialog.getLatestDialog().findViewById(id))

    /**
     * Peeks without consuming the started intent, so next can still take it afterwards.
     */
    private fun started() = waitFor("next screen") { shadowOf(app).peekNextStartedActivity() != null }

    /** Asserts the 60x40 picture, drawn fit-centre into b, shows ground (at its left edge) and its red centre. */
    private fun cut(b: Bitmap, ground: Int = Color.TRANSPARENT) {
        // s is the fit-centre scale. For a 120x120 bitmap, s = min(2, 3) = 2 and the picture spans
        // x 0..120, so at(3) reads x 6 and at(30) reads x 60 on the middle row.
        val s = min(b.width / 60f, b.height / 40f)
        val at = { x: Int -> b.getPixel(((b.width - 60 * s) / 2 + x * s).toInt(), (b.height / 2f).toInt()) }
        // picture() draws red over x 15..45 of 60, so x 3 lies outside the square and shows
        // whatever ground the cut was put on.
        assertEquals(listOf(ground, Color.RED), listOf(at(3), at(30)))
    }

    private fun portrait() = open({ it.perSionCutClick }, PortraitActivity::class.java)

    @Test
    fun goodsCutThenSave() {
        val g = open({ it.goodsClick }, GoodsActivity::class.java)
        g.tap(R.id.segmentClick)
        // The segmentation answer arrives asynchronously, and cutOk marks it.
        waitFor("cut") { g.cutOk }
        g.tap(R.id.exportClick)
        // Export opens a dialog. Its save button writes the file, and the success toast follows
        // the save.
        dialog(R.id.saveClick)
        waitFor("saved") { toast() == "已保存至相册" }
        // The only saved file must be the cut: transparent left of the square and red at the
        // centre.
        cut(decode(saved().single()))
    }

    @Test
    fun goodsNextCarriesTheCut() {
        val g = open({ it.goodsClick }, GoodsActivity::class.java)
        g.tap(R.id.exportClick)
        // nextClick must finish the goods screen and start BackGroundActivity, whose imgLayout
        // then shows the same cut.
        dialog(R.id.nextClick)
        started()
        val b = next(BackGroundActivity::class.java)
        assertEquals(true, g.isFinishing)
        cut(SaveUtils.getViewBitmap(b.findViewById(R.id.imgLayout)))
    }

    @Test
    fun portraitNextCarriesTheCut() {
        // The portrait screen needs one detected face before it will cut, as the next test shows
        // by its refusal.
        ShadowFaceDetector.faces = 1
        val p = portrait()
        p.tap(R.id.exportClick)
        dialog(R.id.nextClick)
        started()
        assertEquals(true, p.isFinishing)
        // The portrait cut travels as PNG bytes in the BITMAP extra, so the test reads it while
        // only peeking at the intent.
        val png = shadowOf(app).peekNextStartedActivity().getByteArrayExtra("BITMAP")!!
        cut(BitmapFactory.decodeByteArray(png, 0, png.size))
        next(BackGroundActivity::class.java)
    }

    @Test
    fun portraitWithoutFaceOrPicturePrompts() {
        val p = portrait()
        p.tap(R.id.segmentClick)
        assertEquals("未检测到人像..", toast())
        // Clearing the toasts keeps the second check from passing on the first prompt.
        ShadowToast.reset()
        // A path with no file behind it must give the same prompt as a picture with no face.
        PortraitActivity.startActivity(p, "/nope.png")
        next(PortraitActivity::class.java).tap(R.id.segmentClick)
        assertEquals("未检测到人像..", toast())
    }

    @Test
    fun failedUploadsCloseTheLoadingDialog() {
        ServerUrls.matting = "http://127.0.0.1:1/" // nothing listens there
        grant()
        val main = launch()
        val home = home(main)
        click(home.picClick)
        // Cell 0 of the photo sub-tab opens the picker through its callback listener, hence pick
        // instead of pickForResult.
        click(home.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView)
        pick(picture("id"))
        // Each failed upload must still hide the loading dialog, and the !! fails the test if no
        // dialog was ever created.
        waitFor("ID photo upload failed") { !home.loadDialog!!.isShowing }
        click(home.colorClick)
        pickForResult(main, picture("c"))
        waitFor("colour upload failed") { !home.loadDialog!!.isShowing }
        GoodsActivity.startActivity(main, picture("g").path)
        val g = next(GoodsActivity::class.java)
        g.tap(R.id.segmentClick)
        waitFor("cut failed") { !g.loadDialog!!.isShowing }
        // A failed cut leaves cutOk false.
        assertEquals(false, g.cutOk)
    }

    @Test
    fun portraitRequestFailuresCloseTheLoadingDialog() {
        ShadowFaceDetector.faces = 1
        ServerUrls.baidu = "http://127.0.0.1:1"
        val p = portrait() // the picture shows although the token request failed
        assertEquals(false, p.loadDialog!!.isShowing)
        p.tap(R.id.segmentClick)
        waitFor("segmentation failed") { !p.loadDialog!!.isShowing }
        // A fresh server is reachable again, but the screen has no token from its failed first
        // request.
        ServerUrls.baidu = StandInServer.start()
        p.tap(R.id.segmentClick) // without a token the server answers with an error
        waitFor("segmentation refused") { !p.loadDialog!!.isShowing }
        // Neither failure may mark the cut as done.
        assertEquals(false, p.cutOk)
    }

    @Test
    fun idPhotoOnBlue() {
        grant()
        val home = home()
        click(home.picClick)
        click(home.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView)
        pick(picture("id"))
        // The ID photo goes straight on to ColorActivity, whose export saves it.
        started()
        next(ColorActivity::class.java).tap(R.id.exportClick)
        waitFor("saved") { toast() == "已保存至相册" }
        // The saved photo must show blue_color, read as a colour resource, beside the red square.
        cut(decode(saved().single()), app.getColor(R.drawable.blue_color))
    }
}
