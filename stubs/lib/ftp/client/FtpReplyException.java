package lib.ftp.client;

/** Stand-in for the FTP library's refused-reply error. */
public class FtpReplyException extends Exception {
	public FtpReplyException() {
	}

	public FtpReplyException(int code, String message) {
		super(code + " " + message);
	}

	public FtpReplyException(FtpReply reply) {
		this(reply.code, "");
	}
}
