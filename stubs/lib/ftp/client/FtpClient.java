package lib.ftp.client;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Stand-in for the FTP library's client: the members UploadLogFileService uses, handing on to
 * commons-net's FTPClient. security: 0 plain, 1 implicit TLS, 2 AUTH on the control connection
 * (both secure the control connection only); type: 1 text, else binary; keepAliveDelay in ms.
 */
public class FtpClient {
	public class Communication {
		/** Sends one command; its reply is then read by readReply(). */
		public void sendCommand(String command) throws IOException {
			ftp.sendCommand(command);
		}

		public FtpReply readReply() {
			return new FtpReply(ftp.getReplyCode());
		}

		public void startSsl(SSLSocketFactory factory) throws IOException {
			ftp.startSsl(factory);
		}
	}

	/** Sends NOOP whenever the connection was idle for keepAliveDelay. */
	public class KeepAliveThread extends Thread {
		public KeepAliveThread(byte unused) {
			setDaemon(true);
		}

		@Override
		public void run() {
			try {
				while (connected) {
					Thread.sleep(keepAliveDelay);
					synchronized (lock) {
						if (connected && System.currentTimeMillis() >= nextKeepAlive) {
							ftp.sendNoOp();
							touchKeepAlive();
						}
					}
				}
			} catch (Exception e) {
				// connection gone or thread stopped
			}
		}
	}

	/** commons-net's client, reaching its control socket for startSsl. */
	private static class Control extends org.apache.commons.net.ftp.FTPClient {
		void startSsl(SSLSocketFactory factory) throws IOException {
			Socket s = factory.createSocket(_socket_, getRemoteAddress().getHostAddress(), getRemotePort(), true);
			((SSLSocket) s).startHandshake();
			_socket_ = s;
			_controlInput_ = new BufferedReader(new InputStreamReader(s.getInputStream(), getControlEncoding()));
			_controlOutput_ = new BufferedWriter(new OutputStreamWriter(s.getOutputStream(), getControlEncoding()));
		}
	}

	private final Control ftp = new Control();
	private long nextKeepAlive;
	public final Object lock = new Object();
	public int security;
	public boolean connected;
	public boolean authenticated;
	public Communication communication;
	public SSLSocketFactory sslSocketFactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
	public String username;
	public String password;
	public long keepAliveDelay;
	public KeepAliveThread keepAliveThread;
	public int type;

	/** Connects and reads the server's welcome; a refusal closes the connection. */
	public void connect(String host, int port) throws IOException, FtpReplyException {
		synchronized (lock) {
			if (security == 1)
				ftp.setSocketFactory(sslSocketFactory);
			ftp.connect(host, port);
			if (!FTPReply.isPositiveCompletion(ftp.getReplyCode())) {
				FtpReplyException e = new FtpReplyException(ftp.getReplyCode(), ftp.getReplyString());
				ftp.disconnect();
				throw e;
			}
			connected = true;
			communication = new Communication();
			touchKeepAlive();
		}
	}

	/** After login: asks the server's features and turns UTF-8 on where it offers it. */
	public void postLogin() throws IOException {
		synchronized (lock) {
			if (ftp.features() && ftp.getReplyString().toUpperCase().contains("UTF8"))
				ftp.sendCommand("OPTS UTF8 ON");
			touchKeepAlive();
		}
	}

	/** Closes the connection, first sending QUIT if asked; the keep-alive thread then ends. Does nothing when not connected. */
	public void disconnect(boolean sendQuitCommand) throws IOException {
		synchronized (lock) {
			if (!connected)
				return;
			connected = false;
			authenticated = false;
			try {
				if (sendQuitCommand)
					ftp.logout();
			} finally {
				ftp.disconnect();
			}
		}
	}

	public void touchKeepAlive() {
		nextKeepAlive = System.currentTimeMillis() + keepAliveDelay;
	}

	/** Stores the stream as the named file of the current folder, over a passive data connection. */
	public void upload(String name, InputStream stream) throws IOException, FtpReplyException {
		synchronized (lock) {
			ftp.setFileType(type == 1 ? FTP.ASCII_FILE_TYPE : FTP.BINARY_FILE_TYPE);
			ftp.enterLocalPassiveMode();
			boolean stored = ftp.storeFile(name, stream);
			touchKeepAlive();
			if (!stored)
				throw new FtpReplyException(ftp.getReplyCode(), ftp.getReplyString());
		}
	}
}
