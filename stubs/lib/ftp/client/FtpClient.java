package lib.ftp.client;

import java.io.InputStream;

import javax.net.ssl.SSLSocketFactory;

/** Stand-in for the FTP library's client. Compile-level only until issue "crash". */
public class FtpClient {
	public class Communication {
		public void sendCommand(String command) {
			throw new UnsupportedOperationException("GAPS.md section 9");
		}

		public FtpReply readReply() {
			throw new UnsupportedOperationException("GAPS.md section 9");
		}

		public void startSsl(SSLSocketFactory factory) {
			throw new UnsupportedOperationException("GAPS.md section 9");
		}
	}

	public class KeepAliveThread extends Thread {
		public KeepAliveThread(byte unused) {
		}
	}

	public final Object lock = new Object();
	public int security;
	public boolean connected;
	public boolean authenticated;
	public Communication communication;
	public SSLSocketFactory sslSocketFactory;
	public String username;
	public String password;
	public long keepAliveDelay;
	public KeepAliveThread keepAliveThread;
	public int type;

	public void connect(String host, int port) {
		throw new UnsupportedOperationException("GAPS.md section 9");
	}

	public void postLogin() {
		throw new UnsupportedOperationException("GAPS.md section 9");
	}

	public void touchKeepAlive() {
		throw new UnsupportedOperationException("GAPS.md section 9");
	}

	public void upload(String name, InputStream stream) {
		throw new UnsupportedOperationException("GAPS.md section 9");
	}
}
