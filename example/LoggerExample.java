/*
 * 示例: 扮演使用本库的应用。
 * LoggerCacheManager 用内存Map代替应用中基于Redis的实现; ErrorLoggerWrite 把错误日志写到给定路径。
 * 参数: 请求URL, 之后每个参数记一行info日志。
 */
import com.evvivex.context.ThreadLocalContext;
import com.evvivex.context.pojo.User;
import com.evvivex.logger.Env;
import com.evvivex.logger.ErrorLogger;
import com.evvivex.logger.LoggerCacheManager;
import com.evvivex.logger.RequestLog;
import com.evvivex.logger.SqlLog;
import com.evvivex.logger.Ulog;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoggerExample {

    public static void main(String[] args) {
        // Outer key is the thread UUID; the inner map holds that thread's entries keyed by the
        // message index as a string, and getUrl reads the entry under "0".
        Map<String, Map<String, String>> cache = new ConcurrentHashMap<>();
        Ulog.setCacheManager(new LoggerCacheManager() {
            public String getUrl(String threadUUID) {
                // getOrDefault with a fresh empty map makes an unknown thread yield a null URL
                // instead of throwing.
                return cache.getOrDefault(threadUUID, new ConcurrentHashMap<>()).get("0");
            }
            public long getCacheSize(String threadUUID) {
                // The size counts every entry of the thread, including the one under key "0".
                return cache.getOrDefault(threadUUID, new ConcurrentHashMap<>()).size();
            }
            public Map<?, ?> getMessage(String threadUUID) {
                // Unlike the two methods above, an unknown thread gives null here.
                return cache.get(threadUUID);
            }
            public void putMessage(String threadUUID, long key, String value) {
                // computeIfAbsent creates the thread's map on its first message; the long key is
                // turned into a string so that key 0 matches the "0" lookup in getUrl.
                cache.computeIfAbsent(threadUUID, k -> new ConcurrentHashMap<>()).put("" + key, value);
            }
            public void delMessage(String threadUUID) {
                cache.remove(threadUUID);
            }
            public void expire(String threadUUID, long timeout) {
                // 内存Map不过期
            }
        });
        // Collects each path the writer produced, so main can print those files after the
        // ErrorLogger pass.
        List<Path> errorFiles = new ArrayList<>();
        Ulog.setErrorLoggerWrite((filePath, lines) -> {
            Path path = Paths.get(filePath);
            List<String> text = new ArrayList<>();
            // String.valueOf turns a null element into the text "null" instead of failing.
            lines.forEach(line -> text.add(String.valueOf(line)));
            try {
                Files.createDirectories(path.getParent());
                Files.write(path, text);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            errorFiles.add(path);
        });
        // 隐藏手机号
        Ulog.setMasking(msg -> msg.replaceAll("1\\d{10}", "1**********"));

        // get() creates this thread's context on first use, and the User it returns is the same
        // object later log calls read, so these setters shape every following line.
        User user = ThreadLocalContext.get().getUser();
        user.setUrl(args.length > 0 ? args[0] : "/api/example");
        user.setPkUuid("u-0001");
        user.setUserCode("demo");
        user.setOrganId("org-01");

        // The loop starts at 1 because args[0] is taken as the URL.
        for (int i = 1; i < args.length; i++) {
            Ulog.info(args[i]);
        }
        Ulog.warn("customer phone 13812345678 has no email");
        // The cast makes Java pick the Object overload of info for the user object.
        Ulog.info((Object) user);
        SqlLog.info("SELECT * FROM T_USER WHERE ORGAN_ID = ?");
        RequestLog.info("GET " + user.getUrl());
        Ulog.error("query failed for " + user.getUrl());
        Ulog.error(new IllegalStateException("example exception"));

        Env env = Env.env();
        System.out.println("appName=" + env.appName() + " baseDir=" + env.baseDir()
                + " machineId=" + env.machineId() + " logMaxLength=" + env.logMaxLength());

        // run() is called directly on this thread, so errorFiles is filled before the loop below
        // reads it.
        new ErrorLogger().run();
        for (Path path : errorFiles) {
            System.out.println("error file: " + path);
            try {
                Files.readAllLines(path).forEach(line -> System.out.println("  " + line));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        // Only prints the expected path; nothing here checks that the file exists.
        System.out.println("log4j file: " + Paths.get(env.baseDir(), "logs", env.appName() + ".log"));
    }
}
