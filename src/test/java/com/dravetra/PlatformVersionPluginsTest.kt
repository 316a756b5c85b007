/*
 * Checks the channels that answer getPlatformVersion under both ways of attaching: Host's engine
 * attach, and the registerWith route driven by a hand-built Registrar. Host.call returns replies
 * as JSON text, so a string reply appears quoted, e.g. "Android 15" under Robolectric's SDK 35.
 */
package com.dravetra

import android.view.View
import com.dravetra.example.Host
import com.dravetra.mq_flutter_hotfix.MqFlutterHotfixPlugin
import com.dravetra.mq_flutter_image_panel.MqFlutterImagePanelPlugin
import com.dravetra.mq_flutter_media.MqFlutterMediaPlugin
import com.dravetra.mq_flutter_teeth_model.MqFlutterTeethModelPlugin
import com.dravetra.mq_flutter_umeng.MqFlutterUmengPlugin
import com.dravetra.mq_flutter_webview.MqFlutterWebviewPlugin
import io.flutter.plugin.common.PluginRegistry.Registrar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlatformVersionPluginsTest {
    /**
     * The time picker joins these only in the first test, since the second never calls its
     * registerWith.
     */
    private val channels = listOf("mq_flutter_hotfix", "mq_flutter_image_panel", "mq_flutter_teeth_model")

    @Test
    fun eachChannelAnswersThePlatformVersionAndNothingElse() {
        val host = Host()
        (channels + "mq_flutter_time_picker").forEach {
            assertEquals("\"Android 15\"", host.call(it, "getPlatformVersion"))
            // An unknown method must fall through to notImplemented rather than an error or a null
            // reply.
            assertEquals("notImplemented", host.call(it, "getBatteryLevel"))
        }
    }

    @Test
    fun registerWithPutsTheHandlerOnTheSameChannel() {
        // No plug-ins are attached here, so any channel that answers was set up by registerWith
        // below.
        val host = Host(plugins = emptyList())
        // Routes every registrar call to the same engine, app and activity that Host.call uses.
        val registrar = object : Registrar {
            override fun messenger() = host.engine.dartExecutor
            override fun context() = host.app
            override fun activity() = host.activity
            override fun platformViewRegistry() = host.engine.platformViewsController.registry
            override fun view(): View? = null
        }
        MqFlutterHotfixPlugin.registerWith(registrar)
        MqFlutterImagePanelPlugin.registerWith(registrar)
        MqFlutterTeethModelPlugin.registerWith(registrar)
        MqFlutterWebviewPlugin.registerWith(registrar)
        MqFlutterUmengPlugin.registerWith(registrar)
        MqFlutterMediaPlugin.registerWith(registrar)
        channels.forEach { assertEquals("\"Android 15\"", host.call(it, "getPlatformVersion")) }
        // false because this test's cookie store starts empty.
        assertEquals("false", host.call("mq_flutter_webview/cookie_manager", "clearCookies"))
        // configure replies a JSON null.
        assertEquals("null", host.call("flutter_umeng_push", "configure", hashMapOf("agreed" to true)))
        // An empty list, since the external storage's DCIM folder holds no images in this test.
        assertEquals("[]", host.call("mq_flutter_media", "pick", hashMapOf("maxSelectNum" to 1)))
        // The agreement sent with configure is persisted in the plug-in's shared preferences.
        assertTrue(host.app.getSharedPreferences(MqFlutterUmengPlugin.SP_NAME, 0)
            .getBoolean(MqFlutterUmengPlugin.SP_KEY_PUSH_POLICY_AGREED, false))
    }
}
