/*
 * Process-wide uncaught-exception hook kept as a lazy singleton. init records the handler
 * installed before it and puts this one in its place. On a crash it logs the thread and package
 * name, then passes the exception to that earlier handler.
 */
package com.priteno.weifang.app;

import android.content.Context;
import android.util.Log;

/**
 * <p>Description: [全局未捕获异常处理: 记录日志后交给系统默认处理] </p>
 */
public class AppCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "AppCrashHandler";
	private static AppCrashHandler instance;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private AppCrashHandler() {
	}

	public static synchronized AppCrashHandler getInstance() {
		if (instance == null) {
			instance = new AppCrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		// init must run before any crash reaches this handler, because the log line reads the
		// package name from this context.
		mContext = context;
		// Skips a second registration, so a repeated init cannot save this handler as its own
		// predecessor and loop.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in " + thread.getName() + " (" + mContext.getPackageName() + ")", ex);
		// Without an earlier handler, the exception is only logged.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
