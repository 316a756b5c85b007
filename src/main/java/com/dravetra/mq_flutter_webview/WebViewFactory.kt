/*
 * Each create builds a JavaScript-enabled InputAwareWebView with the NativeJsChannel bridge and
 * loads the optional initialUrl from the creation args. It also opens a method channel for that
 * view id. The returned PlatformView's dispose detaches that channel and then destroys the
 * WebView, so the engine controls how long both live.
 */
package com.dravetra.mq_flutter_webview

import android.content.Context
import android.view.View
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

/** Makes the web views; each answers loadUrl on its channel "mq_flutter_webview/webview_<id>". */
class WebViewFactory(private val messenger: BinaryMessenger, private val containerView: View?) : PlatformViewFactory {

    override fun create(context: Context, id: Int, args: Any?): PlatformView {
        // containerView is passed on so that keyboard input routed through the Flutter view
        // reaches this WebView.
        val webView = InputAwareWebView(context, containerView)
        webView.settings.javaScriptEnabled = true
        // Registered before the first load, because Android exposes an added interface to pages
        // loaded after the call.
        webView.addJavascriptInterface(NativeJsChannel(webView), "NativeJsChannel")
        ((args as Map<*, *>?)?.get("initialUrl") as String?)?.let { webView.loadUrl(it) }
        // The id in the name keeps the channels of several web views apart.
        val channel = MethodChannel(messenger, "mq_flutter_webview/webview_$id")
        channel.setMethodCallHandler { call, result ->
            if (call.method == "loadUrl") {
                // The argument must be a String URL. Anything else fails the cast, and the reply
                // is never sent.
                webView.loadUrl(call.arguments as String)
                result.success(null)
            } else {
                result.notImplemented()
            }
        }
        return object : PlatformView {
            override fun getView(): View = webView

            override fun dispose() {
                // The handler is cleared first, so no loadUrl can reach the destroyed view.
                channel.setMethodCallHandler(null)
                webView.destroy()
            }
        }
    }
}
