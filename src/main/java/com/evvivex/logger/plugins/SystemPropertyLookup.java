/*
 * A Log4j lookup that returns JVM system properties by key; constructing it also sets the async
 * context selector and the trimmed root dir and app name properties from Env.
 */
package com.evvivex.logger.plugins;

import com.evvivex.logger.Env;
import com.evvivex.logger.LoggerUtils;

import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.lookup.AbstractLookup;

/**
 * The sp prefix lets configuration write ${sp:key}.
 */
@Plugin(name = "sp", category = "Lookup")
public class SystemPropertyLookup extends AbstractLookup {
    public SystemPropertyLookup() {
        System.setProperty("Log4jContextSelector", "org.apache.logging.log4j.core.async.AsyncLoggerContextSelector");
        System.setProperty("evvivex.root.dir", LoggerUtils.trimStr(Env.env().baseDir()));
        System.setProperty("evvivex.app.name", LoggerUtils.trimStr(Env.env().appName()));
    }

    public String lookup(final LogEvent event, final String key) {
        // The event is ignored; an unset key yields null.
        return System.getProperty(key);
    }
}
