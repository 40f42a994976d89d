/*
 * Logs SQL messages at info level through its own logger, turning non-text objects into JSON and
 * appending the caller's file and line plus extension info.
 */
package com.evvivex.logger;

import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlLog {
	private static Logger sqlLogger = LogManager.getLogger();

	public static void info(String message){
		info(() -> message);
	}

	public static void info(Object message){
		info(() -> {
			if (message instanceof String){
				return (String)message;
			}else if (message instanceof StringBuilder){
				return message.toString();
			}else {
				return LoggerUtils.toJson(message);
			}
		});
	}

	public static void info(Supplier<String> message){
		Ulog.info(message, sqlLogger);
	}
}
