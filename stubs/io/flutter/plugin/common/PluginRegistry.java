// Stand-in for the Flutter engine's PluginRegistry (the host): what the old embedding hands to a
// plug-in's registerWith.
package io.flutter.plugin.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import io.flutter.plugin.platform.PlatformViewRegistry;

public interface PluginRegistry {
  interface Registrar {
    BinaryMessenger messenger();

    Context context();

    Activity activity();

    PlatformViewRegistry platformViewRegistry();

    View view();
  }
}
