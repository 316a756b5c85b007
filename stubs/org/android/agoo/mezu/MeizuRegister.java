// Stand-in for Meizu's push channel, a maker's service that is not served here: logs the registration.
package org.android.agoo.mezu;

import android.content.Context;

public final class MeizuRegister {
  public static void register(Context context, String appId, String appKey) {
    android.util.Log.i("MeizuRegister", "Meizu push channel registered");
  }
}
