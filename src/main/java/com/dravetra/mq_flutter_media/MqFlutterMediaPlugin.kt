/*
 * Lets Dart open an image-only gallery picker or the camera through PictureSelector, then returns
 * each chosen image as a map of path, size and dimensions, plus compressed and thumbnail details
 * when requested. onMethodCall reads its options from the argument map, filling in defaults for
 * absent keys, and configures the picker. The picker's callback hands the selected media to
 * dealList. dealList builds the maps on a background thread, writing JPEG thumbnails to disk when
 * asked, and sendSuccessResult posts the list back on the UI thread. The activity must be set, by
 * onAttachedToActivity or registerWith, before any call arrives, because every path reads it.
 */
package com.dravetra.mq_flutter_media

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.listener.OnResultCallbackListener
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.PluginRegistry.Registrar
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import kotlin.jvm.JvmStatic

class MqFlutterMediaPlugin : FlutterPlugin, MethodCallHandler, ActivityAware {
    private lateinit var channel: MethodChannel
    /**
     * Read for storage directories, for creating the picker and for posting to the UI thread; a
     * call that arrives before it is assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: Activity
    /**
     * Read only by sendErrorResult, so it answers whichever call arrived most recently.
     */
    private lateinit var result: MethodChannel.Result

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "mq_flutter_media")
        channel.setMethodCallHandler(this);
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Kept for sendErrorResult; the picker callbacks and the worker thread reply to this
        // call's own result, so a later call does not take the reply.
        this.result = result
        val reply = result
        // The arguments must be a map: a null or non-map argument makes this cast throw before the
        // method name is checked, and each option below must arrive with exactly the cast type.
        val data = call.arguments as Map<*, *>
        val maxSelectNum = (data["maxSelectNum"] ?: 1) as Int
        val needThumbnail = (data["needThumbnail"] ?: false) as Boolean
        val isCompress = (data["isCompress"] ?: false) as Boolean
        // Without a compressPath, compressed files go to the app's external pictures directory;
        // the !! throws if getExternalFilesDir returns null because external storage is
        // unavailable.
        val compressPath = if (data["compressPath"] == null) activity.getExternalFilesDir("pictures")!!.absolutePath else data["compressPath"] as String
        val isShowOrigin = (data["isShowOrigin"] ?: false) as Boolean
        val compressQuality = (data["compressQuality"] ?: 80) as Int
        val minCompressSize = (data["minCompressSize"] ?: 80) as Int
        if (METHOD_PICK == call.method) {
            // The listener below replies once per call: with the mapped list when the user selects
            // images, or with an empty list when the user cancels.
            PictureSelector.create(activity).openGallery(PictureMimeType.ofImage())
                    .isWeChatStyle(true)
                    .imageEngine(GlideEngine.createGlideEngine())// 外部传入图片加载引擎
                    .isOriginalImageControl(isShowOrigin)
                    .maxSelectNum(maxSelectNum)
                    .compressSavePath(compressPath)
                    .isCompress(isCompress)
                    .compressQuality(compressQuality)
                    .minimumCompressSize(minCompressSize)
                    .synOrAsy(true)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: List<LocalMedia>) {
                            dealList(result, needThumbnail, reply)
                        }

                        override fun onCancel() {
                            // Here result resolves to onMethodCall's parameter, not the field, so
                            // cancelling answers this call with an empty list rather than an
                            // error.
                            result.success(emptyList<Map<String, Any?>>())
                        }
                    })
        } else if (METHOD_CAPTURE == call.method) {
            // Capture uses the same compression options and the same dealList path as picking, but
            // sets no maxSelectNum.
            PictureSelector.create(activity)
                    .openCamera(PictureMimeType.ofImage())
                    .imageEngine(GlideEngine.createGlideEngine())
                    .isOriginalImageControl(isShowOrigin)
                    .compressSavePath(compressPath)
                    .isCompress(isCompress)
                    .compressQuality(compressQuality)
                    .minimumCompressSize(minCompressSize)
                    .synOrAsy(true)
                    .forResult(object : OnResultCallbackListener<LocalMedia> {
                        override fun onResult(result: List<LocalMedia>) {
                            dealList(result, needThumbnail, reply)
                        }

                        override fun onCancel() {
                            result.success(emptyList<Map<String, Any?>>())
                        }
                    })
        } else {
            // Unknown methods are rejected only after the argument parsing above, so they still
            // need a map argument to reach this line.
            result.notImplemented()
        }
    }

    /**
     * Decoding bitmaps and writing thumbnails happen on a new thread so that they stay off the UI
     * thread; the finished list reaches Dart through sendSuccessResult.
     */
    private fun dealList(result: List<LocalMedia>, needThumbnail: Boolean, reply: MethodChannel.Result) {
        Thread {
            val thumbnailsPathDir = activity.getExternalFilesDir("pictures/thumbnails")!!.absolutePath
            var bitmap: Bitmap
            val ret: MutableList<Map<String, Any?>> = ArrayList()
            for (media in result) {
                val item: MutableMap<String, Any?> = LinkedHashMap()
                // realPath is preferred when it is present; this value is also used to name the
                // thumbnail file.
                val path = if (media.realPath != null) media.realPath else media.path
                item[PATH] = path
                item["size"] = media.size
                item[WIDTH] = media.width
                item[HEIGHT] = media.height
                item["size"] = media.size
                if (media.compressPath != null) {
                    val compressPath = media.compressPath
                    item["compressPath"] = compressPath
                    val file = File(compressPath)
                    // Compressed size and dimensions are reported only when the compressed file
                    // exists; its width and height come from decoding the whole file.
                    if (file.exists()) {
                        item["compressSize"] = file.length()
                        bitmap = BitmapFactory.decodeFile(media.compressPath)
                        item["compressWidth"] = bitmap.width
                        item["compressHeight"] = bitmap.height
                    }
                }
                if (needThumbnail) {
                    val w = media.width
                    val h = media.height
                    var nh = 0
                    var nw = 0
                    var needThumb = false
                    // Scale the longer side down to MAX_THUMBNAIL_WIDTH_OR_HEIGHT, keeping the aspect ratio
                    if (w > h) {
                        if (w >= MAX_THUMBNAIL_WIDTH_OR_HEIGHT) {
                            needThumb = true
                            nw = MAX_THUMBNAIL_WIDTH_OR_HEIGHT
                            // A 1200x800 landscape image gives nw 300 and nh 800*300/1200 = 200;
                            // integer division truncates any remainder.
                            nh = h * nw / w
                        }
                    } else {
                        if (h >= MAX_THUMBNAIL_WIDTH_OR_HEIGHT) {
                            needThumb = true
                            nh = MAX_THUMBNAIL_WIDTH_OR_HEIGHT
                            // A 600x900 portrait image gives nh 300 and nw 600*300/900 = 200;
                            // square images also land here, because w > h is false.
                            nw = w * nh / h
                        }
                    }
                    // The thumbnail is cut from the compressed file when there is one, otherwise
                    // from the original path.
                    var bmpPath = media.compressPath
                    if (needThumb) {
                        if (bmpPath == null) {
                            bmpPath = path
                        }
                        bitmap = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(bmpPath), nw, nh)
                        // The name comes from the original file name, so picking the same file
                        // again overwrites its thumbnail.
                        val fileName = path.substring(path.lastIndexOf('/') + 1)
                        val file = File(thumbnailsPathDir, "thumbnail_$fileName")
                        try {
                            val out = FileOutputStream(file)
                            // If the file cannot be opened, the exception is swallowed and the
                            // item has no thumbnailPath key.
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                            out.close()
                            item["thumbnailPath"] = file.absolutePath
                        } catch (e: FileNotFoundException) {
                        }
                    } else {
                        // An image smaller than 300 on its longer side serves as its own
                        // thumbnail; a 200x100 image, for example, points at the compressed or
                        // original file and nothing is written.
                        item["thumbnailPath"] = if (media.compressPath != null) media.compressPath else media.path
                    }
                }
                ret.add(item)
            }
            sendSuccessResult(ret, reply)
        }.start()
    }

    private fun sendSuccessResult(data: Any, reply: MethodChannel.Result) {
        // The worker thread cannot answer Dart directly, so the reply is posted to the activity's
        // UI thread.
        activity.runOnUiThread { reply.success(data) }
    }

    private fun sendErrorResult(errorCode: String, errMsg: String) {
        activity.runOnUiThread { result.error(errorCode, errMsg, "") }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The config-change and detach callbacks below leave this reference unchanged.
        activity = binding.activity
    }

    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
    override fun onDetachedFromActivity() {}

    companion object {
        /**
         * These are the method names Dart must send; any other name gets notImplemented.
         */
        val METHOD_PICK = "pick"
        val METHOD_CAPTURE = "capture"
        /**
         * The limit, in pixels, for the longer side of a thumbnail; images at or above it are
         * scaled down to it.
         */
        val MAX_THUMBNAIL_WIDTH_OR_HEIGHT = 300
        val WIDTH = "width"
        val HEIGHT = "height"
        val PATH = "path"
        val THUMBNAIL_PATH = "thumbnail_path"
        @JvmStatic
        fun registerWith(registrar: Registrar) {
            val channel = MethodChannel(registrar.messenger(), "mq_flutter_media")
            val plugin = MqFlutterMediaPlugin()
            // On this path the activity is assigned before the handler is installed, so the first
            // call can already use it.
            plugin.activity = registrar.activity()
            channel.setMethodCallHandler(plugin)
        }
    }
}
