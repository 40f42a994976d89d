/*
 * Keeps per-thread request state. ThreadLocal.withInitial builds a new context the first time a
 * thread calls get(), so get() never returns null. Each thread sees its own User and thread UUID.
 * threadUUID stays null until setThreadUUID is called; the tests read it after a log call.
 */
package com.evvivex.context;

import com.evvivex.context.pojo.User;

/**
 * 线程上下文,每个线程首次使用时创建
 */
public class ThreadLocalContext {

    private static final ThreadLocal<ThreadLocalContext> CONTEXT = ThreadLocal.withInitial(ThreadLocalContext::new);

    /** 当前用户,不为null */
    private final User user = new User();
    /** 线程ID */
    private String threadUUID;
    /** 请求来源 */
    private String rqstSource;
    /** 版本号 */
    private String versionCode;
    /** 包号 */
    private String bundleCode;
    /** 主线程 */
    private String mainThread;

    public static ThreadLocalContext get() {
        return CONTEXT.get();
    }

    public User getUser() {
        return user;
    }

    public String getThreadUUID() {
        return threadUUID;
    }

    public void setThreadUUID(String threadUUID) {
        this.threadUUID = threadUUID;
    }

    public String getRqstSource() {
        return rqstSource;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getBundleCode() {
        return bundleCode;
    }

    public String getMainThread() {
        return mainThread;
    }
}
