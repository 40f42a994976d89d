/*
 * Builds one shared set of logger settings: host IPv4 addresses, a machine ID, a base directory, a
 * console length limit, excluded fields, an SQL format and the application name. The constructor
 * stores the addresses in the "ip" system property and derives the machine ID from them, then
 * reads YAML files in a fixed order. Later files overwrite earlier values, except the application
 * name, which keeps the first non-empty one. If no file names the application, the name of the jar
 * holding the bootstrap file is used.
 */
package com.evvivex.logger;

import java.io.File;
import java.net.Inet4Address;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Env {
    private static Env env = null;
    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls build only
     * one, since the constructor reads the network and several files.
     */
    public static synchronized Env env(){
        if (env == null){
            env = new Env();
        }
        return env;
    }

    /**
     * Joins with commas the IPv4 addresses of interfaces that are up, not virtual and not
     * loopback; a failure while listing interfaces keeps whatever was gathered, possibly an empty
     * string.
     */
    private static String ip() {
        StringBuilder ip = new StringBuilder();
        try {
            Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
            while (e.hasMoreElements()) {
                NetworkInterface item = e.nextElement();
                if (item.isVirtual() || !item.isUp() || item.isLoopback()) {
                    continue;
                }
                for (InterfaceAddress address : item.getInterfaceAddresses()) {
                    if (address.getAddress() instanceof Inet4Address) {
                        ip.append(address.getAddress().getHostAddress() + ",");
                    }
                }
            }
        } catch (SocketException e1) {
        }

        String ipStr = ip.toString();
        if (ipStr.endsWith(",")){
            return ipStr.substring(0,ipStr.length()-1);
        }
        return ipStr;
    }

    private final String LOGGER_LOG_MAX_LENGTH="evvivex.logger.logMaxLength";
    private final String EVVIVEX_BASE_DIR="evvivex.baseDir";
    private final String EVVIVEX_EXCLUDE_FIELDS ="evvivex.excludeFields";
    private final String EVVIVEX_SQL_FORMAT ="evvivex.sqlFormat";
    private final String SPRING_APPLICATION_NAME ="spring.application.name";
    private final String EVVIVEX_MACHINEID = "evvivex.machineId";

    private String rootDir = "";
    private int logMaxLength = 258;
    private String applicationName = "";
    private String excludeFields = "";
    private String sqlFormat = "";
    private String machineId = "";
    public Env() {

        // The property must be set first, because machineId reads the address list back from it.
        System.setProperty("ip",ip());
        machineId = machineId(System.getProperty("ip"));
        System.out.println("根据IP计算的机器ID="+machineId);
        initEvviVexConfig("/config/logger-default-exclude-class.yml");
        initEvviVexConfig("/config/evvivex-bootstrap.yml");
        initSpringConfig("bootstrap.yml");
        initSpringConfig("/config/application.yml");
        initSpringConfig();
    }

    /**
     * A null result from loadYml leaves every setting untouched.
     */
    private void initEvviVexConfig(String fileName){
        Map obj = LoggerUtils.loadYml(fileName);
        if (obj == null){
            return;
        }
        initEvviVexConfig(obj);
    }

    /**
     * Each setting is replaced only when its key is present with the expected type, so absent keys
     * keep the value from an earlier file.
     */
    private void initEvviVexConfig(Map obj){

        Object value = LoggerUtils.getValue(obj,EVVIVEX_BASE_DIR);
        if (value != null && value instanceof String) {
            File f = new File(value.toString());
            String path = f.getPath().endsWith(File.separator) ? f.getPath() : f.getPath() + File.separator;
            String osName = System.getProperty("os.name");
            // On Windows the path is placed after C:/, so a value such as logs becomes C:/logs\
            // there and logs/ on other systems.
            if (osName.contains(WINDOWS)){
                rootDir = "C:/" + path;
            }else {
                rootDir = path;
            }
            System.out.println("根目录为:" + rootDir);
        }

        //logMaxLength
        value = LoggerUtils.getValue(obj,LOGGER_LOG_MAX_LENGTH);
        // Only an Integer value is accepted; anything else, such as text, is ignored.
        if (value != null && value instanceof Integer) {
            logMaxLength = (Integer)value;
            System.out.println("console显示日志最长长度为:" + logMaxLength);
        }

        //excludeFields
        value = LoggerUtils.getValue(obj,EVVIVEX_EXCLUDE_FIELDS);
        if (value != null && value instanceof String) {
            excludeFields = value.toString();
            System.out.println("排除字段为:" + excludeFields);
        }

        //sqlFormat
        value = LoggerUtils.getValue(obj,EVVIVEX_SQL_FORMAT);
        if (value != null && value instanceof String) {
            // Upper-cased with the root locale so the stored format does not depend on the default
            // locale.
            sqlFormat = value.toString().toUpperCase(Locale.ROOT);
            System.out.println("SQL格式化为:" + sqlFormat);
        }

        //machineId
        value = LoggerUtils.getValue(obj,EVVIVEX_MACHINEID);
        // Unlike the other keys, an empty value is skipped here, so the ID derived from the IP
        // survives an empty entry.
        if (!LoggerUtils.isNull(value) && value instanceof String) {
            machineId = value.toString();
            System.out.println("配置文件中取出的机器ID为:" + machineId);
        }
    }

    private void initSpringConfig(String fileName){
        Map obj = LoggerUtils.loadYml(fileName);
        if (obj == null){
            return;
        }

        //springName
        Object value = LoggerUtils.getValue(obj,SPRING_APPLICATION_NAME);
        // Only the first file that names the application sets it; later files cannot overwrite it.
        if (LoggerUtils.isNull(applicationName) && !LoggerUtils.isNull(value) && value instanceof String) {
            applicationName = value.toString();
            System.out.println("应用名为:" + applicationName);
        }

        initEvviVexConfig(obj);
    }

    private void initSpringConfig(){
        // The jar fallback is skipped when a YAML file already supplied the name.
        if (!LoggerUtils.isNull(applicationName)){
            return;
        }
        String noImportFile = "config/evvivex-bootstrap.yml";
        URL url = Env.class.getClassLoader().getResource(noImportFile);
        if(url == null){
            return;
        }

        // Takes the application name from the jar that holds the bootstrap file. For example,
        // ".../lib/my-app.jar!/config/evvivex-bootstrap.yml" gives "my-app". A file in a folder
        // gives no name.
        String path = url.getPath();
        if (LoggerUtils.isNull(path) || path.indexOf(".jar") < 0){
            return;
        }
        path = path.substring(0,path.indexOf(".jar"));
        if (LoggerUtils.isNull(path)){
            return;
        }
        path = path.substring(path.lastIndexOf("/")+1,path.length());
        applicationName = path;
    }

    private final String WINDOWS = "Windows";

    public String baseDir(){
        return rootDir;
    }

    public int logMaxLength(){
        return logMaxLength;
    }

    public String appName(){
        return applicationName;
    }

    public String sqlFormat(){
        return sqlFormat;
    }

    public String machineId(){
        return machineId;
    }

    /**
     * Returns a new mutable list on each call, split on commas without trimming, so "a, b" yields
     * "a" and " b"; an empty setting gives an empty list.
     */
    public List<String> excludeFields() {
        if (LoggerUtils.isNull(excludeFields)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(excludeFields.split(",")));
    }

    /**
     * Uses only the first address: octets a, b, c and d are weighted a+2b+3c+4d, and only the low
     * 10 bits are kept, giving 0 to 1023. For example, octets 10, 20, 30 and 250 sum to 1140,
     * binary 10001110100, whose low 10 bits give 116.
     */
    private static String machineId(String ip){
        String[] ipArray = ip.split(",")[0].split("\\.");
        // No IPv4 address gives 0; evvivex.machineId can set it.
        if (ipArray.length < 4){
            return "0";
        }
        int machineId = 0;
        for (int i = 1; i<=4 ; i++){
            machineId += Integer.parseInt(ipArray[i-1])*i;
        }
        String binary = Integer.toBinaryString(machineId);
        // 只保留低10位
        if (binary.length() > 10){
            binary = binary.substring(binary.length()-10);
        }

        return "" + Long.parseLong(binary, 2);
    }
}
