// Stand-in for the device's launcher (the start command): under Robolectric, the app's host here, it starts the
// stand-in server, opens the app from its manifest's launcher entry, prints the texts of the first screen and
// writes a picture of it to target/start-screen.png.
package standin

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.seltarel.cutpic.net.ServerUrls
import com.seltarel.cutpic.utils.SaveUtils
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launcher {
    @Test
    fun start() {
        val server = StandInServer.start()
        ServerUrls.matting = "$server/"
        ServerUrls.baidu = server
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val screen = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val root = Robolectric.buildActivity(screen, intent).setup().get().window.decorView
        shadowOf(Looper.getMainLooper()).idle()
        println("${screen.name} shows:")
        texts(root).forEach { println("  $it") }
        val picture = SaveUtils.getViewBitmap(root)
        File("target/start-screen.png").outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written to target/start-screen.png")
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }
}
