/*
 * Drives ErrorLogger against an in-memory cache manager and a writer that records path-to-lines
 * pairs instead of touching the disk. Each test logs on a thread and runs one ErrorLogger pass. It
 * then checks the file path, the written lines and that the thread's cache entry is gone. setUp
 * and tearDown install and clear the hooks because Ulog holds them statically.
 */
package com.evvivex.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvivex.context.ThreadLocalContext;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ErrorLoggerTest {

    /** 应用方的缓存(如Redis)在测试中用内存Map代替 */
    private final Map<String, Map<String, String>> cache = new HashMap<>();
    /**
     * Maps each written file path to the lines passed for it.
     */
    private final Map<String, List<Object>> written = new HashMap<>();

    @BeforeEach
    void setUp() {
        Ulog.setCacheManager(new LoggerCacheManager() {
            public String getUrl(String threadUUID) {
                return cache.getOrDefault(threadUUID, new HashMap<>()).get("0");
            }
            public long getCacheSize(String threadUUID) {
                return cache.getOrDefault(threadUUID, new HashMap<>()).size();
            }
            public Map<?, ?> getMessage(String threadUUID) {
                return cache.get(threadUUID);
            }
            public void putMessage(String threadUUID, long key, String value) {
                cache.computeIfAbsent(threadUUID, k -> new HashMap<>()).put("" + key, value);
            }
            public void delMessage(String threadUUID) {
                cache.remove(threadUUID);
            }
            public void expire(String threadUUID, long timeout) {
            }
        });
        // The lines are copied so later changes to the passed list do not alter what the test
        // checks.
        Ulog.setErrorLoggerWrite((filePath, lines) -> written.put(filePath, new ArrayList<>(lines)));
    }

    @AfterEach
    void tearDown() {
        // Clearing the hooks keeps other test classes from logging into this instance's maps.
        Ulog.setCacheManager(null);
        Ulog.setErrorLoggerWrite(null);
    }

    private String folder() {
        // Expected folder layout: baseDir, then logs/errorlogs/, then today's date as yyyy/MM/dd.
        return Env.env().baseDir() + "/logs/errorlogs/" + LoggerUtils.date2String(new Date(), "yyyy/MM/dd") + "/";
    }

    @Test
    void writesTheThreadsLinesUnderItsUrl() {
        ThreadLocalContext.get().getUser().setUrl("/api/user/list");
        Ulog.info("hello");
        Ulog.error("boom");
        String thread = ThreadLocalContext.get().getThreadUUID();
        // The count is read before the pass; handling this thread's error should lower it by one.
        int waiting = ErrorLogger.errorThreadNum();

        new ErrorLogger().run();

        assertEquals(waiting - 1, ErrorLogger.errorThreadNum());
        assertEquals(1, written.size());
        String path = written.keySet().iterator().next();
        // Slashes in the URL become dots, so "/api/user/list" gives the folder ".api.user.list".
        // The file name ends with "_", the thread UUID and ".txt".
        assertTrue(path.startsWith(folder() + ".api.user.list/") && path.endsWith("_" + thread + ".txt"), path);
        List<Object> lines = written.get(path);
        // The URL comes first, then the info and error lines in call order, each with the caller's
        // file name.
        assertEquals(3, lines.size());
        assertEquals("/api/user/list", lines.get(0));
        assertTrue(lines.get(1).toString().contains(" hello ErrorLoggerTest.java:"));
        assertTrue(lines.get(2).toString().contains(" boom ErrorLoggerTest.java:"));
        assertFalse(cache.containsKey(thread));
    }

    @Test
    void badUrlFallsBackToCallerFile() {
        // The test expects a URL with a space and "?" to be replaced by the caller's file name as
        // the folder.
        ThreadLocalContext.get().getUser().setUrl("/bad url?");
        Ulog.error("boom");

        new ErrorLogger().run();

        String path = written.keySet().iterator().next();
        assertTrue(path.startsWith(folder() + "ErrorLoggerTest.java/"), path);
    }

    @Test
    void removeMsgKeepsOnlyThreadsWithAnError() throws Exception {
        String[] threads = new String[2];
        // Separate threads give each log call its own context and thread UUID.
        Thread quiet = new Thread(() -> {
            Ulog.info("fine");
            threads[0] = ThreadLocalContext.get().getThreadUUID();
            ErrorLogger.removeMsg(threads[0]);
        });
        Thread failing = new Thread(() -> {
            Ulog.error("boom");
            threads[1] = ThreadLocalContext.get().getThreadUUID();
            ErrorLogger.removeMsg(threads[1]);
        });
        quiet.start();
        quiet.join();
        failing.start();
        failing.join();

        // removeMsg drops the entries of a thread that logged no error but keeps those of a thread
        // with an error until the next run.
        assertFalse(cache.containsKey(threads[0]));
        assertTrue(cache.containsKey(threads[1]));
        new ErrorLogger().run();
        assertFalse(cache.containsKey(threads[1]));
    }
}
