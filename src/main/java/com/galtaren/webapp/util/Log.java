package com.galtaren.webapp.util;

/**
 * Wrapper with the same e/i/d/w/v signatures as android.util.Log, so callers switch by import.
 * Every method is silent unless LOG_ENABLED is true. The caller still builds its message string
 * before the call, so concatenation is paid even when nothing is logged.
 */
public class Log {
    // Flag for externalizing logging.
    private static final boolean LOG_ENABLED = false;

    /**
     * Error level log.
     * If the flag is enabled to log
     * This method is responsible to print log in error level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     */
    public static final void e(String tag, String msg) {
        // With LOG_ENABLED false, as it stands, nothing reaches the platform log at any level.
        if (LOG_ENABLED) {
            android.util.Log.e( tag, msg );
        }
    }
    
    /**
     * Error level log.
     * If the flag is enabled to log
     * This method is responsible to print log in error level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     * @param exception
     *            the thrown exception. 
     */
    public static final void e(String tag, String msg, Exception exception) {
        // These overloads take Exception rather than Throwable, so an Error cannot be logged
        // through them.
        if (LOG_ENABLED) {
            android.util.Log.e( tag, msg, exception );
        }
    }

    /**
     * Information level log.
     * If the flag is enabled to log
     * This method is responsible to print log in information level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     */
    public static final void i(String tag, String msg) {
        if (LOG_ENABLED) {
            android.util.Log.i( tag, msg );
        }
    }
    
    /**
     * Information level log.
     * If the flag is enabled to log
     * This method is responsible to print log in information level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     * @param exception
     *            the thrown exception.
     */
    public static final void i(String tag, String msg, Exception exception) {
        if (LOG_ENABLED) {
            android.util.Log.i( tag, msg, exception );
        }
    }

    /**
     * Debug level log.
     * If the flag is enabled to log
     * This method is responsible to print log in debug level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     */
    public static final void d(String tag, String msg) {
        // All levels share the one flag; there is no way to enable a single level.
        if (LOG_ENABLED) {
            android.util.Log.d( tag, msg );
        }
    }
    
    /**
     * Debug level log.
     * If the flag is enabled to log
     * This method is responsible to print log in debug level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     * @param exception
     *            the thrown exception.
     */
    public static final void d(String tag, String msg, Exception exception) {
        if (LOG_ENABLED) {
            android.util.Log.d( tag, msg, exception );
        }
    }

    /**
     * Warnings level log.
     * If the flag is enabled to log
     * This method is responsible to print log in warning level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     */
    public static final void w(String tag, String msg) {
        if (LOG_ENABLED) {
            android.util.Log.w( tag, msg );
        }
    }
    
    /**
     * Warnings level log.
     * If the flag is enabled to log
     * This method is responsible to print log in warning level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     * @param exception
     *            the thrown exception.
     */
    public static final void w(String tag, String msg, Exception exception) {
        if (LOG_ENABLED) {
            android.util.Log.w( tag, msg, exception );
        }
    }

    /**
     * Verbose level log.
     * If the flag is enabled to log
     * This method is responsible to print log in verbose level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     */
    public static final void v(String tag, String msg) {
        if (LOG_ENABLED) {
            android.util.Log.v( tag, msg );
        }
    }
    
    /**
     * Verbose level log.
     * If the flag is enabled to log
     * This method is responsible to print log in verbose level.
     * 
     * @param tag
     *            for the source of the log.
     * @param msg
     *            for the message to be printed in the log.
     * @param exception
     *            the thrown exception.
     */
    public static final void v(String tag, String msg, Exception exception) {
        if (LOG_ENABLED) {
            android.util.Log.v( tag, msg, exception );
        }
    }
}
