import android.graphics.PixelFormat
import android.graphics.Rect
import android.media.ImageReader
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The host's part: on a device a SurfaceView has a surface from its window, which the video player renders
 * into. Here the surface is a small image buffer's (the frames are not shown), and its frame is the view's
 * size. Set for every run in src/test/resources/robolectric.properties.
 */
@Implements(SurfaceView::class)
class DeviceSurfaceView : ShadowSurfaceView() {

    @RealObject
    private lateinit var view: SurfaceView

    private val deviceHolder: SurfaceHolder by lazy {
        val surface = ImageReader.newInstance(16, 16, PixelFormat.RGBA_8888, 2).surface
        object : SurfaceHolder by fakeSurfaceHolder {
            override fun getSurface() = surface
            override fun getSurfaceFrame() = Rect(0, 0, view.width, view.height)
        }
    }

    @Implementation
    override fun getHolder(): SurfaceHolder = deviceHolder
}
