// Stand-in for OPPO's push channel, a maker's service that is not served here: logs the registration.
package org.android.agoo.oppo;

import android.content.Context;

public final class OppoRegister {
  public static void register(Context context, String appKey, String appSecret) {
    android.util.Log.i("OppoRegister", "OPPO push channel registered");
  }
}
