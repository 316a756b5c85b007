/*
 * Gives page JavaScript a native bridge for building GIFs. postMessage takes a JSON string and
 * sends "createGif" to a parser, which builds ImageInfo entries from the images and reads options.
 * A GifMakePresenter then does the work. The result goes back by calling
 * successCallback(callbackId, code) in the page on the main thread: 0 for success, -1 for failure
 * or no images. The source images can be deleted afterwards.
 */
package com.dravetra.mq_flutter_webview

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import com.dravetra.mq_flutter_toolkit.bean.ImageInfo
import com.dravetra.mq_flutter_toolkit.gifmake.GifMakePresenter
import com.dravetra.mq_flutter_toolkit.gifmake.IGifMakeView
import org.json.JSONObject
import java.io.File

class NativeJsChannel(var webView: InputAwareWebView) {

    @JavascriptInterface
    fun postMessage(args:String?){
        // A null argument is ignored. Text that is not JSON makes the JSONObject constructor
        // throw, and any method other than "createGif" is ignored.
        args?.let {
            val json = JSONObject(args)
            if (json.getString("method") == "createGif"){
                createGif(json)
            }
        }
    }

    fun createGif(jo: JSONObject){
        // callbackId, images and options are required; getString, getJSONArray and getJSONObject
        // throw JSONException if any is missing.
        val callbackId = jo.getString("callbackId")
        val images = jo.getJSONArray("images")
        val options = jo.getJSONObject("options")
        if (images.length() <= 0) {
            // JavaScript-interface calls do not arrive on the main thread, so evaluateJavascript
            // is posted to the main looper.
            Handler(Looper.getMainLooper()).post { webView.evaluateJavascript("javascript:successCallback('$callbackId', -1)", null) }
            return
        }
        val imageInfos = ArrayList<ImageInfo>(images.length())
        for (i in 0 until images.length()) {
            val o = images.getJSONObject(i)
            var path = o.optString("path")
            if (path.startsWith("file://"))
                path = path.substring(7)
            val mark = o.optString("mark")
            val info = ImageInfo()
            info.mark = mark
            info.path = path
            imageInfos.add(info)
        }
        // The opt* getters default missing options to "", 0 and false.
        val name = options.optString("name")
        val width = options.optInt("width")
        val height = options.optInt("height")
        val interval = options.optInt("interval")
        val savePath = options.optString("savePath")
        val clear = options.optBoolean("clear")
        createGif(imageInfos,name,width,height,interval,savePath, clear, callbackId)
    }

    private fun createGif(paths: List<ImageInfo>,name: String,width: Int,height: Int,interval: Int, savePath: String, clear: Boolean, callbackId: String){
        val p = GifMakePresenter(object : IGifMakeView{
            override fun finishPaths() {
            }

            override fun finishCreate(success: Boolean, finalName: String) {
                // Maps the result to the code the page receives: true gives 0, false gives -1.
                val msg = if (success) 0 else -1
                Handler(Looper.getMainLooper()).post {
                    if (success) {
                        // Asks the media scanner to index the new file at finalName so other apps
                        // can see it.
                        webView.getContext().sendBroadcast(Intent(
                            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(finalName))))
                    }
                    webView.evaluateJavascript("javascript:successCallback('$callbackId', $msg)", null)
                }
                // Deletion runs on its own thread whether or not creation succeeded, so the
                // sources are lost even when it fails.
                if (clear){
                    Thread {
                        paths.forEach {
                            val file = File(it.path)
                            if (file.exists()) file.delete()
                        }
                    }.start()
                }
            }

        })
        // The paths are given to the presenter before createGif starts.
        p.setPaths(paths)
        p.createGif(name,interval,width,height, savePath)

    }
}
