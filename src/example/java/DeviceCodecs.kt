import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaCodecList
import android.media.MediaFormat
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * The host's part: a device has a video decoder, so the player opens a clip's video track, renders its frames
 * to the surface it is given and reports the video's size. Here it is an H.264 decoder that takes each sample
 * and hands a frame on at the sample's time (there is no picture to draw: see DeviceSurfaceView). Listed in
 * every codec list the app or the player asks for. Set for every run in src/test/resources/robolectric.properties.
 */
@Implements(MediaCodecList::class)
class DeviceCodecs : ShadowMediaCodecList() {

    @RealObject
    private lateinit var list: MediaCodecList

    @Implementation
    protected fun __constructor__(kind: Int) {
        ShadowMediaCodec.addDecoder(AVC_DECODER, ShadowMediaCodec.CodecConfig(2 shl 20, 16) { _, _ -> })
        if (native_getCodecCount() == 0) {
            val format = MediaFormat().apply {
                setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC)
                setInteger(MediaFormat.KEY_MAX_WIDTH, 3840)
                setInteger(MediaFormat.KEY_MAX_HEIGHT, 2160)
            }
            val levels = listOf(CodecProfileLevel.AVCProfileBaseline, CodecProfileLevel.AVCProfileMain, CodecProfileLevel.AVCProfileHigh)
                    .map { CodecProfileLevel().apply { profile = it; level = CodecProfileLevel.AVCLevel51 } }
            addCodec(MediaCodecInfoBuilder.newBuilder().setName(AVC_DECODER).setCapabilities(CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(format).setProfileLevels(levels.toTypedArray())
                    .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build()).build())
        }
        Shadow.invokeConstructor(MediaCodecList::class.java, list, ClassParameter.from(Int::class.javaPrimitiveType, kind))
    }

    companion object {
        private const val AVC_DECODER = "device.avc.decoder"
    }
}
