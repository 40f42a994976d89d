/*
 * Front end for application logging. Each message is produced lazily, checked against the level
 * and masked if a masker is set. It then gets a suffix with the caller's file, line and extension
 * info and is written to log4j, to Console for info, warn and error, and, outside simple mode, to
 * the per-thread cache in ErrorLogger. error also marks the thread so that its cached lines are
 * later written to a file. Static setup reads excluded caller names and the simple-mode switch
 * from YAML; setters plug in the cache manager, writer, masker and extension source.
 */
package com.evvivex.logger;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.logger.impl.LoggerExtendImpl;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;

/**
 * 日志记录工具类
 */
public class Ulog {

    private static final Logger logger = LogManager.getLogger();
    /**
     * File-name prefixes, such as Ulog for Ulog.java, that callMethod skips while looking for the
     * caller.
     */
    public static List<String> excludeClass = new ArrayList<>();
    //true:简单日志输出,不将日志存储放入缓存中
    private static boolean SIMPLE_LOGGER = true;

    private static LoggerExtend loggerExtend = new LoggerExtendImpl();
    private static LoggerMasking masking;

	public static final String LOG_FLAG = "evvivex-redis-log4j2-flag";
	private static final String TRUE = "true";
	private static final String EXCLUDE_CLASS = "evvivex.logger.excludeClass";
	private static final String LOGGER_SIMPLE_PATH = "evvivex.logger.simple";
	/**
	 * Package-visible so that ErrorLogger reads it directly; null turns caching off.
	 */
	static LoggerCacheManager cacheManager;

    static {
        //默认配置文件
        Object value = LoggerUtils.readYmlValue("/config/logger-default-exclude-class.yml",EXCLUDE_CLASS);
        // Lists from both files are appended, so duplicates are kept and a later file can only add
        // names.
        if(value != null && value instanceof List) {
            excludeClass.addAll((List) value);
        }

       //提供文件配置文件
        value = LoggerUtils.readYmlValue("/config/evvivex-bootstrap.yml",EXCLUDE_CLASS);
        if(value != null && value instanceof List){
            excludeClass.addAll((List) value);
        }

        //提供文件配置文件
        value = LoggerUtils.readYmlValue("/config/evvivex-bootstrap.yml",LOGGER_SIMPLE_PATH);
        // The last non-empty value wins, in this order: evvivex-bootstrap, then bootstrap, then
        // application. Under config/, files take priority over root files of the same name.
        initLoggerSimpleValue(value);

        //调用方配置文件
        Object bootValue = LoggerUtils.readYmlValue("/config/bootstrap.yml",LOGGER_SIMPLE_PATH);
        if(!LoggerUtils.isNull(bootValue)){
            initLoggerSimpleValue(bootValue);
        }else {
            //调用方项目根目录配置文件bootstrap.yml
            bootValue = LoggerUtils.readYmlValue("/bootstrap.yml",LOGGER_SIMPLE_PATH);
            initLoggerSimpleValue(bootValue);
        }

        //调用方配置文件
        Object appValue = LoggerUtils.readYmlValue("/config/application.yml",LOGGER_SIMPLE_PATH);
        if(!LoggerUtils.isNull(appValue)){
            initLoggerSimpleValue(appValue);
        }else {
            //调用方项目根目录配置文件application.yml
            appValue = LoggerUtils.readYmlValue("/application.yml",LOGGER_SIMPLE_PATH);
            initLoggerSimpleValue(appValue);
        }
    }

    /**
     * Text becomes true only for "true" in any case, so any other text turns simple mode off;
     * values that LoggerUtils.isNull rejects change nothing.
     */
    private static void initLoggerSimpleValue(Object value){
        if(LoggerUtils.isNull(value)){
            return;
        }

        if(value instanceof String){
            SIMPLE_LOGGER = Boolean.valueOf(value.toString());
        }

        if(value instanceof Boolean){
            SIMPLE_LOGGER = (Boolean) value;
        }
        System.out.println(LOGGER_SIMPLE_PATH+" = "+SIMPLE_LOGGER);
    }

    /**
     * 输出错误信息日志,该级别日志输出至缓存中,属高级别日志
     * @param e 需要输出的日志内容
     */
    public static void error(String e){
	    error(()-> e);
    }

	/**
	 * 输出错误信息日志,该级别日志输出至缓存中,属高级别日志
	 * @param e Throwable对象
	 */
	public static void error(Throwable e){
		// Renders the stack trace into a string so that the whole trace goes through error(String)
		// and into the thread's cache.
		try (StringWriter sw  = new StringWriter(); PrintWriter pw = new PrintWriter(sw)){
			e.printStackTrace(pw);
			error(sw.toString());
			//控制台输出一下,该异常对象
			e.printStackTrace();
		}catch (Exception e1){
			e1.printStackTrace();
		}
	}

    /**
     * 输出错误信息日志,对象转为JSON输出
     * @param e 需要输出的对象
     */
    public static void error(Object e){
		error(()-> LoggerUtils.toJson(e));
    }
	/**
	 * 输出错误信息日志,该级别日志输出至缓存中,属高级别日志
	 * @param e Supplier<String>,可动态接收字符串
	 */
	public static void error(Supplier<String> e){
		// In log4j's numbering OFF and FATAL are below ERROR, so only those levels suppress the
		// message, and the supplier is then never called.
		if (getLogLevel().intLevel() < Level.ERROR.intLevel()){
			return;
		}

        String msg = e.get();
        if (LoggerUtils.isNull(msg)){
        	return;
        }

        // Masking runs before the call suffix is added, so the file and line information is never
        // passed to the masker.
        if (getMasking() != null){
        	msg = getMasking().masking(msg);
		}

        String call = " " + callMethod();

		logger.error(msg + call);
        Console.error(msg, call);
        // Caches the message with the call suffix, as the other levels do. It then marks the thread
        // so that ErrorLogger.run writes all of its cached lines to a file.
        addMsg(msg + call);
		// This call must follow addMsg, which creates the thread ID when none exists yet; in
		// simple mode both calls return early.
		ErrorLogger.addToDBRqst(ThreadLocalContext.get().getThreadUUID());
	}

    /**
     * 输出debug级别日志内容,属低级别日志
     * @param message 需要输出的日志内容
     */
	public static void debug(String message){
		debug(()-> message);
	}

    /**
     * 输出debug级别日志内容,属低级别日志
     * @param message 需要输出的日志内容
     */
	public static void debug(Object message){
		debug(()-> LoggerUtils.toJson(message));
	}

    /**
     * 输出debug级别日志内容,属低级别日志
     * @param message 需要输出的日志内容Supplier实现类
     */
	public static void debug(Supplier<String> message){
		if (getLogLevel().intLevel() < Level.DEBUG.intLevel()){
			return;
		}

        String msg = message.get();
        if (LoggerUtils.isNull(msg)){
        	return;
        }
        if (getMasking() != null){
        	msg = getMasking().masking(msg);
		}

		msg = msg + " " + callMethod();

        // Debug output goes only to log4j and the cache, not to Console.
        logger.debug(msg);
        addMsg(msg);
	}

    /**
     * 输出info级别日志内容,属低级别日志
     * @param message 需要输出的日志内容
     */
	public static void info(String message){
		info(()-> message);
	}
    /**
     * 输出info级别日志内容,属低级别日志
     * @param message 需要输出的日志内容
     */
	public static void info(Object message){
		// Strings and StringBuilders are logged as text; any other object is turned into JSON by
		// LoggerUtils.toJson.
		info(()-> {
			if (message instanceof String){
				return (String)message;
			}else if (message instanceof StringBuilder){
				return message.toString();
			}else {
				return LoggerUtils.toJson(message);
			}
		});
	}

    /**
     * 输出info级别日志内容,属低级别日志
     * @param message 需要输出的日志内容
     */
	public static void info(Supplier<String> message){
		Ulog.info(message, logger);
	}

	/**
	 * 输出info级别日志内容,属低级别日志
	 * @param message 需要输出的日志内容
	 * @param logger 指定使用的日志器
	 */
	static void info(Supplier<String> message,Logger logger){
		info(message, logger, true);
	}

    /**
     * 输出info级别日志内容,属低级别日志
     * @param message 需要输出的日志内容
     * @param isCallMethod 是否带上调用的接口或方法信息,false:表示不带
     */
    static void info(Supplier<String> message, Logger logger, boolean isCallMethod){
        // Checks the level of the logger passed in, so RequestLog and SqlLog follow their own
        // logger's level rather than Ulog's.
        if (logger.getLevel().intLevel() < Level.INFO.intLevel()){
            return;
        }
        String msg = message.get();
        if (LoggerUtils.isNull(msg)){
        	return;
        }

        if (getMasking() != null){
        	msg = getMasking().masking(msg);
		}

        // With isCallMethod false only the extension info is appended, as RequestLog requests.
        String call = " " + callMethod(isCallMethod);

        logger.info(msg + call);
        Console.info(msg, call);

        addMsg(msg + call);
    }

    /**
     * 输出warn级别日志内容,属低级别日志
     * @param message 需要输出的日志内容
     */
    public static void warn(String message){
    	warn(()->message);
	}

    /**
     * 输出warn级别日志内容,属低级别日志
     * @param message 需要输出的日志内容
     */
    public static void warn(Object message){
    	warn(()-> LoggerUtils.toJson(message));
	}

    /**
     * 输出warn级别日志内容,属低级别日志
     * @param message 需要输出的日志内容Supplier实现类
     */
	public static void warn(Supplier<String> message){
		if (getLogLevel().intLevel() < Level.WARN.intLevel()){
			return;
		}

        String msg = message.get();
        if (LoggerUtils.isNull(msg)){
        	return;
        }
        if (getMasking() != null){
        	msg = getMasking().masking(msg);
		}
        String call = " " + callMethod();

        Console.warn(msg, call);
        logger.warn(msg + call);

        addMsg(msg + call);
	}

    //获取日志级别
    public static Level getLogLevel(){
    	return logger.getLevel();
	}

    /**
     * 获取调用方法信息
     * @return 返回类名 拓展信息
     */
    public static String callMethod() {
    	return callMethod(true);
    }

    /**
     * 获取调用方法信息
     * @param isCallMethod 是否带上调用的接口或方法信息,false:表示不带
     * @return 返回类名 拓展信息
     */
    public static String callMethod(boolean isCallMethod){
        //如果有日志标记，退出获取类名
    	if(!LoggerUtils.isNull(ThreadContext.get(LOG_FLAG)) && TRUE.equals(ThreadContext.get(LOG_FLAG).toLowerCase())) {
            // Flagged threads get no suffix at all, not even extension info.
            return "";
        }

        String extendInfo = loggerExtend != null ? loggerExtend.extendInfo() : "";

        if (!isCallMethod){
            return extendInfo;
        }

        StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
        String className = "";
        String[] classAttr = null;
        for(StackTraceElement ste : stackTrace) {
        	className = ste.toString();
            // Keeps the text inside the parentheses, such as Foo.java:42 from a frame of Foo.bar,
            // and checks its part before the first dot against excludeClass.
            className = className.substring(className.indexOf("(") + 1, className.indexOf(")"));
            classAttr = className.split("\\.");

            if (!excludeClass.contains(classAttr[0])){
                // Returns the first frame that is not excluded, such as "Foo.java:42 " plus
                // extension info; if every frame is excluded, only the extension info remains.
                return className + " " + extendInfo;
            }
        }
        return extendInfo;
    }

	/**
	 * 设置拓展信息实现类
	 * @param loggerExtend
	 */
	public static void setLoggerExtend(LoggerExtend loggerExtend) {
		// A null extension makes callMethod use empty extension info.
		Ulog.loggerExtend = loggerExtend;
	}

	public static LoggerCacheManager getCacheManager() {
		return cacheManager;
	}

	public static void setCacheManager(LoggerCacheManager cacheManager) {
		Ulog.cacheManager = cacheManager;
	}


	public static void setErrorLoggerWrite(ErrorLoggerWrite write){
		ErrorLogger.setWrite(write);
	}

	public static ErrorLoggerWrite getErrorLoggerWrite() {
		return ErrorLogger.getWrite();
	}

	static void addMsg(String msg){
    	// Simple mode, the default, keeps nothing in the cache.
    	if (SIMPLE_LOGGER){
    		return;
		}

		if (cacheManager == null){
    		return;
		}
		if (LoggerUtils.isNull(msg)){
			return;
		}
		// Gives the context a short ID on its first cached line; later lines on the same context
		// reuse it.
		if (LoggerUtils.isNull(ThreadLocalContext.get().getThreadUUID())){
			ThreadLocalContext.get().setThreadUUID(LoggerUtils.shortUUID());
		}

		// Each cached line is prefixed with the current date and time.
		ErrorLogger.addMsg(ThreadLocalContext.get().getThreadUUID(),LoggerUtils.date2String(new Date(),"yyyy-MM-dd HH:mm:ss.SSSSSS")+" "+msg);
	}

	public static boolean isSimpleLogger() {
		return SIMPLE_LOGGER;
	}

	public static LoggerMasking getMasking() {
		return masking;
	}

	public static void setMasking(LoggerMasking masking) {
		Ulog.masking = masking;
	}

}
