// Stand-in for Xiaomi's push channel, a maker's service that is not served here: logs the registration.
package org.android.agoo.xiaomi;

import android.content.Context;

public final class MiPushRegistar {
  public static void register(Context context, String appId, String appKey) {
    android.util.Log.i("MiPushRegistar", "Xiaomi push channel registered");
  }
}
