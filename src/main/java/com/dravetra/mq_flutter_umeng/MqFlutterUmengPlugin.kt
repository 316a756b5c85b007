package com.dravetra.mq_flutter_umeng

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.umeng.analytics.MobclickAgent

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import io.flutter.plugin.common.PluginRegistry.Registrar

import org.json.JSONObject

class MqFlutterUmengPlugin : FlutterPlugin, MethodCallHandler {

  override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
    Companion.channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "flutter_umeng_push")
    Companion.context = flutterPluginBinding.applicationContext
    (Companion.context as Application).unregisterActivityLifecycleCallbacks(Companion.lifeCycleCallbacks)
    (Companion.context as Application).registerActivityLifecycleCallbacks(Companion.lifeCycleCallbacks)

    Companion.channel?.setMethodCallHandler(this)
    // Starts false on each attach, so pushes arriving before Dart calls configure are stored in
    // preferences and replayed there.
    Companion.configured = false
    Companion.handler = Handler(Looper.getMainLooper())
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == Companion.METHOD_CONFIGURE) {
      // Arguments must be a map whose "agreed" entry is a Boolean; otherwise the casts throw.
      val agreed = (call.arguments as HashMap<String, Any>)["agreed"]

      var sp = Companion.context?.getSharedPreferences(Companion.SP_NAME, Activity.MODE_PRIVATE) as SharedPreferences?
      sp?.edit()?.putBoolean(Companion.SP_KEY_PUSH_POLICY_AGREED, agreed as Boolean)?.commit()

      // Replay a token that arrived while unconfigured; it stays stored until Dart's reply clears
      // it.
      var token = sp?.getString(Companion.SP_KEY_DEVICE_TOKEN, null);
      if (token !== null) {
        Companion.channel?.invokeMethod(Companion.METHOD_ON_TOKEN, token, flutterMethodCallback)
      }

      // Same replay for a stored push message.
      var msg: String? = sp?.getString(Companion.SP_KEY_PUSH_MESSAGE, null);
      if (msg !== null) {
        Log.i(Companion.TAG, msg)
        Companion.channel?.invokeMethod(Companion.METHOD_ON_MESSAGE, msg, flutterMethodCallback)
      }
      result.success(null)
    } else {
      result.notImplemented()
    }
    // Set after any call, even an unknown method, so from then on onToken and onMessage send
    // straight to Dart instead of storing.
    Companion.configured = true;
  }

  override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
  }

  companion object {

    val TAG = "FlutterUmengPushPlugin"
    val SP_NAME = "FlutterUmengPushPlugin"
    val SP_KEY_DEVICE_TOKEN = "device_token"
    val SP_KEY_PUSH_MESSAGE = "push_message"
    val SP_KEY_PUSH_POLICY_AGREED = "push_message_policy_agreed"
    val METHOD_CONFIGURE = "configure"
    val METHOD_ON_TOKEN = "onToken"
    val METHOD_ON_MESSAGE = "onMessage"

    var channel: MethodChannel? = null
    var context: Context? = null
    var instance: MqFlutterUmengPlugin? = null
    var configured: Boolean = false
    var handler: Handler? = null
    // One for every engine and attach, so each resume and pause is reported once.
    val lifeCycleCallbacks = LifeCycleCallbacks()

    private val flutterMethodCallback: Result = object: Result {
      override fun success(result: Any?) {
        Log.i(Companion.TAG, "call flutter result: " + result)
        // Stored values are cleared only when Dart replies with the method name itself, e.g.
        // "onToken"; any other reply leaves them for the next configure.
        if (result == Companion.METHOD_ON_TOKEN) {
          var sp = Companion.context?.getSharedPreferences(Companion.SP_NAME, Activity.MODE_PRIVATE)
          sp?.edit()?.putString(Companion.SP_KEY_DEVICE_TOKEN, null)?.commit()

        } else if (result == Companion.METHOD_ON_MESSAGE) {
          var sp = Companion.context?.getSharedPreferences(Companion.SP_NAME, Activity.MODE_PRIVATE)
          sp?.edit()?.putString(Companion.SP_KEY_PUSH_MESSAGE, null)?.commit()
        }
      }

      override fun error(s: String, s1: String?, o: Any?) {
        Log.i(Companion.TAG, "call flutter result: object: " + o + " s: " + s + " s1: " + s1)
      }

      override fun notImplemented() {
        Log.i(Companion.TAG, "call flutter result: notImplemented")
      }
    }

    @JvmStatic
    fun registerWith(registrar: Registrar) {
      Companion.channel = MethodChannel(registrar.messenger(), "flutter_umeng_push")
      Companion.instance = MqFlutterUmengPlugin()
      Companion.channel?.setMethodCallHandler(Companion.instance)
      Companion.context = registrar.context()
      Companion.handler = Handler(Looper.getMainLooper())
      Companion.configured = false
    }

    /**
     * Posting to the main looper is needed because channel calls must run on the platform main
     * thread.
     */
    fun onToken(context: Context, token: String) {
      if (Companion.configured && Companion.channel != null) {
        Companion.handler?.post {
          Companion.channel?.invokeMethod(Companion.METHOD_ON_TOKEN, token, flutterMethodCallback)
        }
      } else {
        // Only one token is kept; a newer one overwrites the stored one.
        var sp = context.getSharedPreferences(Companion.SP_NAME, Activity.MODE_PRIVATE)
        sp?.edit()?.putString(Companion.SP_KEY_DEVICE_TOKEN, token)?.commit()
      }
    }

    fun onMessage(context: Context, msg: JSONObject) {
      if (Companion.configured && Companion.channel != null) {
        Companion.channel?.invokeMethod(Companion.METHOD_ON_MESSAGE, msg.toString(), flutterMethodCallback)
      } else {
        // Only the latest message is kept; an earlier unsent one is overwritten.
        var sp = context.getSharedPreferences(Companion.SP_NAME, Activity.MODE_PRIVATE)
        sp?.edit()?.putString(Companion.SP_KEY_PUSH_MESSAGE, msg.toString())?.commit()
      }
    }


    /**
     * Forwards every activity's resume and pause to MobclickAgent; other lifecycle events are
     * ignored.
     */
    class LifeCycleCallbacks: Application.ActivityLifecycleCallbacks {

      override fun onActivityPaused(activity: Activity) {
        MobclickAgent.onPause(activity)
      }

      override fun onActivityResumed(activity: Activity) {
        MobclickAgent.onResume(activity)
      }

      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

      }

      override fun onActivityDestroyed(activity: Activity) {

      }

      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
      }

      override fun onActivityStarted(activity: Activity) {
      }

      override fun onActivityStopped(activity: Activity) {
      }
    }

  }
}
