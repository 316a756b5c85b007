/*
 * Exercises the "flutter_umeng_push" channel and the Umeng start in Host.start. A token or message
 * that arrives before Dart configures is kept in shared preferences and replayed on configure.
 * After configure it is sent at once. Push registration waits for the stored agreement. What
 * native code sends to Dart is read from host.toDart, and analytics and push-channel activity from
 * log tags.
 */
package com.dravetra.mq_flutter_umeng

import android.app.Activity
import android.content.Context
import com.dravetra.example.Host
import com.dravetra.example.fromJson
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MqFlutterUmengPluginTest {
    private val host = Host()
    /**
     * The same preference file and keys the plug-in uses, so the test can see what it stores and
     * removes.
     */
    private val prefs = host.app.getSharedPreferences(MqFlutterUmengPlugin.SP_NAME, Context.MODE_PRIVATE)

    private fun configure() = assertEquals("null", host.call("flutter_umeng_push", "configure", hashMapOf("agreed" to true)))

    /**
     * ShadowLog keeps every android.util.Log call, so log messages can be compared by tag.
     */
    private fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }

    @Test
    fun configureStoresTheAgreementAndReplaysWhatArrivedBefore() {
        MqFlutterUmengPlugin.onToken(host.app, "token-1")
        MqFlutterUmengPlugin.onMessage(host.app, JSONObject().put("title", "t"))
        // Nothing reaches Dart before configure.
        assertEquals(emptyList<String>(), host.toDart)
        configure()
        assertTrue(prefs.getBoolean(MqFlutterUmengPlugin.SP_KEY_PUSH_POLICY_AGREED, false))
        // Replayed in arrival order, token then message. The message goes over as a JSON string,
        // hence the escaped quotes.
        assertEquals(listOf("<- flutter_umeng_push onToken \"token-1\"",
            "<- flutter_umeng_push onMessage \"{\\\"title\\\":\\\"t\\\"}\""), host.toDart)
        // Both stored entries are removed after the replay, so a later configure would not send
        // them again.
        assertNull(prefs.getString(MqFlutterUmengPlugin.SP_KEY_DEVICE_TOKEN, null))
        assertNull(prefs.getString(MqFlutterUmengPlugin.SP_KEY_PUSH_MESSAGE, null))
    }

    @Test
    fun onceConfiguredATokenGoesStraightToDart() {
        configure()
        MqFlutterUmengPlugin.onToken(host.app, "token-2")
        // Delivery may be posted to the main looper, so await runs it. singleOrNull also proves
        // exactly one call was sent.
        assertEquals("<- flutter_umeng_push onToken \"token-2\"", host.await { host.toDart.singleOrNull() })
        assertNull(prefs.getString(MqFlutterUmengPlugin.SP_KEY_DEVICE_TOKEN, null))
    }

    @Test
    fun everyActivityResumeAndPauseReachesTheAnalytics() {
        // A fresh activity, not the Host's, so the page logs come from app-wide lifecycle
        // callbacks: start on resume, end on pause.
        Robolectric.buildActivity(Activity::class.java).setup().pause()
        assertEquals(listOf("page start android.app.Activity", "page end android.app.Activity"), logs("MobclickAgent"))
    }

    @Test
    fun theStartWaitsForConsentThenRegistersPushAndPassesClicksToDart() {
        // Before consent the start registers nothing, so no token goes to Dart.
        host.start()
        assertEquals(emptyList<String>(), host.toDart)
        configure()
        host.start()
        assertTrue(host.await { host.toDart.singleOrNull() }!!.startsWith("<- flutter_umeng_push onToken \""))
        // The click carries title, text, ticker and an extra map.
        host.push(JSONObject("""{"title":"T","text":"X","ticker":"K","extra":{"type":"news"}}"""))
        // The onMessage argument is decoded from JSON to a string, then parsed again. The extra's
        // type then appears as a top-level field.
        val message = JSONObject(fromJson(host.toDart.last().substringAfter("onMessage ")) as String)
        assertEquals("T X K news", listOf("title", "text", "ticker", "type").joinToString(" ") { message.getString(it) })
    }

    @Test
    fun aMakersDeviceRegistersThatMakersPushChannel() {
        // Only the manufacturer-matching channel registers. The Huawei log tag stays empty.
        ShadowBuild.setManufacturer("Xiaomi")
        configure()
        host.start()
        assertEquals(listOf("Xiaomi push channel registered"), logs("MiPushRegistar"))
        assertEquals(emptyList<String>(), logs("HuaWeiRegister"))
    }
}
