import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Looper
import androidx.fragment.app.DialogFragment
import com.lordevio.ui.main.MainActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The host's part of starting the app (README): the device's media store over the folder given as -Dmedia,
 * the Application and MainActivity (with a VIEW intent when -Dvideo names a file), the main looper idled,
 * then the shown screens printed and a screenshot saved (-Dshot, default target/screenshots/start.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        System.getProperty("media")?.let { Device.useMediaFolder(File(it)) }
        val intent = System.getProperty("video")?.let {
            Device.useMediaFile(File(it))
            Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(File(it)), "video/*")
        } ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val shown = activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
        println("Shown: ${activity.javaClass.simpleName} > " + shown.joinToString(" > ") { it.javaClass.simpleName })

        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        // dialogs have windows of their own: drawn centred over the screen, as a device shows them
        shown.filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }.forEach { dialog ->
            canvas.drawColor(0x99000000.toInt())
            canvas.save()
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        val png = File(System.getProperty("shot") ?: "target/screenshots/start.png")
        png.absoluteFile.parentFile.mkdirs()
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath}")
    }
}
