/*
 * Writes each message straight to the Android system log without buffering, so flush does nothing.
 */
package com.galtaren.webapp.util.logging;

import android.util.Log;

public class ConsoleLogger extends Cabin.Logger {
  @Override protected void log(int priority, String tag, int methodCount, String message) {
    Log.println(priority, tag, message);
  }

  @Override public void flush() {
    // do nothing
  }
}
