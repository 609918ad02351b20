/*
 * Installs itself as the process-wide uncaught exception handler and turns each crash into a FATAL
 * log entry, written to a timestamped file under the app's files directory. init must run first,
 * because it sets the static fileDir and keeps the previous default handler. uncaughtException
 * calls processException, which builds the message and stack text and hands it to
 * saveThrowableMessage. saveThrowableMessage creates the directory if needed and writes on a
 * background thread before the process is killed. uploadCrashLog later reads each saved file back
 * as a LogInfo, builds a field map from it and deletes the file.
 */
package com.selvetix.group.model.exception;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.logger.LogInfo;
import com.selvetix.group.corpfoundation.logger.LogUtils;
import com.selvetix.group.corpfoundation.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * @description crash 捕获器
 */
public class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashExceptionHandler.class.getName();
    /**
     * Static, so the directory that init sets is seen by saveThrowableMessage and uploadCrashLog;
     * it stays null until init runs.
     */
    private static String fileDir;

    /**
     * Default handler from before init; uncaughtException uses it only when processException
     * reports the throwable as not handled.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private static CrashExceptionHandler mCrashHandler;
    private Context mContext;

    private CrashExceptionHandler() {

    }

    /**
     * Creates the shared instance lazily on the first call and returns that same instance on every
     * later call.
     */
    public static CrashExceptionHandler getInstance() {
        if (mCrashHandler == null) {
            mCrashHandler = new CrashExceptionHandler();
        }
        return mCrashHandler;
    }

    /**
     * @param ex 异常
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private boolean processException(Throwable ex) {

        // A null throwable is the only case reported as unhandled, so it is the only case that can
        // reach the previous handler.
        if (ex == null) return false;

        CorpLog.e("uncaughtException", ex.getMessage());
        CorpLog.e("uncaughtException", ex.getLocalizedMessage());

        // Each frame adds its class name followed directly by its method name with no separator,
        // then a space and a newline, e.g. "com.a.Bfoo \n".
        StackTraceElement[] steArray = ex.getStackTrace();

        StringBuilder sb = new StringBuilder();
        for (StackTraceElement ste : steArray) {
            String className = ste.getClassName();
            String methodName = ste.getMethodName();
            sb.append(className).append(methodName)
                    .append(" ").append("\n");
        }

        // The text is a separator line, the crash message (or a bare newline if the message is
        // empty), then the collected frames.
        StringBuilder builder = new StringBuilder();
        builder.append("\n")
                .append("--------------------------------").append("\n\n")
                .append("[程序崩溃]:").append(TextUtils.isEmpty(ex.getMessage()) ? "\n" : ex.getMessage() + "\n")
                .append("调用栈:").append("\n")
                .append(TextUtils.isEmpty(sb.toString()) ? "" : sb.toString());
        // This returns handled as soon as the write is queued, even if the file write later fails
        // on its own thread.
        saveThrowableMessage(LogUtils.buildLog(LogInfo.Level.FATAL, LogInfo.Type.EXCEPTION, "",
                builder.toString()));
        return true;
    }

    private void saveThrowableMessage(LogInfo ex) {
        // Nothing is written for a missing log or for one whose value is empty.
        if (ex == null || TextUtils.isEmpty(ex.getValue())) {
            return;
        }
        File file = new File(fileDir);
        // If the directory cannot be created, the log is dropped without a file.
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (mkdirs) {
                writeStringToFile(ex, file);
            }
        } else {
            writeStringToFile(ex, file);
        }
    }


    private void writeStringToFile(LogInfo errorMessage, File file) {
        // The write runs on a new thread, so the caller does not wait; uncaughtException's
        // 3-second sleep leaves this thread time before the process is killed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //输出流
                FileOutputStream outputStream = null;
                ByteArrayInputStream inputStream = null;
                try {
                    // The file holds the bytes that IOUtils.readBytes produces for the LogInfo;
                    // uploadCrashLog reads them back as a LogInfo object.
                    inputStream = new ByteArrayInputStream(IOUtils.readBytes(errorMessage));
                    // Each crash gets its own file, named by the current time in milliseconds plus
                    // ".txt".
                    outputStream = new FileOutputStream(new File(file, System.currentTimeMillis() + ".txt"));
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    // Copies in 1024-byte chunks until read returns -1 at the end of the input.
                    while ((len = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                    Log.e("程序出异常了", "写入本地文件成功：" + file.getAbsolutePath());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Only the output stream is closed here; closing a ByteArrayInputStream has no
                    // effect.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }).start();
    }


    /**
     * Must run before any crash or upload. It sets fileDir to <filesDir>/CrashLog and keeps the
     * previous default handler before replacing it, so uncaughtException can delegate to it.
     */
    public void init(Context context) {
        mContext = context;
        fileDir = mContext.getFilesDir().getAbsolutePath() + File.separator + "CrashLog";
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        //设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        //自定义异常处理逻辑
        boolean isHandled = processException(ex);

        // Delegation happens only when processException returns false, which in the code shown
        // happens only for a null throwable.
        if (mDefaultHandler != null && !isHandled) {
            //如果用户没有处理、则让系统默认的异常处理器来处理
            mDefaultHandler.uncaughtException(thread, ex);
        } else {
            // The 3000 ms pause leaves the background write thread time to finish before the
            // process is killed.
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                CorpLog.e(TAG, "Error : ", e);
            }

            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            // Exits with status 10 if killProcess has not already ended the process.
            System.exit(10);
        }
    }


    /**
     * Runs on a new thread and needs fileDir set by init. Each file that reads back as a non-null
     * LogInfo becomes a level/TagS/value map and is deleted; files that read as null are left in
     * place.
     */
    public void uploadCrashLog() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File dir = new File(fileDir);
                File[] files = dir.listFiles();
                if (!IOUtils.isArrayEmpty(files)) {
                    for (File file : files) {
                        LogInfo unSendLog = (LogInfo) IOUtils.readObjectFromSD(file.getAbsoluteFile());
                        if (unSendLog != null) {
                            Map<String, String> requestMap = new HashMap<String, String>();
                            requestMap.put("level", LogInfo.Type.EXCEPTION.toString());
                            requestMap.put("TagS", unSendLog.toString());
                            requestMap.put("value", unSendLog.getValue());
                            //需要删除文件
                            file.delete();
                        }
                    }
                }
            }
        }).start();
    }
}
