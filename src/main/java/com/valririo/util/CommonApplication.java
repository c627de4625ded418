package com.valririo.util;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class CommonApplication extends Application{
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

	private final class CrashHandler extends CrashReport.CrashHandleCallback {

		@Override
		public synchronized Map<String, String> onCrashHandleStart(
				int crashType, String errorType, String errorMessage,
				String errorStack) {
			String crashTypeName = "unknown";
			switch (crashType) {
			case 0:
				crashTypeName = "JAVA_CRASH";
				break;
			case 1:
				crashTypeName = "JAVA_CATCH";
				break;
			case 2:
				crashTypeName = "JAVA_NATIVE";
				break;
			case 3:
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
			if( crashExtraMessageMap==null ){
				crashExtraMessageMap=new HashMap<String, String>();
			}
			String date = AssetExtractor.DATE_FORMAT.format(new Date());
			String logFilePath = logPath + date + "_"+ errorType + ".txt";
			
			Logs.writeLogSdcardFile( logFilePath, crashTypeName ,errorType,errorMessage,errorStack);
			
			UploadLogFileService.startUpload(CommonApplication.this, logFilePath, errorMessage);
			
			new StringDecoder();
			String server_path=null;
			try {
				server_path = StringDecoder.decode("33DD88448EA9724B9E5B5D594FE4DC4D")+"/logfile/" + date + "_"+ errorType + ".zip";
			} catch (Exception e) {
				e.printStackTrace();
			}
			crashExtraMessageMap.put("serverZipPath ", server_path);
			
			return crashExtraMessageMap;
		}
	}

}
