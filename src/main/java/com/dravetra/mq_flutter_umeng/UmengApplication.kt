/*
 * Sets up Umeng analytics and push when the app starts, but only after a stored policy-consent
 * flag is true. Keys and secrets come from the manifest's application meta-data. UMConfigure.init
 * runs before the PushAgent is set up. Registration hands the device token to
 * MqFlutterUmengPlugin.onToken. A click handler turns clicked notifications into JSON for
 * MqFlutterUmengPlugin.onMessage. Last, a vendor push channel is registered based on the device
 * manufacturer.
 */
package com.dravetra.mq_flutter_umeng

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import com.dravetra.mq_flutter_app_distributor.Distributor
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.mezu.MeizuRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar
import org.json.JSONException
import org.json.JSONObject

class UmengApplication : Distributor {

    private val TAG: String = UmengApplication::class.java.name

    private val UMENG_APP_KEY = "umeng_app_key"
    private val UMENG_MESSAGE_SECRET = "umeng_message_secret"
    private val RESOURCE_PACKAGE_NAME = "resource_package_name"
    private val XIAOMI_ID = "xiaomi_id"
    private val XIAOMI_KEY = "xiaomi_key"
    private val MEIZU_APP_ID = "meizu_app_id"
    private val MEIZU_APP_KEY = "meizu_app_key"
    private val OPPO_APP_KEY = "oppo_app_key"
    private val OPPO_APP_SECRET = "oppo_app_secret"

    /**
     * Boolean key in the plugin's shared preferences; onCreate does nothing unless it is true.
     */
    private val SP_KEY_PUSH_POLICY_AGREED : String = "push_message_policy_agreed"

    override fun onCreate(context: Context) {
        val p: SharedPreferences = context.getSharedPreferences(MqFlutterUmengPlugin.SP_NAME, Context.MODE_PRIVATE)
        // A missing key counts as false, so no SDK call is made and no token or click event can
        // reach the plugin in this run.
        if(!p.getBoolean(SP_KEY_PUSH_POLICY_AGREED,false)) return
        // GET_META_DATA is needed for info.metaData to be filled in; each key read below falls
        // back to an empty string when absent.
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val bundle = info.metaData
        //U-Push

        UMConfigure.init(
            context,
            bundle.getString(UMENG_APP_KEY, ""),
            "Umeng",
            UMConfigure.DEVICE_TYPE_PHONE,
            bundle.getString(UMENG_MESSAGE_SECRET, "")
        )
        UMConfigure.setLogEnabled(true)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        val mPushAgent = PushAgent.getInstance(context)
        // When the manifest has no resource_package_name entry, the app's own package name is
        // used.
        mPushAgent.setResourcePackageName(
            bundle.getString(
                RESOURCE_PACKAGE_NAME,
                info.packageName
            )
        )

        // Registration is asynchronous; the token arrives later through this callback, not as a
        // return value.
        mPushAgent.register(object : IUmengRegisterCallback {

            override fun onSuccess(deviceToken: String) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.i(TAG, "注册成功：deviceToken：-------->  $deviceToken")
                // Uses the context captured by onCreate, not one supplied by the callback.
                MqFlutterUmengPlugin.onToken(context,deviceToken)
            }


            // Failures are only logged; the plugin gets no notice, so Dart never receives a token
            // in that case.
            override fun onFailure(s: String, s1: String) {
                Log.e(TAG, "注册失败：-------->  s:$s,s1:$s1")
            }
        })

        mPushAgent.notificationClickHandler = object : UmengNotificationClickHandler() {
            // super.launchApp runs first, so the SDK's default launch happens before the message
            // is forwarded.
            override fun launchApp(context: Context, msg: UMessage) {
                super.launchApp(context, msg)
                val o = JSONObject()
                try {
                    o.put("title", msg.title)
                    o.put("text", msg.text)
                    o.put("ticker", msg.ticker)
                    // Falls back to an empty string when extra or its "type" entry is null. For
                    // example, extra {"type":"news"} gives "news", and a null extra gives "".
                    o.put("type", if (msg.extra != null && msg.extra.get("type") != null) msg.extra.get("type") else "")
                    o.put("extra", msg.extra)
                    val objectWrapper = JSONObject()
                    objectWrapper.put("message", o)
                    MqFlutterUmengPlugin.onMessage(context,o)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun openUrl(context: Context, msg: UMessage) {
                super.openUrl(context, msg)
            }


            override fun openActivity(context: Context, msg: UMessage) {
                super.openActivity(context, msg)
            }

            // The body is empty and super is not called, so custom-action clicks have no effect
            // here.
            override fun dealWithCustomAction(context: Context, msg: UMessage) {
            }

        }

        // All vendor values are read up front, but only the branch for the current manufacturer
        // uses its pair.
        val xiaomiId = bundle.getString(XIAOMI_ID, "")
        val xiaomiKey = bundle.getString(XIAOMI_KEY, "")
        val meizuAppId = bundle.getString(MEIZU_APP_ID, "")
        val meizuAppKey = bundle.getString(MEIZU_APP_KEY, "")
        val oppoAppKey = bundle.getString(OPPO_APP_KEY, "")
        val oppoAppSecret = bundle.getString(OPPO_APP_SECRET, "")


        // A manufacturer not in this list gets no vendor registration. The Huawei branch casts the
        // context to Application, so on those devices onCreate must receive the Application
        // itself.
        when (Build.MANUFACTURER.toLowerCase()) {
            "xiaomi" -> MiPushRegistar.register(context, xiaomiId, xiaomiKey)
            "meizu" -> MeizuRegister.register(context, meizuAppId, meizuAppKey)
            "huawei" -> HuaWeiRegister.register(context as Application)
            "oppo" -> OppoRegister.register(context, oppoAppKey, oppoAppSecret)
            "vivo" -> VivoRegister.register(context)
        }
    }
}
