package lib.ftp.client;

/** Stand-in for the FTP library's reply. Compile-level only until issue "crash". */
public class FtpReply {
	public int code;

	public boolean isSuccess() {
		throw new UnsupportedOperationException("GAPS.md section 9");
	}
}
