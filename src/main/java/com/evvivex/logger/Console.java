/*
 * Writes info, warn and error lines through its own log4j logger, skipping empty messages and
 * shortening each message to Env's limit before the caller suffix is appended.
 */
package com.evvivex.logger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

class Console{

    private static final Logger logger = LogManager.getLogger();

    static void info(String msg, String call){
        if (LoggerUtils.isNull(msg)){
            return;
        }
        logger.info(splitMsg(msg)+call);
    }

    static void warn(String msg, String call){
        if (LoggerUtils.isNull(msg)){
            return;
        }
        logger.warn(splitMsg(msg)+call);
    }

    static void error(String msg, String call){
        if (LoggerUtils.isNull(msg)){
            return;
        }
        logger.error(splitMsg(msg)+call);
    }

    private static String splitMsg(String msg){
        // A negative limit turns shortening off; with the default 258, a 300-character message
        // keeps its first 257 characters plus "...".
        if (Env.env().logMaxLength() < 0){
            return msg;
        }else if (msg.length()>Env.env().logMaxLength()){
            return msg.substring(0,Env.env().logMaxLength()-1)+"...";
        }else {
            return msg;
        }
    }
}
