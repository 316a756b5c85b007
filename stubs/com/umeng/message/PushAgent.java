// Stand-in for Umeng's push service, a remote service that cannot be reached here: registering
// gives a device token made once per install, and fails when UMConfigure.init got no app key.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import com.umeng.commonsdk.UMConfigure;
import java.util.UUID;

/**
 * register calls back at once with a random token saved in prefs, or fails without an app key; the
 * real SDK gets its token from Umeng's servers.
 */
public class PushAgent {
  private static PushAgent instance;
  private final Context context;
  private UmengNotificationClickHandler notificationClickHandler;

  private PushAgent(Context context) {
    this.context = context;
  }

  public static synchronized PushAgent getInstance(Context context) {
    Context app = context.getApplicationContext();
    if (instance == null || instance.context != app) {
      instance = new PushAgent(app);
    }
    return instance;
  }

  public void setResourcePackageName(String packageName) {}

  public void register(IUmengRegisterCallback callback) {
    String appKey = UMConfigure.getAppKey();
    if (appKey == null || appKey.isEmpty()) {
      callback.onFailure("-1", "no app key");
      return;
    }
    SharedPreferences prefs = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    String token = prefs.getString("device_token", null);
    if (token == null) {
      token = UUID.randomUUID().toString().replace("-", "");
      prefs.edit().putString("device_token", token).apply();
    }
    callback.onSuccess(token);
  }

  public UmengNotificationClickHandler getNotificationClickHandler() {
    return notificationClickHandler;
  }

  public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
    this.notificationClickHandler = handler;
  }
}
