/*
 * Logs an uncaught exception under a remembered thread label, then hands it to the handler the
 * constructing thread had before. Constructing it renames the current thread to the given name, or
 * keeps the current name when the argument is null or blank.
 */
package com.norvofen.union;

import android.util.Log;

public class HMPayUncaughtException implements Thread.UncaughtExceptionHandler {
    private final static String TAG = "HMPayUncaughtException";
    private String mThreadName;
    private Thread.UncaughtExceptionHandler mOriginHanlder;

    public HMPayUncaughtException(String threadname) {
        super();
        init(threadname);
    }

    private void init(String threadname) {
        Thread cur = Thread.currentThread();
        if (threadname != null && !threadname.trim().isEmpty()) {
            mThreadName = threadname;
        } else {
            mThreadName = cur.getName();
        }
        cur.setName(mThreadName);
        mOriginHanlder = cur.getUncaughtExceptionHandler();
        Log.d(TAG, " mThreadName::" + mThreadName);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        System.out.println(TAG);
        System.out.println("ThreadName::" + mThreadName);
        Log.d(TAG, "uncaught exception in thread " + mThreadName);
        Log.d(TAG, "exception info:", ex);
        // 转到原始的异常处理
        if (mOriginHanlder != null) {
            // With no earlier handler the exception is only logged here.
            mOriginHanlder.uncaughtException(thread, ex);
        }
    }

}
