package veg.mediacapture.sdk.api;

import veg.mediacapture.sdk.MLog;

/**
 * A worker that runs runt() on its own thread between start() and stop(). runt() loops while
 * is_started() is true. The same object can be started again after stop(); each start makes a new
 * thread.
 */
public class ThreadHelper {
	public static final int LOG_LEVEL = 2;
	private static final String TAG = "ThreadHelper";
	static MLog Log = new MLog(TAG, LOG_LEVEL);

	private volatile boolean is_started = false;
	private Thread thread = null;

	public ThreadHelper() {
	}

	/**
	 * The work, run on the thread that start() makes.
	 */
	public void runt() {
	}

	public boolean is_started() {
		return is_started;
	}

	/**
	 * The started flag is set before this returns. Does nothing while already started.
	 */
	public synchronized void start() {
		if (is_started)
			return;

		is_started = true;
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				runt();
			}
		}, getClass().getSimpleName());
		thread.start();
	}

	/**
	 * Clears the started flag and waits up to timeoutMs for runt() to return.
	 */
	public synchronized void stop(int timeoutMs) {
		is_started = false;
		if (thread == null)
			return;

		try {
			thread.join(timeoutMs);
		} catch (InterruptedException e) {
			Log.e("=stop join interrupted " + e);
		}
		if (thread.isAlive())
			Log.w("=stop " + thread.getName() + " still running after " + timeoutMs + " ms");
		thread = null;
	}

	/**
	 * Sleeps on the calling thread; an interrupt only cuts the sleep short.
	 */
	public void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
