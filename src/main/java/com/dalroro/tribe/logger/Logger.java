/*
 * Declares a log sink for a message, with or without a throwable.
 */
package com.dalroro.tribe.logger;

import java.util.logging.Level;

public interface Logger {
  void log(Level level, String msg);

  void log(Level level, String msg, Throwable tr);
}
