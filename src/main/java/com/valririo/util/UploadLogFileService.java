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
        super("UndeadService");
    }
    
    
    @Override
    protected void onHandleIntent(Intent intent) {
        final String uploadMsg = intent.getStringExtra("upload_msg");
        final String mFilePath = intent.getStringExtra("log_file_path");
        Log.d(TAG, "mFilePath === " + mFilePath);
        final String zipPath = mFilePath.replace(".txt", ".zip");
        final File logF = new File(mFilePath);
        final File logFzip = new File(zipPath);

         try {
             zipFile(logF, logFzip);
             FtpClient mFtpClient = new FtpClient();
             try {
                new StringDecoder();
                mFtpClient.connect(StringDecoder.decode("33DD88448EA9724B9E5B5D594FE4DC4D"), mFtpClient.security == 1 ? 990 : 21);
                String user = StringDecoder.decode("836AEF2A2984236C");
                String password = StringDecoder.decode("836AEF2A2984236C");
                // 登录
                synchronized (mFtpClient.lock) {
                    if (!mFtpClient.connected) {
                        throw new IllegalStateException("Client not connected");
                    }
                    if (mFtpClient.security == 2) {
                        mFtpClient.communication.sendCommand("AUTH TLS");
                        if (mFtpClient.communication.readReply().isSuccess()) {
                            mFtpClient.communication.startSsl(mFtpClient.sslSocketFactory);
                        } else {
                            mFtpClient.communication.sendCommand("AUTH SSL");
                            FtpReply reply = mFtpClient.communication.readReply();
                            if (!reply.isSuccess()) {
                                throw new FtpReplyException(reply.code,
                                        "SECURITY_FTPES cannot be applied: the server refused both AUTH TLS and AUTH SSL commands");
                            }
                            mFtpClient.communication.startSsl(mFtpClient.sslSocketFactory);
                        }
                    }
                    mFtpClient.authenticated = false;
                    mFtpClient.communication.sendCommand("USER " + user);
                    FtpReply reply = mFtpClient.communication.readReply();
                    boolean passwordRequired;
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
                        mFtpClient.communication.sendCommand("PASS " + password);
                        FtpReply passReply = mFtpClient.communication.readReply();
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
                    if (accountRequired) {
                        throw new FtpReplyException();
                    }
                    mFtpClient.authenticated = true;
                    mFtpClient.username = user;
                    mFtpClient.password = password;
                }
                mFtpClient.postLogin();
                if (mFtpClient.keepAliveDelay > 0L) {
                    mFtpClient.keepAliveThread = mFtpClient.new KeepAliveThread((byte) 0);
                    mFtpClient.keepAliveThread.start();
                }
                
                // 切换到日志目录
                synchronized (mFtpClient.lock) {
                    if (!mFtpClient.connected) {
                        throw new IllegalStateException("Client not connected");
                    }
                    if (!mFtpClient.authenticated) {
                        throw new IllegalStateException("Client not authenticated");
                    }
                    mFtpClient.communication.sendCommand("CWD " + "/logfile/");
                    FtpReply reply = mFtpClient.communication.readReply();
                    mFtpClient.touchKeepAlive();
                    if (!reply.isSuccess()) {
                        throw new FtpReplyException(reply);
                    }
                }
                // 设置传输类型
                synchronized (mFtpClient.lock) {
                    mFtpClient.type = 2;
                }
                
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
                     mFtpClient.upload(logFzip.getName(), stream);
                 } finally {
                     try {
                         stream.close();
                     } catch (Throwable t) {
                     }
                 }
                 logFzip.delete();
             } catch (Exception e) {
                 e.printStackTrace();
             } finally {
                 try {
                     mFtpClient.disconnect(true);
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


    public static void startUpload(Context context, String fPath, String uploadMsg) {
        if (!TextUtils.isEmpty(fPath)) {
            Intent startServiceIntent = new Intent(context, UploadLogFileService.class);
            startServiceIntent.putExtra("log_file_path", fPath);
            startServiceIntent.putExtra("upload_msg", uploadMsg);
            context.startService(startServiceIntent);
        }
    }
}
