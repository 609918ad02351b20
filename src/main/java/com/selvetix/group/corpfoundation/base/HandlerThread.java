/*
 * Keeps threads that each run an Android Looper, cached by name in a static map. obtain returns
 * the live thread for a name or creates and starts one; getLooper blocks until run has published
 * the looper, and loopHandler builds a Handler on it once. quit or quitSafely ends the loop and
 * drops the name, so a later obtain with that name starts a new thread.
 */
package com.selvetix.group.corpfoundation.base;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * 包含消息循环，用来处理消息的自定义线程类
 * 
 * 
 */
public class HandlerThread extends Thread {

    public static String UPLOAD_LOOPER = "upload";

    /**
     * Plain HashMap, used only under the class lock (obtain, quit, quitSafely).
     */
    private static HashMap<String, HandlerThread> threadPool = new HashMap<>();

	private Looper mLooper;

	private Handler handler;

    static {
        // Field initializers and static blocks run in text order, so threadPool exists before
        // obtain is called here.
        threadPool.put(UPLOAD_LOOPER, obtain(UPLOAD_LOOPER));
    }

	/**
	 * @param name
	 *            线程名字
	 * 
	 * 
	 */
	private HandlerThread(String name) {
		super(name);
		start();
	}


	/**
	 * 按名字获取线程，不存在或已结束时新建并启动
	 *
	 * @param name 线程名字
	 * @return 对应的线程，名字为空时返回null
	 */
	public synchronized static HandlerThread obtain(String name) {
		HandlerThread thread = null;
		if (name != null && name.length() != 0) {
			thread = threadPool.get(name);
			if (thread == null || !thread.isAlive()) {
				thread = new HandlerThread(name);
                threadPool.put(name, thread);
			}
		}
		return thread;
	}


	/**
	 * 获取线程的Looper，尚未创建时等待其创建
	 * 
	 * @return 线程已结束时返回null
	 */
	public Looper getLooper() {
		if (!isAlive()) {
			return null;
		} else if (mLooper != null) {
			return mLooper;
		}

		synchronized (this) {
			while (isAlive() && mLooper == null) {
				try {
					// Woken by notifyAll in run once mLooper is set, or by the thread ending,
					// which also notifies its own monitor; the loop then rechecks both conditions.
					wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		return mLooper;
	}

	/**
	 * 获取绑定到此线程Looper的Handler
	 * 
	 * @return Handler
	 */
	public Handler loopHandler() {
		if (handler == null) {
			handler = new Handler(getLooper());
		}
		return handler;
	}


	/**
	 * 退出消息循环并从线程池中移除
	 */
	public void quit() {
		if (mLooper != null) {
			// Looper.quit drops queued messages not yet handled, while quitSafely still runs those
			// already due.
			mLooper.quit();
			handler = null;
            synchronized (HandlerThread.class) {
                threadPool.remove(this.getName());
            }
		}
	}

    @TargetApi(18)
    public void quitSafely() {
        if (mLooper != null) {
            mLooper.quitSafely();
            handler = null;
            synchronized (HandlerThread.class) {
                threadPool.remove(this.getName());
            }
        }
    }


	/**
	 * @see java.lang.Thread#run()
	 */
	@Override
	public void run() {
		Looper.prepare();

		synchronized (this) {
			mLooper = Looper.myLooper();
			notifyAll();
		}

		Looper.loop();
	}
}
