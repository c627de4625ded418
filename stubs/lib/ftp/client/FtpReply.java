package lib.ftp.client;

/** Stand-in for the FTP library's reply: its code. */
public class FtpReply {
	public int code;

	public FtpReply(int code) {
		this.code = code;
	}

	/** A 2xx code. */
	public boolean isSuccess() {
		return code >= 200 && code < 300;
	}
}
