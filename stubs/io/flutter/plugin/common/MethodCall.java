// Flutter stand-in: no registry serves it.
package io.flutter.plugin.common;

public record MethodCall(String method, Object arguments) {}
