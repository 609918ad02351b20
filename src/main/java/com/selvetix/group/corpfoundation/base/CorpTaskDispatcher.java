/*
 * Spreads Runnables over named looper threads from HandlerThread: four shared threads for HTTP
 * work, the last of them reserved for dedicated posts, single named threads for manifest and log
 * tasks, a fresh thread per background task, and the UI handler from CorpContextHolder. Every
 * entry point wraps the task so an exception from it is caught on the worker and does not escape
 * into that thread's loop.
 */
package com.selvetix.group.corpfoundation.base;

import android.os.Handler;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 任务分配管理类
 * 
 * 
 */
public class CorpTaskDispatcher {

	private final static int poolSize = 4; //到时http的线程数修改这里
	private static int currentPoint = 0;

	private final static ArrayList<Handler> dispatcher = new ArrayList<Handler>(); // 用来存http线程的消息分发器

	private final static String looperName = "http_looper";

	private final static AtomicInteger tempCount = new AtomicInteger(); // runBackGround线程的序号

	static {
		// Runs at class load and blocks until each thread has its Looper, since loopHandler waits
		// for it; the threads are named http_looper_0 to http_looper_3.
		for (int i = 0; i < poolSize; i++) {
			dispatcher.add(HandlerThread.obtain(looperName + "_" + i)
					.loopHandler());
		}
	}

	public static void httpPost(final Runnable task) {
		httpPost(task, false);
	}

	public static void httpPost(final Runnable task, long delayMillis) {
		httpPost(task, false, delayMillis);
	}

	public static void httpPost(final Runnable task, boolean dedicated) {
		httpPost(task, dedicated, 0);
	}

	/**
	 * 
	 * @param task
	 *            任务
	 * @param dedicated
	 *            true：独占线程。 false：不独占资源，只是分配类似均值
	 * @param delayMillis
	 *            延迟时间毫秒
	 */
	public static void httpPost(final Runnable task, boolean dedicated, long delayMillis) {
		if (task != null) {

			Runnable wrapper = new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} catch (Exception e) {
					}
				}
			};

			Handler handler;
			if (dedicated) {
				// Dedicated posts never move the round robin.
				handler = dispatcher.get(poolSize - 1); // 最后一个线程标识为独占线程
			} else {
				// 根据轮询的索引用相应的线程
				handler = dispatcher.get(currentPoint);
				// The modulus is poolSize - 1, so shared posts rotate over indices 0, 1, 2, 0, ...
				// and never reach index 3, which stays for dedicated tasks.
				currentPoint = (currentPoint + 1) % (poolSize - 1);

			}

			// A delay of 0 queues the task behind whatever that thread already holds, so tasks on
			// one handler run in post order.
			handler.postDelayed(wrapper, delayMillis);

		}
	}

	public static void manifestRequest(final Runnable task) {
		if (task != null) {
			// All manifest tasks share the one thread named manifest, so they run one at a time in
			// the order posted.
			HandlerThread.obtain("manifest").loopHandler().post(new Runnable() {

				@Override
				public void run() {
					try {
						task.run();
					} catch (Exception e) {
					}

				}
			});
		}

	}

	public static void runBackGround(Runnable task) {
		runBackGround(task, 0);
	}

	/**
	 * 其它任务放的线程的线程
	 * 
	 * @param task
	 * @param delayMillis
	 */

	public static void runBackGround(final Runnable task, long delayMillis) {
		if (task != null) {
			// Name is "temp" plus a sequence number, so each call gets its own thread and the quit
			// after its task cannot end a thread that still has another task queued.
			final HandlerThread thread = HandlerThread.obtain("temp"
					+ tempCount.getAndIncrement());
			thread.loopHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						thread.quit();
					}
				}
			}, delayMillis);
		}
	}

	public static void runLogQueue(Runnable task) {
		runLogQueue(task, 0);
	}

	public static void runLogQueue(Runnable task, long delayMillis) {
		// Log tasks share one named thread, queue_log, and therefore run serially in post order.
		HandlerThread.obtain("queue_log").loopHandler().postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					task.run();
				} catch (Exception e) {
				}
			}

		}, delayMillis);
	}

	public static void runOnUIThread(Runnable task) {
		runOnUIThread(task, 0);
	}

	public static void runOnUIThread(final Runnable task, long delayMillis) {
		if (task != null) {
			// Needs CorpContextHolder.initMainHandler to have run; until then getUIHandler returns
			// null.
			CorpContextHolder.getUIHandler().postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						task.run();
					} catch (Exception e) {
					}
				}
			}, delayMillis);
		}
	}

}
