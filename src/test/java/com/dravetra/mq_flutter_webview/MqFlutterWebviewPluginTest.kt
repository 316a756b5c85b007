/*
 * Drives the web view plug-in the way the engine and a page would. A view with id 7 is created
 * through the "flutter/platform_views" channel. The page's posts go through its NativeJsChannel,
 * and results are read back as the JavaScript URL the view last evaluated. Each test gets a fresh
 * Host and a temporary folder.
 */
package com.dravetra.mq_flutter_webview

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.webkit.CookieManager
import android.webkit.WebView
import com.dravetra.example.Host
import com.dravetra.example.fromJson
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MqFlutterWebviewPluginTest {
    @get:Rule val folder = TemporaryFolder()
    private val host = Host()

    private fun createView(): WebView {
        // The create reply is the view id. params reach the factory as its args, which carries
        // initialUrl.
        assertEquals("7", host.call("flutter/platform_views", "create", fromJson(
            """{"id":7,"viewType":"mq_flutter_webview/webview","params":{"initialUrl":"https://example.com/a"}}""")))
        return host.engine.platformViewsController.getPlatformView(7).view as WebView
    }

    /**
     * callbackId comes back unchanged in the successCallback call, which is how a page tells its
     * replies apart.
     */
    private fun postGif(callbackId: String, path: String) = host.page(7,
        """{"method":"createGif","callbackId":"$callbackId","images":[{"path":"$path","mark":"m"}],
        "options":{"name":"page","width":20,"height":10,"interval":100,"savePath":"web","clear":false}}""")

    @Test
    fun createMakesAWebViewThatLoadsTheInitialUrlThenLoadUrl() {
        val webView = createView()
        assertEquals("https://example.com/a", shadowOf(webView).lastLoadedUrl)
        // loadUrl replies null once the URL has been handed to the view.
        assertEquals("null", host.call("mq_flutter_webview/webview_7", "loadUrl", "https://example.com/b"))
        assertEquals("https://example.com/b", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun thePageGetsAGifFileAScanAndItsCallback() {
        ShadowEnvironment.setExternalStorageDirectory(folder.root.toPath())
        val image = folder.newFile("a.png")
        image.outputStream().use { Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        createView()
        // 0 reports success. The file goes to Pictures/<savePath>/<name>.gif under external
        // storage.
        assertEquals("javascript:successCallback('c1', 0)", postGif("c1", "file://$image"))
        val gif = File(folder.root, "Pictures/web/page.gif")
        // The requested 20x10 is used, not the source's 30x30.
        assertEquals(20, BitmapFactory.decodeFile(gif.path).width)
        // A media scan broadcast for the new file is expected, with the file's URI as its data.
        val scan = shadowOf(host.app).broadcastIntents.single { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE }
        assertEquals(Uri.fromFile(gif), scan.data)
        // A missing image still calls successCallback, with -1 as the result.
        assertEquals("javascript:successCallback('c2', -1)", postGif("c2", "${folder.root}/none/b.png"))
    }

    @Test
    fun clearCookiesRepliesWhetherThereWereAny() {
        CookieManager.getInstance().setCookie("https://example.com", "k=v")
        // true, then false, because the first call already removed the only cookie.
        assertEquals("true", host.call("mq_flutter_webview/cookie_manager", "clearCookies"))
        assertEquals("false", host.call("mq_flutter_webview/cookie_manager", "clearCookies"))
    }
}
