/*
 * Connects a Flutter method channel to Android so Dart code can read device details, set screen
 * orientation, keep an agreement flag and build GIF files from image paths. Engine attach creates
 * the channel and keeps the application context, while activity attach keeps the activity that
 * orientation and GIF calls need, so those calls only work after onAttachedToActivity. A GIF
 * request is parsed in createGif and handed by doCreateGif to GifMakePresenter, whose finishCreate
 * callback answers the pending result with 0 or -1. From Android Q on, the GIF is written through
 * a MediaStore Uri; on older versions a MediaStore row with an absolute file path is inserted
 * first.
 */
package com.dravetra.mq_flutter_toolkit

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.annotation.NonNull

import com.dravetra.mq_flutter_toolkit.bean.ImageInfo
import com.dravetra.mq_flutter_toolkit.gifmake.GifMakePresenter
import com.dravetra.mq_flutter_toolkit.gifmake.IGifMakeView

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

import java.io.File

private const val TAG = "Flutter"

class MqFlutterToolkitPlugin: FlutterPlugin, MethodCallHandler, ActivityAware {
  // / The MethodChannel that will the communication between Flutter and native Android
  // /
  // / This local reference serves to register the plugin with the Flutter Engine and unregister it
  // / when the Flutter Engine is detached from the Activity
  private lateinit var channel : MethodChannel

  /**
   * Assigned only in onAttachedToActivity; reading it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var activity: Activity
  private lateinit var mContext: Context

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    // The Dart side must open a channel with this same name to reach onMethodCall.
    channel = MethodChannel(flutterPluginBinding.binaryMessenger, "mq_flutter_toolkit")
    // The application context lets agree and isAgreed work without any activity attached.
    mContext = flutterPluginBinding.applicationContext
    channel.setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else if (call.method == "setScreenOrientation") {
      // The argument must be an Int: 0 gives portrait, 1 gives landscape, and any other number
      // leaves the orientation as it is but still answers true.
      when (call.arguments as Int) {
        0 -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        1 -> activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        else -> {}
      }
      result.success(true)
    } else if (call.method == "getBrand") {
      result.success(android.os.Build.BRAND)
    } else if (call.method == "getSdkInt"){
      result.success(android.os.Build.VERSION.SDK_INT)
    } else if (call.method == "getModel"){
      result.success(android.os.Build.MODEL)
    } else if (call.method == "createGif"){
      createGif(call.arguments as Map<String, Any>, result)
    } else if (call.method == "agree"){
      // apply() writes in the background; isAgreed reads the same key with a default of false, so
      // it reports false until agree has run.
      mContext.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).edit().putBoolean("key_agreed", true).apply()
      result.success(null)
    } else if (call.method == "isAgreed"){
      val isAgree = mContext.getSharedPreferences("my_prefs", Context.MODE_PRIVATE).getBoolean("key_agreed", false)
      result.success(isAgree)
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
    channel.setMethodCallHandler(null)
  }

  private var sOfflineMsgCache: String? = null

  private fun createGif(map: Map<String, Any>?, result: Result) {
    if (map == null) {
        return
    }
    // Every entry needs String "path" and "mark" values, and options needs every key read below; a
    // missing key or a wrong type makes its cast throw.
    val imageInfos = map["images"] as ArrayList<Map<String, Any>>
    val options = map["options"] as Map<String, Any>

    if (imageInfos.size > 0) {
      val imageInfoList = ArrayList<ImageInfo>(imageInfos.size)
      for (i in imageInfos.indices) {
        val map = imageInfos[i]
        var path = map["path"] as String
        val mark = map["mark"] as String
        if (path.startsWith("file://")) {
          path = path.substring(7)
        }
        val imageInfo = ImageInfo()
        imageInfo.mark = mark
        imageInfo.path = path
        imageInfoList.add(imageInfo)
      }
      val name = options["name"] as String
      val width = options["width"] as Int
      val height = options["height"] as Int
      val interval = options["interval"] as Int
      val savePath = options["savePath"] as String
      val clear = options["clear"] as Boolean
      doCreateGif(imageInfoList, name, width, height, interval, savePath, clear, result)
    } else {
      // An empty image list answers -1 without starting the presenter.
      result.success(-1)
    }
  }

  private fun doCreateGif(imageList: List<ImageInfo>, name: String, width: Int, height: Int, interval: Int, savePath: String, clear: Boolean, result: Result) {
    val presenter = GifMakePresenter(object : IGifMakeView {
      override fun finishCreate(isSuccess: Boolean, msg: String) {
        // 0 means success and -1 means failure, the same codes sent for an empty list or a missing
        // Uri.
        val code = if (isSuccess) 0 else -1
        result.success(code)
        // Source files are deleted only after the result is sent, on a separate thread so the
        // answer is not held up; files that are already gone are skipped.
        if (clear) {
          // Delete the source images in the background
          Thread(Runnable {
            for (imageInfo in imageList) {
              val file = File(imageInfo.path)
              if (file.exists()) {
                file.delete()
              }
            }
          }).start()
        }
      }

      override fun finishPaths() {}
    })
    // The paths must be set before either createGif overload runs.
    presenter.setPaths(imageList)

    // From Q on, output goes to a content Uri, and the return keeps the path-based createGif below
    // from also running.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      val uri = getUriByFileName(savePath, name)
      if (uri != null) {
        presenter.createGif(activity.contentResolver, uri, interval, width, height, savePath)
      } else {
        // A null Uri from the insert means no GIF is attempted.
        result.success(-1)
      }
      return
    } else {
      // Below Q, the MediaStore entry is registered before the presenter writes the file by name
      // into savePath.
      insertGif(name, savePath)
    }
    presenter.createGif(name, interval, width, height, savePath)
  }

  /**
   * With tempPath "myGifs", RELATIVE_PATH becomes "Pictures/myGifs"; the display name is passed
   * without an extension, and the insert returns null when no row is created.
   */
  private fun getUriByFileName(tempPath: String?, fileName: String?): Uri? {
    val values = ContentValues()
    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif")
    values.put(
      MediaStore.Images.Media.RELATIVE_PATH,
      Environment.DIRECTORY_PICTURES + File.separator + tempPath
    )
    return activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
  }
  private fun insertGif(fileName: String?, dirName: String?) {
    val values = ContentValues()
    /**
     * 文件名
     */
    values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
    /**
     * 文件类型
     */
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif")
    // For name "anim" and dirName "myGifs", this builds "<external
    // storage>/Pictures/myGifs/anim.gif".
    val gifPath = StringBuilder()
    gifPath.append(Environment.getExternalStorageDirectory().path)
    gifPath.append(File.separator)
    gifPath.append(Environment.DIRECTORY_PICTURES)
    gifPath.append(File.separator)
    gifPath.append(dirName)
    gifPath.append(File.separator)
    gifPath.append(fileName)
    gifPath.append(".gif")
    values.put(MediaStore.Images.Media.DATA, gifPath.toString())
    // The Uri returned by this insert is not used.
    activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
  }

  /**
   * This is the only callback that assigns activity; the other activity callbacks leave it
   * unchanged.
   */
  override fun onAttachedToActivity(binding: ActivityPluginBinding) {
    activity = binding.activity
  }

  override fun onDetachedFromActivityForConfigChanges() {

  }

  override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {
  }

  override fun onDetachedFromActivity() {
  }
}
