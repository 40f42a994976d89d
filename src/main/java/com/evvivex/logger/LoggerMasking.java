/*
 * Transforms each message text before Ulog logs and caches it.
 */
package com.evvivex.logger;

public interface LoggerMasking {

    String masking(String msg);
}
