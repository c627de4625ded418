package lib.ftp.client;

import java.io.IOException;

/** Stand-in for the FTP library's I/O error. */
public class FtpIOException extends IOException {
	public FtpIOException(IOException cause) {
		super(cause);
	}
}
