// Stand-in for the Flutter engine's PlatformViewsController (the host): Dart's "create" on channel
// flutter/platform_views makes a view with the factory registered under its viewType.
package io.flutter.plugin.platform;

import android.content.Context;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import java.util.HashMap;
import java.util.Map;

public class PlatformViewsController implements PlatformViewRegistry {
  private final Map<String, PlatformViewFactory> factories = new HashMap<>();
  private final Map<Integer, PlatformView> views = new HashMap<>();

  public PlatformViewsController(Context context, BinaryMessenger messenger) {
    new MethodChannel(messenger, "flutter/platform_views").setMethodCallHandler((call, result) -> {
      if (!"create".equals(call.method)) {
        result.notImplemented();
        return;
      }
      Map<?, ?> args = (Map<?, ?>) call.arguments;
      int id = ((Number) args.get("id")).intValue();
      PlatformViewFactory factory = factories.get(args.get("viewType"));
      if (factory == null) {
        result.error("error", "unknown viewType " + args.get("viewType"), null);
        return;
      }
      views.put(id, factory.create(context, id, args.get("params")));
      result.success(id);
    });
  }

  public PlatformViewRegistry getRegistry() {
    return this;
  }

  @Override
  public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
    return factories.putIfAbsent(viewTypeId, factory) == null;
  }

  /** The host's side: the view that "create" made under this id. */
  public PlatformView getPlatformView(int id) {
    return views.get(id);
  }
}
