package c.a.a.c;

/** Stand-in for the komi library's value type. */
public class l {
	public final double value;

	public l(double value) {
		this.value = value;
	}

	/** Parses a komi text such as "6.5"; text that is no number throws j. */
	public static l a(String text) throws j {
		try {
			return new l(Double.parseDouble(text.trim()));
		} catch (RuntimeException e) {
			throw new j("bad komi: " + text);
		}
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
