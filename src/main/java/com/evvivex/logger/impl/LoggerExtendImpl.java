/*
 * Builds the bracketed field text for log lines from the current thread's context (thread, user,
 * organ, source, version, bundle, main thread), plus the JVM-wide ip system property.
 */
package com.evvivex.logger.impl;

import com.evvivex.context.ThreadLocalContext;
import com.evvivex.logger.LoggerExtend;

/**
 * 拓展日志记录器
 *
 */
public class LoggerExtendImpl implements LoggerExtend {

    @Override
    public String extendInfo() {
        StringBuffer sb = new StringBuffer();
        sb.append("thread:[").append(ThreadLocalContext.get().getThreadUUID()).append("]");
        sb.append(" pkuuid:[").append(ThreadLocalContext.get().getUser().getPkUuid()).append("]");
        sb.append(" agent:[").append(ThreadLocalContext.get().getUser().getUserCode()).append("]");
        // This field is the one not read from the thread's context; if the ip property is unset,
        // the text null is appended.
        sb.append(" ip:[").append(System.getProperty("ip")).append("]");
        sb.append(" organ:[").append(ThreadLocalContext.get().getUser().getOrganId()).append("]");
        sb.append(" source:[").append(ThreadLocalContext.get().getRqstSource()).append("]");
        sb.append("  version:[").append(ThreadLocalContext.get().getVersionCode()).append("]");
        sb.append(" bundle:[").append(ThreadLocalContext.get().getBundleCode()).append("]");
        sb.append(" mainThread:[").append(ThreadLocalContext.get().getMainThread()).append("]");
        // The trailing space keeps these fields apart from whatever text follows them.
        sb.append(" ");
        return sb.toString();
    }
}
