/*
 * Turns each non-debug log call into one JSON string and holds these in memory until 50 build up
 * or flush is called. It then hands a copy of the batch to a single shared background thread that
 * appends the lines to a file in the app's files directory. Each record carries a timestamp, level
 * name, thread, tag, message and details for methodCount stack frames, which is three when the
 * call comes through Cabin. log and flush lock on the instance, so the batch list is touched only
 * under that lock, while the executor is static and shared by every instance.
 */
package com.galtaren.webapp.util.logging;

import android.content.Context;
import android.util.Log;

import com.galtaren.webapp.util.FileHelper;
import com.galtaren.webapp.util.StackTraceUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileLogger extends Cabin.Logger {
  public static final String LOGFILE = "galtaren_logs";
  public static final String LOGFILE_GZIP = "galtaren_logs.gz";
  public static final int MAX_LINES = 1000;
  public static final int BATCH_LIMIT = 50;

  private File mFile;
  private File mOutputFile;
  private ArrayList<String> mBatchedLogs;

  private static ExecutorService executor = null;

  /**
   * Creates the files directory and both the plain and gzip-named files up front if they are
   * absent; createNewFile can throw IOException, which the caller must handle.
   */
  public FileLogger(Context context) throws IOException {
    mBatchedLogs = new ArrayList<>();
    final File dir = context.getFilesDir();
    if (!dir.exists()) {
      dir.mkdirs();
    }

    mFile = new File(dir, LOGFILE);
    mOutputFile = new File(dir, LOGFILE_GZIP);

    if (!mFile.exists()) {
      mFile.createNewFile();
    }

    if (!mOutputFile.exists()) {
      mOutputFile.createNewFile();
    }
  }

  protected static ExecutorService getExecutor() {
    return executor;
  }

  /**
   * Setting this replaces the executor for every instance's later batches; passing null makes the
   * next write create a fresh single-thread executor.
   */
  protected static void setExecutor(ExecutorService executor) {
    FileLogger.executor = executor;
  }

  @Override protected synchronized void log(int priority, String tag, int methodCount, String message) {
    // Debug entries are discarded here, and that includes every Cabin.log call that omits a
    // priority, since Cabin defaults to Log.DEBUG.
    if (priority == Log.DEBUG) {
      return;
    }
    String sPriority = getPriorityString(priority);
    try {
      JSONObject json = buildJSONObject(sPriority, tag, message, methodCount);
      mBatchedLogs.add(json.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // An equality check is enough because each call adds one entry under the lock and the list is
    // cleared on reaching 50, so its size never passes BATCH_LIMIT.
    if (mBatchedLogs.size() == BATCH_LIMIT) {
      logToFile(mBatchedLogs);
      mBatchedLogs.clear();
    }
  }

  @Override
  public synchronized void flush() {
    // Pending lines are written even when the list is empty, so an empty flush still queues a
    // write task.
    logToFile(mBatchedLogs);
    mBatchedLogs.clear();
  }

  // Offloads logging to a background thread.
  private void logToFile(ArrayList<String> messages) {
    // The copy is required because callers clear mBatchedLogs right after this returns, before the
    // background task has run.
    final ArrayList<String> messagesToWrite = new ArrayList<>();
    messagesToWrite.addAll(messages);

    // Creating the executor lazily under the class lock means concurrent instances share one
    // thread, which keeps their file appends in submission order.
    synchronized (FileLogger.class) {
      if (executor == null) {
        executor = Executors.newSingleThreadExecutor();
      }
    }

    if (executor != null) {
      executor.execute(new Runnable() {
        @Override public void run() {
          try {
            FileHelper.appendLines(mFile, MAX_LINES, messagesToWrite);
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      });
    }
  }

  private String getPriorityString(int priority) {
    String sPriority;
    switch (priority) {
      case Log.ASSERT:
        sPriority = "Assert";
        break;
      case Log.ERROR:
        sPriority = "Error";
        break;
      case Log.WARN:
        sPriority = "Warning";
        break;
      case Log.INFO:
        sPriority = "Info";
        break;
      case Log.DEBUG:
        sPriority = "Debug";
        break;
      case Log.VERBOSE:
        sPriority = "Verbose";
        break;
      // Any unrecognised priority value is labelled Debug as well.
      default:
        sPriority = "Debug";
        break;
    }
    return sPriority;
  }

  private JSONObject buildJSONObject(String priority, String tag, String message, int methodCount)
      throws JSONException {
    // Add in numerous information about this log message
    JSONArray jsonMethods = buildJSONMethodArray(methodCount);
    JSONObject logObject = new JSONObject();
    // The timestamp is taken when log is called, not when the batch reaches the file.
    logObject.put("timestamp", DateTime.now().toString());
    logObject.put("level", priority);
    logObject.put("thread", StackTraceUtil.getThread());
    logObject.put("tag", tag);
    logObject.put("type", "event");
    logObject.put("methods", jsonMethods);
    logObject.put("message", message);

    return logObject;
  }

  private JSONArray buildJSONMethodArray(int methodCount) throws JSONException {
    JSONArray jsonMethods = new JSONArray();

    // The loop counts down, so a methodCount of 3 requests stack elements 3, 2 and 1 in that
    // order, and a count of zero or less gives an empty array.
    for (int i = methodCount; i > 0; i--) {
      JSONObject jsonMethod = buildJSONMethod(i);
      jsonMethods.put(jsonMethod);
    }
    return jsonMethods;
  }

  private JSONObject buildJSONMethod(int i) throws JSONException {
    StackTraceElement ste = StackTraceUtil.getStackTraceElement(i);
    JSONObject methodObject = new JSONObject();
    methodObject.put("class", StackTraceUtil.getClassName(ste));
    methodObject.put("method", StackTraceUtil.getMethod(ste));
    methodObject.put("file", StackTraceUtil.getFile(ste));
    methodObject.put("line", StackTraceUtil.getLine(ste));
    return methodObject;
  }
}
