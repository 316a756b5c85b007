/*
 * Answers a single call on the mq_flutter_teeth_model method channel: getPlatformVersion replies
 * with "Android " plus the device release string, and any other method name gets notImplemented.
 */
package com.dravetra.mq_flutter_teeth_model

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

class MqFlutterTeethModelPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Assigned in onAttachedToEngine, so that must run before onDetachedFromEngine touches it.
     */
    private lateinit var channel: MethodChannel

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "mq_flutter_teeth_model")
        channel.setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: Result) {
        if (call.method == "getPlatformVersion") {
            result.success("Android ${android.os.Build.VERSION.RELEASE}")
        } else {
            result.notImplemented()
        }
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    companion object {
        @JvmStatic
        fun registerWith(registrar: Registrar) {
          val channel = MethodChannel(registrar.messenger(), "mq_flutter_teeth_model")
          channel.setMethodCallHandler(MqFlutterTeethModelPlugin())
        }
    }
}
