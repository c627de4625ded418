package io.flutter.plugin.common;

/** Stand-in for Flutter's method call: the method name and its arguments. */
public class MethodCall {
	public final String method;
	public final Object arguments;

	public MethodCall(String method, Object arguments) {
		this.method = method;
		this.arguments = arguments;
	}
}
