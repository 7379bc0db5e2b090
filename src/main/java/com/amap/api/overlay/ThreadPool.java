/*
 * Creates four threads: the first runs decodeRunnable, and the other three share runnable. start
 * marks each thread as a daemon before starting it, so these threads do not keep the process
 * alive. A failure during start is logged.
 */
package com.amap.api.overlay;

final class ThreadPool {
	Thread[] threads = new Thread[4];

	public ThreadPool(Runnable decodeRunnable, Runnable runnable) {
		for (int i = 0; i < 4; i++) {
			if (i == 0) {
				threads[0] = new Thread(decodeRunnable);
			} else {
				threads[i] = new Thread(runnable);
			}
		}
	}

	public final void start() {
		try {
			for (Thread thread : threads) {
				thread.setDaemon(true);
				thread.start();
			}
		} catch (Throwable e) {
			LogUtil.recordException(e, "ThreadPool", "start");
		}
	}
}
