package net.sf.gogui.go;

/** Stand-in for the Go library's komi value type. */
public class Komi {
	private final double value;

	public Komi(double value) {
		this.value = value;
	}

	/** Parses a komi text such as "6.5"; text that is no number throws InvalidKomiException. */
	public static Komi parseKomi(String text) throws InvalidKomiException {
		try {
			return new Komi(Double.parseDouble(text.trim()));
		} catch (RuntimeException e) {
			throw new InvalidKomiException("bad komi: " + text);
		}
	}

	public double toDouble() {
		return value;
	}

	@Override
	public String toString() {
		return String.valueOf(value);
	}
}
