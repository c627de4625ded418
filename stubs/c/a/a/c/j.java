package c.a.a.c;

/** Stand-in for the komi library's parse error: the text is no number. */
public class j extends Exception {
	public j(String message) {
		super(message);
	}
}
