// Flutter stand-in: no registry serves it.
package io.flutter.plugin.common;

public record MethodChannel(BinaryMessenger messenger, String name) {
  public void setMethodCallHandler(MethodCallHandler handler) {
    messenger.handlers.put(name, handler);
  }

  public void invokeMethod(String method, Object arguments) {
    messenger.sent.add(new MethodCall(method, arguments));
  }

  public interface MethodCallHandler {
    void onMethodCall(MethodCall call, Result result);
  }

  /**
   * Only success here; Flutter's Result also has error and notImplemented.
   */
  public interface Result {
    void success(Object result);
  }
}
