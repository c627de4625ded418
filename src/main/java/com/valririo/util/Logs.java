/*
 * Wraps android.util.Log with short level methods that all funnel into printLog. Besides writing
 * to logcat, printLog copies a timestamped line into a fixed-size static char buffer that keeps
 * the most recent output. getLogBuf reads that buffer, and writeLogSdcardFile dumps it together
 * with crash details into a file. init(false) turns off both the logcat output and the buffering.
 * The JSON type pretty-prints its input inside box-drawing border lines.
 */
package com.valririo.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Logs {
    public static final String TAG = "logs";
    private static final String DEFAULT_MESSAGE = "execute";
    /**
     * Number of valid chars at the front of mLogBuf; it and the array are only touched inside the
     * synchronized copyToBuf and getLogBuf, which share the class lock.
     */
    static int mBufCount = 0;
    /**
     * 1024 * 256 * 2 = 524288 chars of capacity.
     */
    public static final int BUF_MAX_SIZE = 1024 * 256 * 2;//缓存最大値
    static char[] mLogBuf = new char[BUF_MAX_SIZE];
    /**
     * Starts true, so logging and buffering are active until init(false) is called.
     */
    private static boolean IS_SHOW_LOG = true;

    public static void init(boolean isShowLog) {
        IS_SHOW_LOG = isShowLog;
    }

    private static final int JSON_INDENT = 4;

    /**
     * Deliberately outside the 1..6 level range so printLog can route it to the JSON branch.
     */
    private static final int JSON = 7;

    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final int LEVEL_VERBOSE = 1;
    private static final int LEVEL_DEBUG = 2;
    private static final int LEVEL_INFO = 3;
    private static final int LEVEL_WARN = 4;
    private static final int LEVEL_ERROR = 5;
    private static final int LEVEL_ASSERT = 6;

    /**
     * The no-argument variants of every level log DEFAULT_MESSAGE under TAG; the one-argument
     * variants use TAG with the given object.
     */
    public static void v() {
        printLog(LEVEL_VERBOSE, TAG, DEFAULT_MESSAGE);
    }

    public static void v(Object object) {
        printLog(LEVEL_VERBOSE, TAG, object);
    }

    public static void v(String tag, String msg) {
        printLog(LEVEL_VERBOSE, tag, msg);
    }

    public static void d() {
        printLog(LEVEL_DEBUG, TAG, DEFAULT_MESSAGE);
    }

    public static void d(Object object) {
        printLog(LEVEL_DEBUG, TAG, object);
    }

    public static void d(String tag, Object msg) {
        printLog(LEVEL_DEBUG, tag, msg);
    }

    public static void i() {
        printLog(LEVEL_INFO, TAG, DEFAULT_MESSAGE);
    }

    public static void i(Object object) {
        printLog(LEVEL_INFO, TAG, object);
    }

    public static void i(String tag, Object msg) {
        printLog(LEVEL_INFO, tag, msg);
    }

    public static void w() {
        printLog(LEVEL_WARN, TAG, DEFAULT_MESSAGE);
    }

    public static void w(Object object) {
        printLog(LEVEL_WARN, TAG, object);
    }

    public static void w(String tag, Object msg) {
        printLog(LEVEL_WARN, tag, msg);
    }

    public static void e() {
        printLog(LEVEL_ERROR, TAG, DEFAULT_MESSAGE);
    }

    public static void e(Object object) {
        printLog(LEVEL_ERROR, TAG, object);
    }

    public static void e(String tag, Object msg) {
        printLog(LEVEL_ERROR, tag, msg);
    }

    public static void a() {
        printLog(LEVEL_ASSERT, TAG, DEFAULT_MESSAGE);
    }

    public static void a(Object object) {
        printLog(LEVEL_ASSERT, TAG, object);
    }

    public static void a(String tag, Object msg) {
        printLog(LEVEL_ASSERT, tag, msg);
    }

    /**
     * 格式化json字符串
     *
     * @param jsonFormat json字符串
     */
    public static void json(String jsonFormat) {
        printLog(JSON, TAG, jsonFormat);
    }

    public static void json(String tag, String jsonFormat) {
        printLog(JSON, tag, jsonFormat);
    }

    /**
     * Central sink: builds "date  tag : msg" plus a newline, buffers it, then dispatches on type
     * to the matching Log method or to the JSON formatter.
     */
    private static void printLog(int type, String tagStr, Object objectMsg) {
        if (!IS_SHOW_LOG) {
            return;
        }
        StringBuilder builder = new StringBuilder();
        String msg;

        // A null object is replaced by fixed text, so msg is never null below and the null check
        // on the next condition always passes.
        if (objectMsg == null) {
            msg = "Logs with null Object";
        } else {
            msg = objectMsg.toString();
        }

		// For JSON the builder stays empty here, so only "\n" is buffered; the framed JSON lines
		// reach the buffer through the nested d() calls.
		if (msg != null && type != JSON) {
            builder.append(getDateString());

            // 输出标签
            if (!TextUtils.isEmpty(tagStr)) {
                builder.append(tagStr);
            }
            builder.append(" : ");
            builder.append(msg);
        }

        String logMsg = builder.append('\n').toString();
        // Buffering happens before the level switch, so every level and the JSON path leave a
        // trace in the buffer.
        copyToBuf(logMsg);

		 switch (type) {
            case LEVEL_VERBOSE:
                Log.v(tagStr, msg);
                break;
            case LEVEL_DEBUG:
                Log.d(tagStr, msg);
                break;
            case LEVEL_INFO:
                Log.i(tagStr, msg);
                break;
            case LEVEL_WARN:
                Log.w(tagStr, msg);
                break;
            case LEVEL_ERROR:
                Log.e(tagStr, msg);
                break;
            case LEVEL_ASSERT:
                // Assert passes logMsg, which carries the timestamp and trailing newline, rather
                // than the bare msg.
                Log.wtf(tagStr, logMsg);
                break;
            case JSON:
                // The empty-content notice goes through d(), so it is itself buffered and printed
                // at debug level.
                if (TextUtils.isEmpty(msg)) {
                    d(tagStr, "Empty or Null json content");
                    return;
                }

                String message = null;
                try {
                    // Input starting with neither "{" nor "[" leaves message null, and the
                    // concatenation below renders it as the text "null".
                    if (msg.startsWith("{")) {
                        JSONObject jsonObject = new JSONObject(msg);
                        message = jsonObject.toString(JSON_INDENT);
                    } else if (msg.startsWith("[")) {
                        JSONArray jsonArray = new JSONArray(msg);
                        message = jsonArray.toString(JSON_INDENT);
                    }
                } catch (JSONException e) {
                    // On a parse failure the error text and the raw input are logged at error
                    // level, and no frame is printed.
                    e(tagStr, e.getMessage() + "\n" + msg);
                    return;
                }
                printLine(tagStr, true);
                message = logMsg + LINE_SEPARATOR + message;
                // The buffered header line and the pretty JSON are split on the platform separator
                // so each line can get the "║ " margin; all lines then go out in one d() call
                // between the top and bottom borders.
                String[] lines = message.split(LINE_SEPARATOR);

                StringBuilder jsonContent = new StringBuilder();
                for (String line : lines) {
                    jsonContent.append("║ ").append(line).append(LINE_SEPARATOR);
                }
                d(tagStr, jsonContent.toString());
                printLine(tagStr, false);
                break;
            default:
                break;
        }
    }

    public static synchronized String getLogBuf() {
        // Builds a String from the whole array, then keeps only the first mBufCount chars.
        return new String(mLogBuf).substring(0, mBufCount);
    }

    /*
     mLogBuf - 缓冲区
    mBufCount - 它的当前长度
    */
    private static synchronized void copyToBuf(String data) {
        // Null or empty strings are ignored and leave the buffer unchanged.
        if (!TextUtils.isEmpty(data)) {
            // If the new line would pass capacity, the older half is dropped first so the newest
            // output survives.
            if (mBufCount + data.length() > BUF_MAX_SIZE) {
                moveDownHalfToFront();
                copyStringToBuf(data);
            } else {
                copyStringToBuf(data);
            }
        }
    }

    /**
     * Copies the upper half of the array over the lower half and keeps only the chars that were
     * valid in that upper half. Example: with mBufCount 524000, freeSpace is 288 and the new count
     * is 262144 - 288 = 261856, exactly the valid chars that were at 262144..523999.
     */
    private static void moveDownHalfToFront() {
        int freeSpace = BUF_MAX_SIZE - mBufCount;
        int sourceIndex = BUF_MAX_SIZE / 2;
        for (int i = 0; i < BUF_MAX_SIZE / 2; i++) {
            mLogBuf[i] = mLogBuf[sourceIndex + i];
        }
        mBufCount = BUF_MAX_SIZE / 2 - freeSpace;
    }

    /**
     * Appends at mBufCount one char at a time with no bounds check of its own; copyToBuf frees
     * space beforehand.
     */
    private static void copyStringToBuf(String msg) {
        for (int i = 0; i < msg.length(); i++) {
            mLogBuf[mBufCount] = msg.charAt(i);
            mBufCount++;
        }
    }

    /**
     * Replaces any existing file with the buffered log, followed by four date-prefixed lines: type
     * name, error type, message and stack. Any exception, including a null argument, is printed
     * and swallowed, so crash handling carries on.
     */
    public static void writeLogSdcardFile(String sdcardFilePath, String typeName, String errorType, String errorMessage, String errorStack) {
        try {
            File file = new File(sdcardFilePath);
            if (file.exists()) {
                file.delete();
            }
            String contents = getLogBuf();
            contents.concat(AssetExtractor.NEWLINE);

            String dateTime = getDateString();
            contents = contents + dateTime + typeName.concat(AssetExtractor.NEWLINE);
            contents = contents + dateTime + errorType.concat(AssetExtractor.NEWLINE);
            contents = contents + dateTime + errorMessage.concat(AssetExtractor.NEWLINE);
            contents = contents + dateTime + errorStack.concat(AssetExtractor.NEWLINE);
            // 将字节流写入文件
            FileOutputStream fos = new FileOutputStream(sdcardFilePath);
            try {
                // The bytes use the platform default charset.
                fos.write(contents.getBytes());
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the shared date format's text followed by two spaces, which is the prefix used both
     * for buffered lines and for the crash lines in the file.
     */
    private static String getDateString() {
        StringBuilder builder = new StringBuilder();
        String date = AssetExtractor.DATE_FORMAT.format(new Date());
        builder.append(date)
                .append("  ");
        return builder.toString();
    }

    /**
     * The borders go through d(), so they are also buffered and timestamped like any other line.
     */
    private static void printLine(String tag, boolean isTop) {
        if (isTop) {
            d(tag, "\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        } else {
            d(tag, "\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        }
    }

}
