// Stand-in for Umeng's SDK set-up, a remote service that cannot be reached here: keeps the app key.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
  public static final int DEVICE_TYPE_PHONE = 1;
  private static String appKey;

  public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    UMConfigure.appKey = appKey;
  }

  public static void setLogEnabled(boolean enabled) {}

  /** The app key that init was given, or null. */
  public static String getAppKey() {
    return appKey;
  }
}
