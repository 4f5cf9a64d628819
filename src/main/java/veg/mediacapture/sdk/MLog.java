package veg.mediacapture.sdk;

import android.content.Context;

/**
 * The SDK's logger: each class keeps one with its tag and level. Nothing is logged when
 * DebugGuard.LOG is off. Level 0 logs errors only, 1 adds warnings and info, 2 and above add
 * debug and verbose lines.
 */
public class MLog {
	/** The application context, set by MediaCapture when its view is created. */
	public static Context app = null;

	private final String tag;
	private final int level;

	public MLog(String tag, int level) {
		this.tag = tag;
		this.level = level;
	}

	public void v(String msg) {
		if (DebugGuard.LOG && level >= 2)
			android.util.Log.v(tag, msg);
	}

	public void d(String msg) {
		if (DebugGuard.LOG && level >= 2)
			android.util.Log.d(tag, msg);
	}

	public void i(String msg) {
		if (DebugGuard.LOG && level >= 1)
			android.util.Log.i(tag, msg);
	}

	public void w(String msg) {
		if (DebugGuard.LOG && level >= 1)
			android.util.Log.w(tag, msg);
	}

	public void e(String msg) {
		if (DebugGuard.LOG)
			android.util.Log.e(tag, msg);
	}
}
