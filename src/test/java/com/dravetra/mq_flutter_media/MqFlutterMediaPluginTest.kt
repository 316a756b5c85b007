/*
 * Exercises pick and capture on the "mq_flutter_media" channel. Before each test the external
 * storage points at a temporary folder. Images are written into its DCIM folder, which is where
 * the picker reads the gallery from. Replies are JSON arrays, one object per chosen image.
 */
package com.dravetra.mq_flutter_media

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.dravetra.example.Host
import com.dravetra.example.fromJson
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MqFlutterMediaPluginTest {
    @get:Rule val folder = TemporaryFolder()
    private val host = Host()
    /**
     * Lazy, because folder.root throws until the rule has created the folder, and field
     * initializers run before that.
     */
    private val dcim by lazy { File(folder.root, "DCIM").also { it.mkdirs() } }

    @Before
    fun useTheFolderAsStorage() = ShadowEnvironment.setExternalStorageDirectory(folder.root.toPath())

    /**
     * The PNG is fully transparent but has real bounds, so the picker counts it as an image.
     */
    private fun image(name: String, width: Int, height: Int) = File(dcim, name).outputStream().use {
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }

    private fun call(method: String, args: String) = JSONArray(host.call("mq_flutter_media", method, fromJson(args)))

    private fun size(path: String) = BitmapFactory.decodeFile(path).let { "${it.width}x${it.height}" }

    @Test
    fun pickRepliesTheFirstImagesOfTheGalleryInNameOrder() {
        // Written out of name order, so the reply order shows the sorting: a then b, with c cut by
        // maxSelectNum 2.
        image("b.png", 320, 200)
        image("a.png", 100, 80)
        image("c.png", 50, 50)
        val picked = call("pick", """{"maxSelectNum":2}""")
        assertEquals(2, picked.length())
        assertEquals(File(dcim, "a.png").path, picked.getJSONObject(0).getString("path"))
        // size is the file's length in bytes.
        assertEquals(File(dcim, "b.png").length(), picked.getJSONObject(1).getLong("size"))
        assertEquals(320, picked.getJSONObject(1).getInt("width"))
        assertEquals(200, picked.getJSONObject(1).getInt("height"))
    }

    @Test
    fun thumbnailsKeepTheAspectWithTheLongerSideAt300AndSmallImagesPointAtTheirOwnFile() {
        // Thumbnails scale the longer side to 300. 600x400 gives 300x200. 200x900 gives 300 high
        // and 200*300/900 = 66.7, truncated to 66 wide.
        image("a.png", 600, 400)
        image("b.png", 200, 900)
        // 299 wide is under 300, so no thumbnail is written and thumbnailPath is the source file.
        image("c.png", 299, 120)
        val picked = call("pick", """{"maxSelectNum":9,"needThumbnail":true}""")
        assertEquals("300x200", size(picked.getJSONObject(0).getString("thumbnailPath")))
        assertEquals("thumbnail_a.png", File(picked.getJSONObject(0).getString("thumbnailPath")).name)
        assertEquals("66x300", size(picked.getJSONObject(1).getString("thumbnailPath")))
        assertEquals(File(dcim, "c.png").path, picked.getJSONObject(2).getString("thumbnailPath"))
        // minCompressSize 0 makes every image eligible for compression. For the small c the
        // thumbnail then points at the compressed copy, which keeps its 299 width.
        val compressed = call("pick", """{"maxSelectNum":9,"needThumbnail":true,"isCompress":true,"minCompressSize":0}""")
            .getJSONObject(2)
        assertEquals(compressed.getString("compressPath"), compressed.getString("thumbnailPath"))
        assertEquals(299, compressed.getInt("compressWidth"))
    }

    @Test
    fun anEmptyGalleryRepliesAnEmptyList() {
        // With no images, the picker cancels and the plug-in replies an empty list rather than an
        // error.
        assertEquals(0, call("pick", """{"maxSelectNum":9}""").length())
    }

    @Test
    fun captureRepliesThePhoto() {
        // capture takes no options. The camera writes a 640x480 photo, and the reply describes
        // that file.
        val photo = call("capture", "{}").getJSONObject(0)
        assertEquals(640, photo.getInt("width"))
        assertEquals("640x480", size(photo.getString("path")))
        assertEquals(File(photo.getString("path")).length(), photo.getLong("size"))
    }
}
