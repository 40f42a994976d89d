/*
 * Tests how Env reads configuration. The first test uses the shared test classpath and checks
 * merge order, listed values and the machine id derived from the IP. The second builds isolated
 * class loaders around a jar and a directory to check where the app name comes from.
 */
package com.evvivex.logger;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class EnvTest {

    @Test
    void readsTheConfigFilesInOrder() throws Exception {
        Env env = Env.env();
        assertEquals("target" + File.separator + "test-logs" + File.separator, env.baseDir());
        // evvivex-bootstrap.yml为100,之后的config/application.yml为30
        assertEquals(30, env.logMaxLength());
        assertEquals(Arrays.asList("password", "token"), env.excludeFields());
        assertEquals("MYSQL", env.sqlFormat());
        assertEquals("demo-app", env.appName());
        // Recomputes the expected id from the first comma-separated entry of the ip property.
        // Octets are weighted 1 to 4, summed, then masked to the low 10 bits, so a sum of 1030
        // gives 6.
        String[] ip = System.getProperty("ip").split(",")[0].split("\\.");
        int sum = 0;
        for (int i = 0; i < 4; i++) {
            sum += Integer.parseInt(ip[i]) * (i + 1);
        }
        assertEquals(String.valueOf(sum & 1023), env.machineId());
        // 没有IPv4地址的机器
        Method machineId = Env.class.getDeclaredMethod("machineId", String.class);
        machineId.setAccessible(true);
        assertEquals("0", machineId.invoke(null, ""));
    }

    @Test
    void takesAppNameFromTheJarAndConfiguredMachineId(@TempDir Path dir) throws Exception {
        // The config sets machineId explicitly, so "7" is expected instead of an IP-derived value.
        byte[] yml = "evvivex:\n  baseDir: target/app\n  machineId: \"7\"\n".getBytes(StandardCharsets.UTF_8);
        Path jar = dir.resolve("my-app.jar");
        try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
            out.putNextEntry(new JarEntry("config/evvivex-bootstrap.yml"));
            out.write(yml);
        }
        // The app name is the jar's file name without ".jar".
        assertEquals(Arrays.asList("my-app", "7"), appNameAndMachineId(jar.toUri().toURL()));
        // 开发环境中文件在目录里,不取应用名
        Files.createDirectories(dir.resolve("classes/config"));
        Files.write(dir.resolve("classes/config/evvivex-bootstrap.yml"), yml);
        assertEquals(Arrays.asList("", "7"), appNameAndMachineId(dir.resolve("classes").toUri().toURL()));
    }

    /** 在只含本库、SnakeYAML和应用配置的类加载器中创建Env,如应用打包后的运行环境 */
    private static List<Object> appNameAndMachineId(URL app) throws Exception {
        URL[] urls = {app, Env.class.getProtectionDomain().getCodeSource().getLocation(),
                Yaml.class.getProtectionDomain().getCodeSource().getLocation()};
        // A null parent gives a fresh copy of Env that shares no static state with the copy the
        // tests already loaded. It also hides the test classpath's config files.
        try (URLClassLoader loader = new URLClassLoader(urls, null)) {
            Class<?> envClass = loader.loadClass(Env.class.getName());
            Object env = envClass.getMethod("env").invoke(null);
            // Reflection is needed because the Env loaded here is a different class from the
            // test's Env and cannot be cast to it.
            return Arrays.asList(envClass.getMethod("appName").invoke(env), envClass.getMethod("machineId").invoke(env));
        }
    }
}
