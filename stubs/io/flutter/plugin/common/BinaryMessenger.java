// Flutter stand-in: no registry serves it.
// The engine's side: each channel's handler, and the calls sent to Dart.
package io.flutter.plugin.common;

import java.util.*;

public class BinaryMessenger {
  public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
  public final List<MethodCall> sent = new ArrayList<>();
}
