/*
 * Robolectric tests of the home tab's picture tools and the works tab: long-image stitching both
 * ways, the album puzzle, splitting into nine tiles, listing saved works, refused permissions, and
 * the cell texts of each home sub-tab. Tests write red-on-white pictures into the device's
 * pictures folder and play the picker's answer. They then check the pixels and sizes of the files
 * saved under App.outPutPath.
 */
package com.seltarel.cutpic

import android.app.Activity
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.king.image.imageviewer.ImageViewerActivity
import com.seltarel.cutpic.activitys.PuzzleActivity
import com.seltarel.cutpic.activitys.SudokuActivity
import java.io.File
import kotlinx.android.synthetic.main.frg_home_layout.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import com.huantansheng.easyphotos.ui.PuzzleActivity as Album

class HomeTest : AppHarness() {
    private fun rv(v: View) = v.findViewById<RecyclerView>(R.id.recyclerView)
    private fun tap(a: Activity, id: Int) = click(a.findViewById(id))

    @Test
    fun stitchesBothWays() {
        grant()
        val a = picture("a")
        val b = picture("b")
        // Cell 0 stitches vertically and cell 1 horizontally. Each run saves one more file, and
        // the test expects saved()[type] to be that run's output.
        for (type in 0..1) {
            click(home().recyclerView.getChildAt(type))
            pick(a, b)
            val p = next(PuzzleActivity::class.java)
            val row = p.findViewById<ViewGroup>(if (type == 0) R.id.verticalLayout else R.id.horizontalLayout)
            val img = List(2) { row.getChildAt(it) as ImageView }
            // Export draws the laid-out row, so both pictures must be loaded and sized first.
            waitFor("pictures") { img.all { it.drawable != null && it.height > 0 } }
            tap(p, R.id.exportClick)
            waitFor("export") { p.isFinishing }
            val out = decode(saved()[type])
            // Each picture's on-screen centre must be red in the export, which ties the output to
            // the row's layout.
            img.forEach { assertEquals(Color.RED, out.getPixel(it.left + it.width / 2, it.top + it.height / 2)) }
            if (type == 0) assertEquals(listOf(2 * img[0].height, row.width), listOf(out.height, out.width))
            else assertEquals(2 * img[0].width, out.width)
        }
    }

    @Test
    fun puzzleSavesOnePicture() {
        grant()
        repeat(10) { picture("p$it") }
        click(home().puzzleClick)
        next(Album::class.java)
        // Nine stacked 60x40 pictures give 60 wide by 9 × 40 = 360 high.
        val out = decode(saved().single())
        // the album hands back at most 9 of the 10 pictures, stacked
        assertEquals(listOf(60, 360), listOf(out.width, out.height))
    }

    @Test
    fun sudokuSavesNineTiles() {
        grant()
        click(home().sudokuClick)
        val s = next(SudokuActivity::class.java)
        // A 90x60 picture splits into a 3x3 grid of 30x20 tiles. Red covers x 22..67 and y 15..45,
        // so tile 0's corner is white, and tile 4's pixel (15,10) maps to (45,30), which is red.
        pick(picture("s", 90, 60))
        assertEquals(9, rv(s.window.decorView).childCount)
        tap(s, R.id.exportClick)
        waitFor("tiles") { s.isFinishing }
        val tiles = saved().map(::decode)
        assertEquals(9, tiles.size)
        assertTrue(tiles.all { it.width == 30 && it.height == 20 })
        assertEquals(Color.WHITE, tiles[0].getPixel(0, 0))
        assertEquals(Color.RED, tiles[4].getPixel(15, 10))
    }

    @Test
    fun galleryListsWorks() {
        grant()
        // The controller is kept so the activity can be paused and resumed later.
        val c = Robolectric.buildActivity(MainActivity::class.java).setup()
        click(c.get().findViewById(R.id.worksTab))
        val works = c.get().supportFragmentManager.findFragmentByTag("1")!!
        val list = rv(works.requireView())
        // With no saved works, the empty-state image shows and the list is hidden.
        assertEquals(View.VISIBLE, works.requireView().findViewById<View>(R.id.noDataImg).visibility)
        assertEquals(View.GONE, list.visibility)
        val dir = File(App.outPutPath).apply { mkdirs() }
        // Only the image files count and 5.txt is skipped, so the 3-column grid shows 4 items.
        val files = listOf("1.png", "2.jpg", "3.png", "4.png").map { picture("w").copyTo(File(dir, it)) }
        File(dir, "5.txt").writeText("")
        // Pause and resume make the works tab scan the folder again.
        c.pause().resume()
        idle()
        assertEquals(View.VISIBLE, list.visibility)
        assertEquals(3, (list.layoutManager as GridLayoutManager).spanCount)
        assertEquals(4, list.childCount)
        // Position 1 must open the viewer with only 2.jpg, so items follow file-name order.
        click(list.getChildAt(1))
        val v = next(ImageViewerActivity::class.java)
        assertEquals(listOf(files[1].path), v.intent.getStringArrayListExtra("list"))
    }

    @Test
    fun deniedPermissionToasts() {
        val main = launch()
        click(home(main).sudokuClick)
        // Without grant, the click asks for App.mPermission, and the test answers with one denial
        // per expected permission.
        val req = shadowOf(main).lastRequestedPermission
        assertEquals(App.mPermission.toList(), req.requestedPermissions.toList())
        main.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, IntArray(2) { PERMISSION_DENIED })
        idle()
        assertEquals("您没有给予必要权限,功能无法使用", toast())
    }

    @Test
    fun tabsSwitchCells() {
        val h = home()
        fun texts() = List(h.recyclerView.childCount) { i ->
            listOf(R.id.titleTv, R.id.contentTv).map { h.recyclerView.getChildAt(i).findViewById<TextView>(it) }
                .filter { it.isShown }.map { it.text.toString() }
        }
        click(h.picClick)
        // The photo sub-tab's three cells show only contentTv, the cut sub-tab's four cells show
        // no text, and the stitch sub-tab's two cells show title and content.
        assertEquals(listOf(listOf("支持毕业证、工作证简历照等多种照片"), listOf("结婚证、暂住证、保险照片等..."), listOf("护照、签证、驾驶证等...")), texts())
        click(h.cutClick)
        assertEquals(List(4) { listOf<String>() }, texts())
        click(h.pinTuClick)
        assertEquals(listOf(listOf("长图拼接(纵向）", "拼竖长图"), listOf("长图拼接(水平)", "拼横长图")), texts())
    }
}
