import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.io.File

/**
 * The host's part: a device's media framework reads any file, also the ones an export step wrote for the
 * next step, so the file's metadata is read (Device.useMediaFile) the first time the app opens it, by path
 * or by its file Uri. Set for every run in src/test/resources/robolectric.properties.
 */
@Implements(MediaMetadataRetriever::class)
class DeviceMediaRetriever : ShadowMediaMetadataRetriever() {

    @Implementation
    override fun setDataSource(path: String) {
        readOnce(path)
        super.setDataSource(path)
    }

    @Implementation
    override fun setDataSource(context: Context, uri: Uri) {
        if (uri.scheme == "file") uri.path?.let { readOnce(it) }
        super.setDataSource(context, uri)
    }

    private fun readOnce(path: String) {
        val key = "${System.identityHashCode(RuntimeEnvironment.getApplication())}:$path"
        File(path).takeIf { it.length() > 0 && read.add(key) }?.let { Device.useMediaFile(it) }
    }

    companion object {
        private val read = mutableSetOf<String>()
    }
}
