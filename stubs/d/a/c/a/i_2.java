package d.a.c.a;

/** Stand-in for Flutter's method call (MethodCall): a = method name, b = arguments. */
public class i_2 {
	public final String a;
	public final Object b;

	public i_2(String method, Object arguments) {
		a = method;
		b = arguments;
	}
}
