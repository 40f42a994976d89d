/*
 * Stateless static helpers: blank checks, classpath YAML loading with dotted-key lookup, JSON,
 * date formatting and short ids. readYmlValue chains loadYml and getValue. toJson and date2String
 * build a new Gson or SimpleDateFormat on each call, so no formatter is shared between threads.
 */
package com.evvivex.logger;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import com.google.gson.Gson;
import org.yaml.snakeyaml.Yaml;

/**
 * 日志工具类
 */
public class LoggerUtils {

    /**
     * 为null或去空格后为空串时返回true
     */
    public static boolean isNull(Object value){
        // Any object is judged by its toString text, so " " and an object printing as spaces both
        // give true.
        return value == null || value.toString().trim().isEmpty();
    }

    /**
     * 去除首尾空格,null返回空串
     */
    public static String trimStr(String value){
        return value == null ? "" : value.trim();
    }

    /**
     * 读取classpath下的yml文件,文件不存在或为空时返回null
     * 在log4j初始化过程中调用(sp插件创建Env),因此不能通过log4j输出日志
     */
    public static Map loadYml(String fileName){
        // ClassLoader resource paths take no leading slash, so "/config/a.yml" is looked up as
        // "config/a.yml".
        String path = fileName.startsWith("/") ? fileName.substring(1) : fileName;
        try (InputStream in = LoggerUtils.class.getClassLoader().getResourceAsStream(path)){
            if (in == null){
                return null;
            }
            Object obj = new Yaml().load(in);
            // A document whose top level is a scalar or list gives null, the same as a missing
            // file.
            return obj instanceof Map ? (Map) obj : null;
        }catch (IOException e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按点分隔的key逐层取值,如evvivex.logger.simple,某层不存在时返回null
     */
    public static Object getValue(Map map, String key){
        Object value = map;
        // For "evvivex.logger.simple" it reads evvivex, then logger, then simple. If evvivex holds
        // a string, the next pass sees a non-Map and returns null.
        for (String name : key.split("\\.")){
            if (!(value instanceof Map)){
                return null;
            }
            value = ((Map) value).get(name);
        }
        return value;
    }

    /**
     * 读取yml文件中key对应的值,文件不存在时返回null
     */
    public static Object readYmlValue(String fileName, String key){
        Map map = loadYml(fileName);
        return map == null ? null : getValue(map, key);
    }

    public static String toJson(Object obj){
        return new Gson().toJson(obj);
    }

    public static String date2String(Date date, String pattern){
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 生成短UUID,用于区分线程
     */
    public static String shortUUID(){
        // Removing the dashes leaves 32 hex characters, and the first 16 are kept.
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }
}
