package com.seltarel.cutpic

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.os.Looper
import android.view.View
import com.alipay.sdk.app.PayTask
import com.contrast.backend.MobileBackend
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureSelectionConfig
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.DoubleUtils
import com.seltarel.cutpic.fragments.HomeFragment
import com.seltarel.cutpic.net.ServerUrls
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import standin.ShadowFaceDetector
import standin.StandInServer

/** What every test shares: the stand-in server, the launcher's start, the picker's part and the waits. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class AppHarness {
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun standIns() {
        val server = StandInServer.start()
        ServerUrls.matting = "$server/"
        ServerUrls.baidu = server
        ShadowFaceDetector.faces = 0
        PayTask.resultStatus = "6001"
        MobileBackend.vip = false
    }

    fun grant() = shadowOf(app).grantPermissions(*App.mPermission)

    /** Starts the app from its launcher entry. */
    fun launch(): MainActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    fun home(main: MainActivity = launch()) = main.supportFragmentManager.findFragmentByTag("0") as HomeFragment

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun click(view: View) {
        // The picker ignores a second open within 800 ms of the clock.
        DoubleUtils::class.java.getDeclaredField("lastClickTime").apply { isAccessible = true }.setLong(null, -10_000)
        view.performClick()
        idle()
    }

    /** Waits for work on other threads (stand-in server, IO coroutines) to reach the main thread. */
    fun waitFor(what: String, done: () -> Boolean) {
        repeat(300) {
            idle()
            if (done()) return
            Thread.sleep(20)
        }
        fail("timed out waiting for $what")
    }

    /** The next screen the app started, as it would come up. */
    fun <T : Activity> next(screen: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(screen.name, intent?.component?.className)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    fun saved(): List<File> = File(App.outPutPath).listFiles()?.sortedBy { it.name }.orEmpty()

    /** A w x h picture on the device: a red square on a white ground. */
    fun picture(name: String, w: Int = 60, h: Int = 40): File {
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.WHITE); clipRect(w / 4, h / 4, w * 3 / 4, h * 3 / 4); drawColor(Color.RED) }
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "$name.png")
        file.parentFile!!.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    fun media(file: File) = LocalMedia().apply { path = file.path; cutPath = file.path; isCut = true }

    /** Plays the picker that answers a callback. */
    fun pick(vararg files: File) {
        shadowOf(app).clearNextStartedActivities()
        PictureSelectionConfig.listener.onResult(files.map(::media))
        idle()
    }

    /** Plays the picker that answers the screen's startActivityForResult. */
    fun pickForResult(activity: Activity, vararg files: File) {
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(app).clearNextStartedActivities()
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(files.map(::media)))
        idle()
    }

    fun decode(file: File): Bitmap = BitmapFactory.decodeFile(file.path)
}
