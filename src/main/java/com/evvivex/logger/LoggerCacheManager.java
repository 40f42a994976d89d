/*
 * Per-thread storage of numbered log lines and a URL, with size, deletion and expiry, used by
 * ErrorLogger.
 */
package com.evvivex.logger;

import java.util.Map;

/**
 * 日志缓存管理器,用于存储日志
 */
public interface LoggerCacheManager {

	String getUrl(String threadUUID);

	long getCacheSize(String threadUUID);

	Map<?, ?> getMessage(String threadUUID);

	void putMessage(String threadUUID, long key, String value);

	void delMessage(String threadUUID);

	void expire(String threadUUID, long timeout);
}
