/*
 * Logs request messages at info level through its own logger, turning non-text objects into JSON
 * and appending only extension info, without the caller's file and line.
 */
package com.evvivex.logger;

import java.util.function.Supplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RequestLog {
	private static Logger logger = LogManager.getLogger();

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
		Ulog.info(message, logger, false);
	}
}
