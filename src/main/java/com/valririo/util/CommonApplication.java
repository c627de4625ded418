/*
 * Sets up crash reporting when the app starts, but only in non-debuggable builds, and handles each
 * reported crash. On a crash it logs the details to logcat and writes the in-memory log buffer
 * plus the crash details to a text file under logPath. It then asks UploadLogFileService to zip
 * and send that file, and adds the expected server path of the zip to the extra data returned to
 * the crash library. The text name built here (date_errorType.txt) must stay in step with the zip
 * name the service derives by swapping ".txt" for ".zip", because the reported server path ends in
 * the same date_errorType.zip.
 */
package com.valririo.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommonApplication extends Application{
	/**
	 * Directory prefix that is joined straight onto the file name, so it must keep its trailing
	 * slash.
	 */
	private String logPath = "/sdcard/";  // 保存路径
	@Override
	public void onCreate() {
		super.onCreate();
		// 仅在不可调试的包中启用崩溃上报
		if (!(getApplicationInfo() != null && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)) {
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(
					this.getApplicationContext());
			strategy.setCrashHandleCallback(new CrashHandler());
			boolean debug = false;
			CrashReport.initCrashReport(getApplicationContext(),
					"YOUR_BUGLY_APP_ID", debug, strategy);
		}
	}

	/**
	 * Callback the crash library invokes at the start of crash handling; its return value is the
	 * map of extra data attached to the report.
	 */
	private final class CrashHandler extends CrashReport.CrashHandleCallback {

		/**
		 * Synchronized on the handler instance, so crashes on several threads write files and
		 * queue uploads one at a time.
		 */
		@Override
		public synchronized Map<String, String> onCrashHandleStart(
				int crashType, String errorType, String errorMessage,
				String errorStack) {
			// Crash types not matched by the switch keep "unknown" as their name.
			String crashTypeName = "unknown";
			switch (crashType) {
			case CRASHTYPE_JAVA_CRASH:
				crashTypeName = "JAVA_CRASH";
				break;
			case CRASHTYPE_JAVA_CATCH:
				crashTypeName = "JAVA_CATCH";
				break;
			case CRASHTYPE_NATIVE:
				crashTypeName = "JAVA_NATIVE";
				break;
			case CRASHTYPE_U3D:
				crashTypeName = "JAVA_U3D";
				break;
			}

			Log.e("CommonApplication", "Crash Happen "
					+ "Type:" + crashType
					+ " TypeName:" + crashTypeName
					);
			Log.e("CommonApplication", "errorType:"+errorType);
			Log.e("CommonApplication", "errorMessage:"+errorMessage);
			Log.e("CommonApplication", "errorStack:"+errorStack);
			
			
			
			Map<String, String> crashExtraMessageMap;
			crashExtraMessageMap = super.onCrashHandleStart(crashType, errorType,
					errorMessage, errorStack);
			// The superclass result may be null; a fresh map keeps the put below from throwing.
			if( crashExtraMessageMap==null ){
				crashExtraMessageMap=new HashMap<String, String>();
			}
			String date = AssetExtractor.DATE_FORMAT.format(new Date());
			// With a formatted date D and errorType "java.lang.NullPointerException", the path is
			// "/sdcard/D_java.lang.NullPointerException.txt".
			String logFilePath = logPath + date + "_"+ errorType + ".txt";
			
			// The file is written synchronously before the upload is queued, so it exists when the
			// service goes to zip it.
			Logs.writeLogSdcardFile( logFilePath, crashTypeName ,errorType,errorMessage,errorStack);
			
			UploadLogFileService.startUpload(CommonApplication.this, logFilePath, errorMessage);
			
			new StringDecoder();
			String serverPath=null;
			try {
				// If decoding throws, serverPath stays null and the map entry is stored with a
				// null value.
				serverPath = StringDecoder.decode("33DD88448EA9724B9E5B5D594FE4DC4D")+"/logfile/" + date + "_"+ errorType + ".zip";
			} catch (Exception e) {
				e.printStackTrace();
			}
			crashExtraMessageMap.put("serverZipPath ", serverPath);
			
			return crashExtraMessageMap;
		}
	}

}
