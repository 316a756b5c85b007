package com.dravetra.example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.webkit.WebView
import com.dravetra.mq_flutter_app_distributor.Distributor
import com.dravetra.mq_flutter_hotfix.MqFlutterHotfixPlugin
import com.dravetra.mq_flutter_image_panel.MqFlutterImagePanelPlugin
import com.dravetra.mq_flutter_media.MqFlutterMediaPlugin
import com.dravetra.mq_flutter_teeth_model.MqFlutterTeethModelPlugin
import com.dravetra.mq_flutter_time_picker.MqFlutterTimePickerPlugin
import com.dravetra.mq_flutter_toolkit.MqFlutterToolkitPlugin
import com.dravetra.mq_flutter_umeng.MqFlutterUmengPlugin
import com.dravetra.mq_flutter_umeng.UmengApplication
import com.dravetra.mq_flutter_webview.MqFlutterWebviewPlugin
import com.dravetra.mq_flutter_webview.NativeJsChannel
import com.umeng.message.PushAgent
import com.umeng.message.entity.UMessage
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import java.io.File
import java.util.concurrent.atomic.AtomicReference

/**
 * The example: plays the Flutter app and Dart around the plug-ins under Robolectric. It reads the
 * file named by -Dcalls, one `CHANNEL METHOD [JSON]` a line, sends each from Dart and prints the reply.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {
    @Test
    fun run() {
        System.getProperty("storage")?.let { ShadowEnvironment.setExternalStorageDirectory(File(it).toPath()) }
        val host = Host(::println)
        File(System.getProperty("calls")).readLines().map { it.trim() }
            .filter { it.isNotEmpty() && !it.startsWith("#") }
            .forEach { line ->
                val (first, second, rest) = (line.split(" ", limit = 3) + listOf("", "")).take(3)
                when (first) {
                    "page" -> println("page $second -> " + host.page(second.toInt(), rest))
                    "app" -> println("app -> started").also { host.start() }
                    "push" -> println("push -> clicked").also { host.push(JSONObject(line.substringAfter(" "))) }
                    else -> println("$first $second -> " + host.call(first, second, fromJson(rest)))
                }
            }
    }
}

/** The host's part: an activity, a Flutter engine with every plug-in attached, and Dart's side of the channels. */
class Host(private val log: (String) -> Unit = {}, plugins: List<FlutterPlugin> = allPlugins()) {
    val app = RuntimeEnvironment.getApplication()
    val activity: Activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    val engine = FlutterEngine(activity)
    val binding = FlutterPlugin.FlutterPluginBinding(app, engine)
    /** What native code sent to Dart, as `<- CHANNEL METHOD VALUE`. */
    val toDart = mutableListOf<String>()

    init {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData =
            Bundle().apply { putString("umeng_app_key", "example-app-key"); putString("umeng_message_secret", "example-secret") }
        start()
        answerFromDart("flutter_umeng_push")
        plugins.forEach { plugin ->
            plugin.onAttachedToEngine(binding)
            (plugin as? ActivityAware)?.onAttachedToActivity { activity }
        }
    }

    /** The app starts: its Application's onCreate runs the Umeng start. */
    fun start() {
        (UmengApplication() as Distributor).onCreate(app)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The push service reports a click on a notification. */
    fun push(message: JSONObject) = PushAgent.getInstance(app).notificationClickHandler.launchApp(app, UMessage(message))

    /** Dart's side of a channel: prints what native code sends on it and answers with the method's name. */
    fun answerFromDart(channel: String) = engine.dartExecutor.setDartHandler(channel) { call, result ->
        toDart.add("<- $channel ${call.method} ${toJson(call.arguments)}")
        log(toDart.last())
        result.success(call.method)
    }

    /** Dart calls [method] on [channel]; the reply as JSON, `error CODE MESSAGE`, `notImplemented` or `no reply`. */
    fun call(channel: String, method: String, args: Any? = null, waitMillis: Long = 10_000): String {
        val reply = AtomicReference<String>()
        engine.dartExecutor.sendFromDart(channel, MethodCall(method, args), object : MethodChannel.Result {
            override fun success(result: Any?) = reply.set(toJson(result))
            override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) =
                reply.set("error $errorCode $errorMessage")
            override fun notImplemented() = reply.set("notImplemented")
        })
        return await(waitMillis) { reply.get() } ?: "no reply"
    }

    /** The page in web view [id] posts [json] to NativeJsChannel; the JavaScript that the view evaluated back. */
    fun page(id: Int, json: String): String {
        val webView = shadowOf(engine.platformViewsController.getPlatformView(id).view as WebView)
        val before = webView.lastEvaluatedJavascript
        (webView.getJavascriptInterface("NativeJsChannel") as NativeJsChannel).postMessage(json)
        return await { webView.lastEvaluatedJavascript.takeIf { it != before } } ?: "nothing"
    }

    /** Runs the main looper until [value] gives something, for [millis] at most. */
    fun <T> await(millis: Long = 10_000, value: () -> T?): T? {
        val end = System.currentTimeMillis() + millis
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            if (System.currentTimeMillis() >= end) return null
            Thread.sleep(10)
        }
    }
}

fun allPlugins(): List<FlutterPlugin> = listOf(MqFlutterHotfixPlugin(), MqFlutterImagePanelPlugin(),
    MqFlutterTeethModelPlugin(), MqFlutterTimePickerPlugin(), MqFlutterToolkitPlugin(),
    MqFlutterWebviewPlugin(), MqFlutterMediaPlugin(), MqFlutterUmengPlugin())

/** JSON text to the values that Flutter's standard codec gives to Java. */
fun fromJson(text: String): Any? = if (text.isBlank()) null else fromJsonValue(JSONTokener(text).nextValue())

private fun fromJsonValue(v: Any?): Any? = when (v) {
    is JSONObject -> HashMap<String, Any?>().also { map -> v.keys().forEach { map[it] = fromJsonValue(v.get(it)) } }
    is JSONArray -> ArrayList((0 until v.length()).map { fromJsonValue(v.get(it)) })
    JSONObject.NULL -> null
    else -> v
}

fun toJson(v: Any?): String = when (v) {
    null -> "null"
    is String -> JSONObject.quote(v)
    else -> JSONObject.wrap(v).toString()
}
