/*
 * Passes push tokens and push messages to Flutter over the flutter_umeng_push channel, and reports
 * activity pause and resume to Umeng analytics. All state sits in the companion object, so the
 * static onToken and onMessage see whichever channel was set up last. Until a method call has been
 * handled, these two save their value to SharedPreferences; after that they send it directly.
 * Handling configure stores the agreed flag and replays any saved token and message. The saved
 * value is cleared only when the Dart reply equals the method name.
 */
package com.dravetra.mq_flutter_umeng

import android.app.Activity
import android.app.Application
import android.content.Context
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
    channel = MethodChannel(flutterPluginBinding.flutterEngine.dartExecutor, "flutter_umeng_push")
    // The context is cast to Application so the shared callbacks can be removed before being added
    // again; repeated attaches therefore leave at most one registration.
    context = flutterPluginBinding.applicationContext
    (context as Application).unregisterActivityLifecycleCallbacks(lifeCycleCallbacks)
    (context as Application).registerActivityLifecycleCallbacks(lifeCycleCallbacks)

    channel?.setMethodCallHandler(this)
    // Reset on every attach, so events that arrive before this engine's first handled call are
    // stored rather than sent.
    configured = false
    handler = Handler(Looper.getMainLooper())
  }

  override fun onMethodCall(call: MethodCall, result: Result) {
    if (call.method == METHOD_CONFIGURE) {
      // Arguments must be a map whose "agreed" entry is a Boolean; if the entry is missing or has
      // another type, the cast on the next statement throws.
      val agreed = (call.arguments as HashMap<String, Any>)["agreed"]

      var sp = context?.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE)
      sp?.edit()?.putBoolean(SP_KEY_PUSH_POLICY_AGREED, agreed as Boolean)?.commit()

      // Replays a token that onToken saved while unconfigured; it stays stored until Dart replies
      // with "onToken".
      var token = sp?.getString(SP_KEY_DEVICE_TOKEN, null);
      if (token !== null) {
        channel?.invokeMethod(METHOD_ON_TOKEN, token, flutterMethodCallback)
      }

      var msg: String? = sp?.getString(SP_KEY_PUSH_MESSAGE, null);
      if (msg !== null) {
        Log.i(TAG, msg)
        channel?.invokeMethod(METHOD_ON_MESSAGE, msg, flutterMethodCallback)
      }
      result.success(null)
    } else {
      result.notImplemented()
    }
    // Set after the call is handled, so from now on onToken and onMessage forward directly.
    configured = true;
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

    /**
     * These fields are overwritten by each attach or registerWith, so the most recent one wins.
     */
    var channel: MethodChannel? = null
    var context: Context? = null
    var instance: MqFlutterUmengPlugin? = null
    var configured: Boolean = false
    var handler: Handler? = null
    // One for every engine and attach, so each resume and pause is reported once.
    val lifeCycleCallbacks = LifeCycleCallbacks()

    /**
     * Shared reply handler for outgoing calls. Passing null to putString removes the key, so a
     * reply of exactly "onToken" or "onMessage" deletes the matching saved value. Any other reply
     * keeps it for replay at the next configure.
     */
    private val flutterMethodCallback: Result = object: Result {
      override fun success(result: Any?) {
        Log.i(TAG, "call flutter result: " + result)
        if (result == METHOD_ON_TOKEN) {
          var sp = context?.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE)
          sp?.edit()?.putString(SP_KEY_DEVICE_TOKEN, null)?.commit()

        } else if (result == METHOD_ON_MESSAGE) {
          var sp = context?.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE)
          sp?.edit()?.putString(SP_KEY_PUSH_MESSAGE, null)?.commit()
        }
      }

      override fun error(s: String, s1: String?, o: Any?) {
        Log.i(TAG, "call flutter result: object: " + o + " s: " + s + " s1: " + s1)
      }

      override fun notImplemented() {
        Log.i(TAG, "call flutter result: notImplemented")
      }
    }

    @JvmStatic
    fun registerWith(registrar: Registrar) {
      channel = MethodChannel(registrar.messenger(), "flutter_umeng_push")
      instance = MqFlutterUmengPlugin()
      channel?.setMethodCallHandler(instance)
      context = registrar.context()
      handler = Handler(Looper.getMainLooper())
      configured = false
    }

    fun onToken(context: Context, token: String) {
      if (configured && channel != null) {
        // Posting to the main-looper handler makes invokeMethod run on the main thread, whichever
        // thread called onToken.
        handler?.post {
          channel?.invokeMethod(METHOD_ON_TOKEN, token, flutterMethodCallback)
        }
      } else {
        // Uses the caller's context, so storing works even if no attach has set the shared one.
        var sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE)
        sp?.edit()?.putString(SP_KEY_DEVICE_TOKEN, token)?.commit()
      }
    }

    fun onMessage(context: Context, msg: JSONObject) {
      if (configured && channel != null) {
        channel?.invokeMethod(METHOD_ON_MESSAGE, msg.toString(), flutterMethodCallback)
      } else {
        var sp = context.getSharedPreferences(SP_NAME, Activity.MODE_PRIVATE)
        sp?.edit()?.putString(SP_KEY_PUSH_MESSAGE, msg.toString())?.commit()
      }
    }


    /**
     * Only pause and resume do any work, each forwarding the activity to MobclickAgent.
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
