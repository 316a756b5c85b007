/*
 * Attaches itself to the cookie channel when constructed and stays attached until dispose clears
 * the handler.
 */
package com.dravetra.mq_flutter_webview

import android.webkit.CookieManager
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/** Channel "mq_flutter_webview/cookie_manager": clearCookies replies whether there were any. */
class FlutterCookieManager(messenger: BinaryMessenger) : MethodChannel.MethodCallHandler {
    private val channel = MethodChannel(messenger, "mq_flutter_webview/cookie_manager")

    init {
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method == "clearCookies") {
            val cookieManager = CookieManager.getInstance()
            // Read before removal, since afterwards it would always be false.
            val hadCookies = cookieManager.hasCookies()
            // The reply waits for the removal callback, so Dart hears back only once the cookies
            // are gone. The callback's own Boolean is ignored.
            cookieManager.removeAllCookies { result.success(hadCookies) }
        } else {
            result.notImplemented()
        }
    }

    fun dispose() {
        channel.setMethodCallHandler(null)
    }
}
