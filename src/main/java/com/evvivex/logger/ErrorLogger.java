/*
 * Keeps each thread's log lines in a pluggable cache and writes the lines of threads marked after
 * an error to one text file per thread. addMsg stores the function URL under key 0 and lines under
 * rising numbers. addToDBRqst marks a thread so that removeMsg keeps its cache. run writes each
 * marked thread through ErrorLoggerWrite, then clears its cache and mark.
 */
package com.evvivex.logger;

import com.evvivex.context.ThreadLocalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.regex.Pattern;

/**
 * 用于输出错误日志,通过抛线程异步写入日志
 */
public class ErrorLogger implements Runnable{

	private static Set<String> TODB_LIST = new ConcurrentSkipListSet<>();
	private static ErrorLoggerWrite write;

	/**
	 * 向缓存容器中添加一条日志
	 */
	public static void addMsg(String threadUUID,String msg){
		if (Ulog.cacheManager == null || Ulog.isSimpleLogger()){
			return;
		}
		if (LoggerUtils.isNull(threadUUID)){
			return;
		}

		// Key 0 is rewritten whenever the thread's current URL differs from the cached one, so the
		// file is named after the latest function.
		String cacheFuncId = LoggerUtils.trimStr(Ulog.cacheManager.getUrl(threadUUID));
		String funcId = ThreadLocalContext.get().getUser().getUrl();
		if (LoggerUtils.isNull(cacheFuncId) || !cacheFuncId.equals(funcId)){
			Ulog.cacheManager.putMessage(threadUUID, 0, funcId);
		}
		Ulog.cacheManager.putMessage(threadUUID, Ulog.cacheManager.getCacheSize(threadUUID)+1, msg);
		Ulog.cacheManager.expire(threadUUID,300);
	}

	/**
	 * 删除缓存中的日志
	 */
	public static void removeMsg(String threadUUID) {
		if (Ulog.cacheManager == null || Ulog.isSimpleLogger()){
			return;
		}
		// A thread marked for writing keeps its lines until run has written them.
		if (!TODB_LIST.contains(threadUUID)) {
			Ulog.cacheManager.delMessage(threadUUID);
		}
	}

	public static void addToDBRqst(String threadUUID){
		if (LoggerUtils.isNull(threadUUID)){
			return;
		}

		if (Ulog.isSimpleLogger()){
			return;
		}

		TODB_LIST.add(threadUUID);
	}

	/**
	 * 将缓存中的日志写入到文件
	 */
	@Override
	public void run() {

		if (Ulog.cacheManager == null || write == null || Ulog.isSimpleLogger()){
			return;
		}

		synchronized (TODB_LIST) {
			List<String> removeList = new ArrayList<>();
			List<String> threadList = new ArrayList<>();
			threadList.addAll(TODB_LIST);
			for (String threadUUID : threadList) {
				Map<String, String>  msgList = (Map<String, String>) Ulog.cacheManager.getMessage(threadUUID);
				// Threads whose cache is empty or gone are neither written nor unmarked, so they
				// are checked again on every run.
				if(msgList == null || msgList.isEmpty())
					continue;
				//获取功能码
				String url =  msgList.get("0");
				// A URL with characters other than letters, digits, _, /, . and - is dropped; a
				// valid one has its slashes turned into dots, so /user/list becomes the folder
				// .user.list.
				if(!Pattern.matches(URL_PATTERN,url)) {
					url = "";
				}else{
					url = url.replaceAll("/",".");
				}
				if(LoggerUtils.isNull(url)){
					url = initFuncID(msgList);
				}
				if(!LoggerUtils.isNull(url))
					url = url+"/";


				String filePath = Env.env().baseDir() + "/logs/errorlogs/"+ LoggerUtils.date2String(new Date(),"yyyy/MM/dd")+"/"+url;
				String fileName = LoggerUtils.date2String(new Date(),"yyyy-MM-dd-HH.mm.ss")+"_"+threadUUID+".txt";
				write.write(filePath+fileName,map2List(msgList));

				removeList.add(threadUUID);
				Ulog.cacheManager.delMessage(threadUUID);
			}

			TODB_LIST.removeAll(removeList);
		}
	}

	public static int errorThreadNum() {
		return TODB_LIST.size();
	}

	public static ErrorLoggerWrite getWrite() {
		return write;
	}

	public static void setWrite(ErrorLoggerWrite write) {
		ErrorLogger.write = write;
	}

	private static final String URL_PATTERN = "[A-Za-z0-9_/.-]+";

	/**
	 * Reads the entry whose key equals the map size and takes the word that ends just before
	 * ".java:", plus the .java suffix; a line ending "Foo.java:42" gives "Foo.java".
	 */
	private String initFuncID(Map<String, String> msgList) {
		String lastLog = msgList.get(""+msgList.size());
		int classNameEndIndex = lastLog.indexOf(".java:");
		int classNameStartIndex = lastLog.substring(0, classNameEndIndex).lastIndexOf(" ");
		if(classNameStartIndex < classNameEndIndex){
			return lastLog.substring(classNameStartIndex+1,classNameEndIndex+5);
		}
		return "";
	}

	private Collection<String> map2List(final Map<String, String> msgList) {
		TreeMap<String, String> tree = new TreeMap<>(new Comparator<String>() {
			@Override
			public int compare(String obj1, String obj2) {
				Long key1 = Long.parseLong(obj1);
				Long key2 = Long.parseLong(obj2);
				if(key1 < key2) {
					return -1;
				}
				else if(key1 > key2) {
					return 1;
				}
				return 0;
			}
		});
		tree.putAll(msgList);
		return tree.values();
	}

}
