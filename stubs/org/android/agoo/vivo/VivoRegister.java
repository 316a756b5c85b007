// Stand-in for vivo's push channel, a maker's service that is not served here: logs the registration.
package org.android.agoo.vivo;

import android.content.Context;

public final class VivoRegister {
  public static void register(Context context) {
    android.util.Log.i("VivoRegister", "vivo push channel registered");
  }
}
