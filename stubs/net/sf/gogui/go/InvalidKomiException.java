package net.sf.gogui.go;

/** Stand-in for the Go library's komi parse error: the text is no number. */
public class InvalidKomiException extends Exception {
	public InvalidKomiException(String message) {
		super(message);
	}
}
