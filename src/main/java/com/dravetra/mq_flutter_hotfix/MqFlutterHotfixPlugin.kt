/*
 * Answers a single Flutter method-channel call, getPlatformVersion, with the Android release
 * string. The handler for the mq_flutter_hotfix channel is installed either when the engine
 * binding attaches or through the static registrar, and both use the same channel name.
 */
package com.dravetra.mq_flutter_hotfix

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar
import kotlin.jvm.JvmStatic

/** MqFlutterHotfixPlugin */
class MqFlutterHotfixPlugin : FlutterPlugin, MethodCallHandler {
  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    val channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "mq_flutter_hotfix")
    channel.setMethodCallHandler(MqFlutterHotfixPlugin())
  }

  /**
   * Any other method name gets notImplemented, so Dart sees a missing-implementation error rather
   * than a null value.
   */
  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == "getPlatformVersion") {
      result.success("Android ${android.os.Build.VERSION.RELEASE}")
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {}

  companion object {
    @JvmStatic
    fun registerWith(registrar: Registrar) {
      val channel = MethodChannel(registrar.messenger(), "mq_flutter_hotfix")
      channel.setMethodCallHandler(MqFlutterHotfixPlugin())
    }
  }
}
