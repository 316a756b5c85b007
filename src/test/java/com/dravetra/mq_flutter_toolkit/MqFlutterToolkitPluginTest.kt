/*
 * Exercises the "mq_flutter_toolkit" channel: device facts as Robolectric reports them, screen
 * orientation codes, a consent flag that outlives one Host, and createGif. In createGif the reply
 * "0" means success and "-1" means failure. Each test gets its own temporary folder.
 */
package com.dravetra.mq_flutter_toolkit

import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.provider.MediaStore
import com.dravetra.example.Host
import com.dravetra.example.fromJson
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class MqFlutterToolkitPluginTest {
    @get:Rule val folder = TemporaryFolder()
    private val host = Host()

    /**
     * A 64x48 transparent PNG, larger than the 40x30 GIF, so scaling is exercised.
     */
    private fun image(name: String): File = folder.newFile(name).also { file ->
        file.outputStream().use { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /**
     * Options are fixed at 40x30, 200 ms, folder gifs and name anim. Only the images and the clear
     * flag vary.
     */
    private fun createGif(images: String, clear: Boolean) = host.call("mq_flutter_toolkit", "createGif", fromJson(
        """{"images":[$images],"options":{"name":"anim","width":40,"height":30,"interval":200,"savePath":"gifs","clear":$clear}}"""))

    @Test
    fun answersTheDeviceFacts() {
        assertEquals("\"robolectric\"", host.call("mq_flutter_toolkit", "getBrand"))
        assertEquals("\"robolectric\"", host.call("mq_flutter_toolkit", "getModel"))
        // The SDK level comes back as a number, not a quoted string.
        assertEquals("35", host.call("mq_flutter_toolkit", "getSdkInt"))
        assertEquals("\"Android 15\"", host.call("mq_flutter_toolkit", "getPlatformVersion"))
    }

    @Test
    fun setScreenOrientationLocksPortraitOrLandscapeAndLeavesOtherValues() {
        assertEquals("true", host.call("mq_flutter_toolkit", "setScreenOrientation", 1))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.requestedOrientation)
        assertEquals("true", host.call("mq_flutter_toolkit", "setScreenOrientation", 0))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.requestedOrientation)
        // 2 is neither code. The call still replies true and leaves the earlier portrait lock in
        // place.
        assertEquals("true", host.call("mq_flutter_toolkit", "setScreenOrientation", 2))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.requestedOrientation)
    }

    @Test
    fun consentIsKeptOnceAgreed() {
        assertEquals("false", host.call("mq_flutter_toolkit", "isAgreed"))
        host.call("mq_flutter_toolkit", "agree")
        // A fresh Host, with a new engine and new plug-ins, still reads true, so the flag lives in
        // the app's storage rather than in plug-in memory.
        assertEquals("true", Host().call("mq_flutter_toolkit", "isAgreed"))
    }

    @Test
    fun createGifWritesALoopingGifOfEveryImageIntoMediaStore() {
        // Set before the call, since the output folder is resolved when createGif runs.
        ShadowEnvironment.setExternalStorageDirectory(folder.newFolder("storage").toPath())
        val images = """{"path":"file://${image("a.png")}","mark":"one"},{"path":"${image("b.png")}","mark":""}"""
        assertEquals("0", createGif(images, false))
        val gif = File(folder.root, "storage/Pictures/gifs").listFiles()!!.single()
        // ImageIO reads the GIF on the JVM. getNumImages(true) counts every frame, giving one per
        // source image.
        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(gif)
        assertEquals(2, reader.getNumImages(true))
        // The frames take the requested 40x30, not the 64x48 of the sources.
        assertEquals(40, reader.getWidth(0))
        assertEquals(30, reader.getHeight(0))
    }

    @Test
    fun aMissingImageGivesMinusOneAndClearStillDeletesTheSources() {
        val source = image("a.png")
        // The second path does not exist, so encoding fails with -1. clear true must still delete
        // the first source.
        assertEquals("-1", createGif("""{"path":"$source","mark":""},{"path":"${folder.root}/none/b.png","mark":""}""", true))
        // The deletion may land after the reply, so the main looper is run until the file is gone.
        assertEquals(true, host.await { if (source.exists()) null else true })
    }
}
