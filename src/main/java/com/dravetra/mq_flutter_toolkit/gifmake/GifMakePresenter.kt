/*
 * Turns a list of ImageInfo into an animated GIF on a background thread and reports the outcome
 * through IGifMakeView. setPaths must come first, because encode reads the images field only when
 * it runs, so the frames are whatever list was last set. Both createGif overloads end in encode.
 * They differ only in how the output stream is opened and in the target string handed back. frame
 * decodes, scales and marks one image into the ARGB int array that GifEncoder takes.
 */
package com.dravetra.mq_flutter_toolkit.gifmake

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Environment
import android.os.Handler
import android.os.Looper
import com.dravetra.mq_flutter_toolkit.bean.ImageInfo
import com.squareup.gifencoder.GifEncoder
import com.squareup.gifencoder.ImageOptions
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.concurrent.TimeUnit

/** Makes a looping GIF of the images, one frame each, scaled to width x height, marks drawn on. */
class GifMakePresenter(private val view: IGifMakeView) {
  /**
   * Starts empty, so a createGif before setPaths encodes a GIF with no frames.
   */
  private var images: List<ImageInfo> = emptyList()

  /**
   * The list is kept as given, not copied, and is read later on the worker thread.
   */
  fun setPaths(images: List<ImageInfo>) {
    this.images = images
    view.finishPaths()
  }

  /** Writes <external storage>/Pictures/<savePath>/<name>.gif. */
  fun createGif(name: String, interval: Int, width: Int, height: Int, savePath: String) {
    // The folder is made only inside the open lambda, which runs after all frames decode. A
    // missing image therefore leaves no empty folder behind.
    val dir = File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES + File.separator + savePath)
    val file = File(dir, "$name.gif")
    encode(interval, width, height, file.absolutePath) {
      dir.mkdirs()
      FileOutputStream(file)
    }
  }

  /** Writes the GIF to [uri]. */
  fun createGif(contentResolver: ContentResolver, uri: Uri, interval: Int, width: Int, height: Int, savePath: String) {
    // The uri's text stands in the callback where the other overload reports a file path.
    encode(interval, width, height, uri.toString()) {
      contentResolver.openOutputStream(uri) ?: throw IOException("cannot write $uri")
    }
  }

  private fun encode(interval: Int, width: Int, height: Int, target: String, open: () -> OutputStream) {
    Thread {
      val success = try {
        // All frames are decoded before the stream is opened. An undecodable image therefore fails
        // before any file is created or truncated.
        val frames = images.map { frame(it, width, height) }
        open().use { out ->
          val encoder = GifEncoder(out, width, height, 0)
          val options = ImageOptions().setDelay(interval.toLong(), TimeUnit.MILLISECONDS)
          // The width argument is the row length of each pixel array, which is width x height
          // ints.
          frames.forEach { encoder.addImage(it, width, options) }
          encoder.finishEncoding()
        }
        true
      } catch (e: Exception) {
        false
      }
      // Posted on both outcomes, so the view hears back once per createGif and on the main thread.
      Handler(Looper.getMainLooper()).post { view.finishCreate(success, target) }
    }.start()
  }

  private fun frame(image: ImageInfo, width: Int, height: Int): IntArray {
    // decodeFile gives null for a missing or unreadable file, and this line turns that into the
    // failure path.
    val source = BitmapFactory.decodeFile(image.path) ?: throw IOException("cannot decode ${image.path}")
    // The image is stretched to the exact size with no aspect kept, e.g. 64x48 to 40x30. The copy
    // is mutable, as Canvas requires.
    val bitmap = Bitmap.createScaledBitmap(source, width, height, true).copy(Bitmap.Config.ARGB_8888, true)
    if (image.mark.isNotEmpty()) {
      val paint = Paint(Paint.ANTI_ALIAS_FLAG)
      paint.color = Color.WHITE
      // The text is a twelfth of the frame height, with a margin of half that. For height 30: size
      // 2.5, x 1.25, baseline 28.75.
      paint.textSize = height / 12f
      paint.setShadowLayer(2f, 1f, 1f, Color.BLACK)
      Canvas(bitmap).drawText(image.mark, paint.textSize / 2, height - paint.textSize / 2, paint)
    }
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    return pixels
  }
}
