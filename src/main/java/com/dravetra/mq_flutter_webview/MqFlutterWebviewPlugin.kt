/*
 * Exposes a native WebView to Flutter through two registration routes, the static registerWith and
 * onAttachedToEngine. Both register the "mq_flutter_webview/webview" view factory and create a
 * FlutterCookieManager on the messenger. Only the engine route keeps the manager, so it can be
 * disposed of on detach.
 */
package com.dravetra.mq_flutter_webview

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry

class MqFlutterWebviewPlugin : FlutterPlugin {

    /**
     * Set in onAttachedToEngine and cleared in onDetachedFromEngine.
     */
    private var flutterCookieManager : FlutterCookieManager? = null

    companion object {
        @JvmStatic
        fun registerWith(registrar: PluginRegistry.Registrar) {

            registrar.platformViewRegistry().registerViewFactory("mq_flutter_webview/webview",
                    WebViewFactory(registrar.messenger(), registrar.view()))
            // This manager is not stored anywhere, so this route has nothing to dispose of later.
            FlutterCookieManager(registrar.messenger())
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        val messenger : BinaryMessenger = binding.getBinaryMessenger()
        binding.getFlutterEngine().platformViewsController.registry
                .registerViewFactory("mq_flutter_webview/webview", WebViewFactory(messenger, null))
        flutterCookieManager = FlutterCookieManager(messenger)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Handles a detach with no manager present, such as a second detach.
        if (flutterCookieManager == null) {
            return
        }
        flutterCookieManager!!.dispose()
        flutterCookieManager = null
    }
}
