/*
 * Captures every event of the Console logger and the root logger into LINES. It checks the text
 * that Ulog, SqlLog and RequestLog produce: caller file and line, context fields, JSON for objects
 * and stack traces. It also covers the shortened Console copy, level filtering, masking, LOG_FLAG,
 * merged startup config and the file output. reset runs after each test and clears the masking,
 * the flag and the level so no test leaks into the next.
 */
package com.evvivex.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvivex.context.ThreadLocalContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.ThreadContext;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class UlogTest {

    /** "logger名 级别 消息",包括Console的截断副本 */
    private static final List<String> LINES = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void capture() {
        LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
        // With no filter and no layout, each event is recorded as logger name, level and formatted
        // message.
        AbstractAppender appender = new AbstractAppender("capture", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                LINES.add(event.getLoggerName() + " " + event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        Configuration config = ctx.getConfiguration();
        // The appender is attached both to the Console logger's config and to the root, so lines
        // from the Console logger and from Ulog, SqlLog and RequestLog all reach LINES.
        config.getLoggerConfig("com.evvivex.logger.Console").addAppender(appender, null, null);
        config.getRootLogger().addAppender(appender, null, null);
        // updateLoggers makes loggers that already exist pick up the changed configuration.
        ctx.updateLoggers();
    }

    @AfterEach
    void reset() {
        LINES.clear();
        Ulog.setMasking(null);
        ThreadContext.remove(Ulog.LOG_FLAG);
        Configurator.setLevel("com.evvivex.logger.Ulog", Level.INFO);
    }

    private static String last(String prefix) {
        // Searches from the newest line backward and returns the text after the prefix, or null if
        // no line matches.
        for (int i = LINES.size() - 1; i >= 0; i--) {
            if (LINES.get(i).startsWith(prefix + " ")) {
                return LINES.get(i).substring(prefix.length() + 1);
            }
        }
        return null;
    }

    @Test
    void linesCarryCallerExtendInfoAndJson() {
        ThreadLocalContext.get().getUser().setUserCode("agent7");
        Ulog.info("hello");
        // Expected order: message, file:line, thread, pkuuid (null, since this thread never set
        // it), agent from userCode, ip, organ, mainThread, then a trailing space.
        assertTrue(last("com.evvivex.logger.Ulog INFO").matches(
                "hello UlogTest\\.java:\\d+ thread:\\[.*\\] pkuuid:\\[null\\] agent:\\[agent7\\] ip:\\[.*\\] organ:.* mainThread:\\[null\\] "));
        Ulog.info(Collections.singletonMap("id", 5));
        // A non-string object is written as JSON.
        assertTrue(last("com.evvivex.logger.Ulog INFO").startsWith("{\"id\":5} UlogTest.java:"));
        // The supplier's result is logged as the message.
        Ulog.warn(() -> "careful");
        assertTrue(last("com.evvivex.logger.Ulog WARN").startsWith("careful UlogTest.java:"));
    }

    @Test
    void errorWritesStackTraceAndCutsConsoleCopy() {
        Ulog.error(new IllegalStateException("bad state of the order service"));
        String line = last("com.evvivex.logger.Ulog ERROR");
        assertTrue(line.startsWith("java.lang.IllegalStateException: bad state of the order service"));
        // The Ulog line holds the full stack trace, including this test's own frame.
        assertTrue(line.contains("at com.evvivex.logger.UlogTest.errorWritesStackTraceAndCutsConsoleCopy(UlogTest.java:"));
        // logMaxLength为30: 保留29个字符加"...",调用信息在截断之后追加
        assertTrue(last("com.evvivex.logger.Console ERROR").startsWith(line.substring(0, 29) + "... UlogTest.java:"));
    }

    @Test
    void levelsFilterAndEmptyMessagesWriteNothing() {
        // At the default INFO level, debug is dropped; a whitespace-only message writes nothing.
        Ulog.debug("hidden");
        Ulog.info(" ");
        assertEquals(Collections.emptyList(), LINES);
        Configurator.setLevel("com.evvivex.logger.Ulog", Level.WARN);
        Ulog.info("hidden");
        Ulog.error("shown");
        assertNull(last("com.evvivex.logger.Ulog INFO"));
        assertTrue(last("com.evvivex.logger.Ulog ERROR").startsWith("shown "));
        Configurator.setLevel("com.evvivex.logger.Ulog", Level.DEBUG);
        Ulog.debug("shown");
        assertTrue(last("com.evvivex.logger.Ulog DEBUG").startsWith("shown UlogTest.java:"));
    }

    @Test
    void maskingRunsBeforeAnyOutput() {
        Ulog.setMasking(msg -> msg.replaceAll("1\\d{10}", "1**********"));
        Ulog.info("phone 13812345678");
        assertTrue(last("com.evvivex.logger.Ulog INFO").startsWith("phone 1********** "));
        // Both the Ulog line and its Console copy carry the masked number.
        assertTrue(last("com.evvivex.logger.Console INFO").startsWith("phone 1********** "));
    }

    @Test
    void logFlagLeavesOutCallInfo() {
        ThreadContext.put(Ulog.LOG_FLAG, "TRUE");
        Ulog.info("plain");
        // With the flag set, only the message and a trailing space remain.
        assertEquals("plain ", last("com.evvivex.logger.Ulog INFO"));
    }

    @Test
    void sqlAndRequestLinesUseTheirOwnLoggers() {
        SqlLog.info("select 1");
        assertTrue(last("com.evvivex.logger.SqlLog INFO").startsWith("select 1 UlogTest.java:"));
        RequestLog.info(new StringBuilder("GET /api"));
        String line = last("com.evvivex.logger.RequestLog INFO");
        // RequestLog lines carry the thread info but no caller file.
        assertTrue(line.startsWith("GET /api thread:["));
        assertFalse(line.contains(".java:"));
    }

    @Test
    void startUpConfigJoinsExcludeClassesAndTakesLastSimpleValue() {
        // The test expects the exclude list to merge entries from the startup config files.
        assertTrue(Ulog.excludeClass.containsAll(Arrays.asList("Thread", "Ulog", "SqlLog", "RequestLog", "LogAspect")));
        // evvivex-bootstrap.yml为true,之后的bootstrap.yml为false
        assertFalse(Ulog.isSimpleLogger());
    }

    @Test
    void spLookupNamesTheLogFile() throws Exception {
        Ulog.info("to the file");
        // The root-dir property is expected to equal baseDir, and the line should land in
        // baseDir/logs/ followed by the app name and ".log".
        assertEquals(Env.env().baseDir(), System.getProperty("evvivex.root.dir"));
        File file = new File(Env.env().baseDir() + "logs/demo-app.log");
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("to the file UlogTest.java:"));
    }
}
