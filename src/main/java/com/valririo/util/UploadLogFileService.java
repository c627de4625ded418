/*
 * Worker service that turns a crash text file into a zip and sends it over FTP. The zip is made
 * next to the text file, then the service connects to a host decoded by StringDecoder and logs in
 * by driving the client's USER/PASS steps directly under the client's lock. It changes to
 * /logfile/, uploads the zip under its own file name and deletes the local zip. IntentService runs
 * intents one at a time on a background thread, and startUpload is how callers queue a file.
 */
package com.valririo.util;

import lib.ftp.client.FtpClient;
import lib.ftp.client.FtpIOException;
import lib.ftp.client.FtpReply;
import lib.ftp.client.FtpReplyException;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class UploadLogFileService extends IntentService {
    public static final String TAG = UploadLogFileService.class.getSimpleName();
    
    public UploadLogFileService() {
        // The string is the name given to the IntentService worker thread.
        super("UndeadService");
    }
    
    
    @Override
    protected void onHandleIntent(Intent intent) {
        final String uploadMsg = intent.getStringExtra("upload_msg");
        // startUpload only sends a non-empty path, so this extra is present for intents it
        // creates.
        final String filePath = intent.getStringExtra("log_file_path");
        Log.d(TAG, "mFilePath === " + filePath);
        // For example, "/sdcard/D_err.txt" becomes "/sdcard/D_err.zip"; every ".txt" occurrence in
        // the path is replaced.
        final String zipPath = filePath.replace(".txt", ".zip");
        final File logF = new File(filePath);
        final File logFzip = new File(zipPath);

         // The outer catch only guards zipFile: if zipping throws, no connection is made.
         try {
             zipFile(logF, logFzip);
             FtpClient ftpClient = new FtpClient();
             try {
                new StringDecoder();
                // The port is 990 when the client's security value is 1, and 21 otherwise.
                ftpClient.connect(StringDecoder.decode("33DD88448EA9724B9E5B5D594FE4DC4D"), ftpClient.security == 1 ? 990 : 21);
                // User and password are decoded from the same encoded string, so they are
                // identical.
                String user = StringDecoder.decode("83C2F3D15D637206");
                String password = StringDecoder.decode("83C2F3D15D637206");
                // 登录
                synchronized (ftpClient.lock) {
                    if (!ftpClient.connected) {
                        throw new IllegalStateException("Client not connected");
                    }
                    // When security is 2 the control channel is upgraded first: AUTH TLS is tried,
                    // then AUTH SSL, and if both are refused the server's code is thrown.
                    if (ftpClient.security == 2) {
                        ftpClient.communication.sendCommand("AUTH TLS");
                        if (ftpClient.communication.readReply().isSuccess()) {
                            ftpClient.communication.startSsl(ftpClient.sslSocketFactory);
                        } else {
                            ftpClient.communication.sendCommand("AUTH SSL");
                            FtpReply reply = ftpClient.communication.readReply();
                            if (!reply.isSuccess()) {
                                throw new FtpReplyException(reply.code,
                                        "SECURITY_FTPES cannot be applied: the server refused both AUTH TLS and AUTH SSL commands");
                            }
                            ftpClient.communication.startSsl(ftpClient.sslSocketFactory);
                        }
                    }
                    // Cleared before USER so any failure below leaves the client marked
                    // unauthenticated.
                    ftpClient.authenticated = false;
                    ftpClient.communication.sendCommand("USER " + user);
                    FtpReply reply = ftpClient.communication.readReply();
                    boolean passwordRequired;
                    // Standard FTP replies: 230 means logged in without a password, 331 means a
                    // password is needed, and anything else aborts.
                    switch (reply.code) {
                        case 230:
                            passwordRequired = false;
                            break;
                        case 331:
                            passwordRequired = true;
                            break;
                        default:
                            throw new FtpReplyException(reply);
                    }
                    boolean accountRequired = false;
                    if (passwordRequired) {
                        ftpClient.communication.sendCommand("PASS " + password);
                        FtpReply passReply = ftpClient.communication.readReply();
                        switch (passReply.code) {
                            case 230:
                                break;
                            case 332:
                                accountRequired = true;
                                break;
                            default:
                                throw new FtpReplyException(passReply);
                        }
                    }
                    // A 332 reply (account needed) is not handled, so login fails with an
                    // exception.
                    if (accountRequired) {
                        throw new FtpReplyException();
                    }
                    // The credentials are stored on the client only after the login succeeded.
                    ftpClient.authenticated = true;
                    ftpClient.username = user;
                    ftpClient.password = password;
                }
                ftpClient.postLogin();
                // A keep-alive thread is started only when the client has a positive delay
                // configured.
                if (ftpClient.keepAliveDelay > 0L) {
                    ftpClient.keepAliveThread = ftpClient.new KeepAliveThread((byte) 0);
                    ftpClient.keepAliveThread.start();
                }
                
                // 切换到日志目录
                synchronized (ftpClient.lock) {
                    if (!ftpClient.connected) {
                        throw new IllegalStateException("Client not connected");
                    }
                    if (!ftpClient.authenticated) {
                        throw new IllegalStateException("Client not authenticated");
                    }
                    ftpClient.communication.sendCommand("CWD " + "/logfile/");
                    FtpReply reply = ftpClient.communication.readReply();
                    ftpClient.touchKeepAlive();
                    // A failed change of directory aborts before any upload is attempted.
                    if (!reply.isSuccess()) {
                        throw new FtpReplyException(reply);
                    }
                }
                // 设置传输类型
                synchronized (ftpClient.lock) {
                    ftpClient.type = 2;
                }
                
                 // A missing zip raises FileNotFoundException, which the catch below prints.
                 if (!logFzip.exists()) {
                     throw new FileNotFoundException(logFzip.getAbsolutePath());
                 }
                 InputStream stream;
                 try {
                     stream = new FileInputStream(logFzip);
                 } catch (IOException e) {
                     throw new FtpIOException(e);
                 }
                 try {
                     // The upload uses the zip's base name, so it lands in the /logfile/ directory
                     // chosen above.
                     ftpClient.upload(logFzip.getName(), stream);
                 } finally {
                     // The stream is always closed, and errors while closing are ignored.
                     try {
                         stream.close();
                     } catch (Throwable t) {
                     }
                 }
                 // Reached only when upload returns normally; the text file itself is never
                 // deleted.
                 logFzip.delete();
             } catch (Exception e) {
                 e.printStackTrace();
             } finally {
                 // A disconnect is always attempted, even after a failure, and its errors are
                 // ignored.
                 try {
                     ftpClient.disconnect(true);
                 } catch (Throwable t) {
                 }
             }
             
         } catch (IOException e) {
             e.printStackTrace();
         }
        
        
    }

    /**
     * 文件打包
     *
     * @param logF    待压缩文件
     * @param logFzip 压缩后的路径
     */
    private static void zipFile(File logF, File logFzip) throws IOException {
        // Writes a single zip entry named after the source file and copies it in 1 KB chunks. Any
        // exception is printed and rethrown. The zip stream closes before the input stream, and a
        // partly written zip file can remain after a failure.
        ZipOutputStream zos = null;
        FileInputStream fis = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(logFzip));
            ZipEntry entry = new ZipEntry(logF.getName());
            zos.putNextEntry(entry);
            fis = new FileInputStream(logF);
            byte[] buffer = new byte[1024];
            int length;
            while ((length = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            if (zos != null) {
                zos.close();
            }
            if (fis != null) {
                fis.close();
            }
        }
    }


    /**
     * Queues one upload. A null or empty path is ignored, and the extra keys must match the ones
     * onHandleIntent reads.
     */
    public static void startUpload(Context context, String filePath, String uploadMsg) {
        if (!TextUtils.isEmpty(filePath)) {
            Intent startServiceIntent = new Intent(context, UploadLogFileService.class);
            startServiceIntent.putExtra("log_file_path", filePath);
            startServiceIntent.putExtra("upload_msg", uploadMsg);
            context.startService(startServiceIntent);
        }
    }
}
