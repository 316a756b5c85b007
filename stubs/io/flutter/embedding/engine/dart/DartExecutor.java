// Stand-in for the Flutter engine's DartExecutor (the host): the messenger between Dart and native
// code. The host's side plays Dart through setDartHandler and sendFromDart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import java.util.HashMap;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
  private final Map<String, MethodCallHandler> nativeHandlers = new HashMap<>();
  private final Map<String, MethodCallHandler> dartHandlers = new HashMap<>();

  @Override
  public void setMessageHandler(String channel, MethodCallHandler handler) {
    nativeHandlers.put(channel, handler);
  }

  @Override
  public void send(String channel, MethodCall call, Result callback) {
    deliver(dartHandlers.get(channel), call, callback);
  }

  /** The host's side: Dart's handler for the calls native code makes on the channel. */
  public void setDartHandler(String channel, MethodCallHandler handler) {
    dartHandlers.put(channel, handler);
  }

  /** The host's side: Dart calls the native handler on the channel. */
  public void sendFromDart(String channel, MethodCall call, Result reply) {
    deliver(nativeHandlers.get(channel), call, reply);
  }

  private static void deliver(MethodCallHandler handler, MethodCall call, Result reply) {
    if (handler == null) {
      reply.notImplemented();
      return;
    }
    try {
      handler.onMethodCall(call, reply);
    } catch (RuntimeException e) {
      reply.error("error", e.toString(), null);
    }
  }
}
