// Stand-in for Huawei's push channel, a maker's service that is not served here: logs the registration.
package org.android.agoo.huawei;

import android.app.Application;

public final class HuaWeiRegister {
  public static void register(Application application) {
    android.util.Log.i("HuaWeiRegister", "Huawei push channel registered");
  }
}
