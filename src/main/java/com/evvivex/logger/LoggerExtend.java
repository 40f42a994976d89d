/*
 * Supplies extra text appended after each log line's caller information.
 */
package com.evvivex.logger;

public interface LoggerExtend {
    String extendInfo();
}
