package com.galtaren.webapp.util.logging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Logging facility
 */
public final class Cabin {
  private static final int DEFAULT_PRIORITY = Log.DEBUG;

  /**
   * Copy-on-write so addLogger and removeLogger can be called from any thread without locking the
   * logging path.
   */
  private static final List<Logger> LOGGERS = new CopyOnWriteArrayList<>();

  /**
   * Passes each flush and log call to every registered logger in the order added. With none
   * registered, messages go nowhere.
   */
  private static final Logger ROOT_LOGGER = new Logger() {
    @Override public void flush() {
      final List<Logger> loggers = LOGGERS;
      for (Logger logger : loggers) {
        logger.flush();
      }
    }

    @Override
    protected void log(int priority, String tag, int methodCount, String message) {
      final List<Logger> loggers = LOGGERS;

      for (Logger logger : loggers) {
        logger.log(priority, tag, methodCount, message);
      }
    }
  };

  /** Extract the root logger for your use. */
  public static Logger asLogger() {
    return ROOT_LOGGER;
  }

  /** Add a class log implemented on the abstract Logger interface.
   *
   *  @param logger  the logger implementation.
   */
  public static void addLogger(Logger logger) {
    LOGGERS.add(logger);
  }

  /** Remove a class log implemented on the abstract Logger interface.
   *
   *  @param logger  The logger implementation to remove.
   */
  public static void removeLogger(Logger logger) {
    LOGGERS.remove(logger);
  }

  /** Flush buffered logs.
   *
   * Note: Used by FileLogger to flush batched statements
   */
  public static void flush() {
    ROOT_LOGGER.flush();
  }

  /** @see {@link Log#println(int, String, String)}. */
  public static void log(int priority, String tag, Throwable t, String message, Object... args) {
    ROOT_LOGGER.log(priority, tag, t, message, args);
  }

  /** @see {@link Log#println(int, String, String)}. */
  public static void log(int priority, String tag, String message, Object... args) {
    ROOT_LOGGER.log(priority, tag, null, message, args);
  }

  /** Log output using {@link Log#DEBUG} priority. */
  public static void log(String tag, Throwable t, String message, Object... args) {
    // FileLogger returns early on Log.DEBUG, so messages sent through these overloads never reach
    // its file.
    ROOT_LOGGER.log(DEFAULT_PRIORITY, tag, t, message, args);
  }

  /** Log output using {@link Log#DEBUG} priority. */
  public static void log(String tag, String message, Object... args) {
    ROOT_LOGGER.log(DEFAULT_PRIORITY, tag, null, message, args);
  }

  /** Base class for logger implementations. */
  public static abstract class Logger {
    private static final int DEFAULT_METHOD_COUNT = 3;

    /**
     * A null or empty message is treated as absent. With no throwable as well, the result is "",
     * never null, as the abstract log method expects.
     */
    private String formatMessage(Throwable t, String message, Object... args) {
      // Treat an empty message as absent.
      if (message != null && message.length() == 0) {
        message = null;
      }
      if (message == null) {
        if (t == null) {
          return ""; // Swallow message if it's null and there's no throwable.
        }
        message = Log.getStackTraceString(t);
      } else {
        // Formatting runs only when args are given, so a message containing "%" and no args is
        // passed unchanged. For example, ("x=%d", 5) gives "x=5".
        if (args.length > 0) {
          message = String.format(message, args);
        }
        if (t != null) {
          message += "\n" + Log.getStackTraceString(t);
        }
      }
      return message;
    }

    private void log(int priority, String tag, Throwable t, String message, Object... args) {
      String formattedMessage = formatMessage(t, message, args);
      // Every message reaches the loggers with DEFAULT_METHOD_COUNT, so 3 stack frames.
      log(priority, tag, DEFAULT_METHOD_COUNT, formattedMessage);
    }

    public abstract void flush();

    /**
     * Write a log message to its destination.
     * @param priority Log level. See {@link Log} for constants.
     *
     * @param tag Log tag. May be {@code null}.
     * @param methodCount Method count
     * @param message Formatted log message. Not {@code null}, but may be empty.
     */
    protected abstract void log(int priority, String tag, int methodCount, String message);
  }
}
