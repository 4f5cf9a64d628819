package veg.mediacapture.sdk;

/**
 * The capture's own thread, started by Open and ended by Close. While the capture is open it
 * tells the application about its state: CAP_OPENED when it starts, CAP_STARTED or CAP_STOPPED
 * when the state changes, CAP_CLOSED when it ends. It sets the state Opened when it starts and
 * Closed when it ends; MediaCapture sets the others.
 */
public class MediaCaptureWorker implements Runnable {
	public static final int LOG_LEVEL = 2;
	private static final String TAG = "MediaCaptureWorker";
	MLog Log = new MLog(TAG, LOG_LEVEL);

	private final MediaCapture capture;
	private final boolean is_verbose;

	/** [0] is non-zero while the capture is open, and 0 once the worker has ended. */
	public long[] player_inst = new long[] { 0 };

	/** Set by Close; the worker then ends. */
	public volatile boolean finish = false;

	/**
	 * @param is_verbose
	 *            log every state the worker reads
	 */
	public MediaCaptureWorker(MediaCapture capture, boolean is_verbose) {
		this.capture = capture;
		this.is_verbose = is_verbose;
	}

	@Override
	public void run() {
		// Open holds the capture's lock until this signal, so it comes first; the state is set
		// just before it, so Open returns with the capture Opened.
		player_inst[0] = 1;
		capture.statePlayer = MediaCapture.CaptureState.Opened;
		capture.waitStartOpenThread.notify("=run capture thread started");

		Log.i("=>run");
		MediaCapture.CaptureState last_state = MediaCapture.CaptureState.Opened;
		notifyStatus(MediaCapture.CaptureNotifyCodes.CAP_OPENED);

		// The state is read once more after finish is set, so a change just before Close is told.
		while (true) {
			// The flag is read before the state, because MediaCapture sets the state first. Some
			// stops change the state without the flag, so a new state counts as a change too.
			boolean changed = capture.is_statePlayer_changed;
			if (changed)
				capture.is_statePlayer_changed = false;
			MediaCapture.CaptureState state = capture.statePlayer;

			if (is_verbose)
				Log.v("=run state=" + state + " changed=" + changed);

			if (changed || state != last_state) {
				last_state = state;
				if (state == MediaCapture.CaptureState.Started)
					notifyStatus(MediaCapture.CaptureNotifyCodes.CAP_STARTED);
				else if (state == MediaCapture.CaptureState.Stopped)
					notifyStatus(MediaCapture.CaptureNotifyCodes.CAP_STOPPED);
			}

			if (finish)
				break;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
			}
		}

		capture.statePlayer = MediaCapture.CaptureState.Closed;
		notifyStatus(MediaCapture.CaptureNotifyCodes.CAP_CLOSED);
		Log.i("<=run");

		// Close waits for this.
		player_inst[0] = 0;
	}

	private void notifyStatus(MediaCapture.CaptureNotifyCodes code) {
		Log.v("=run notify " + code);
		if (capture.mCallback != null)
			capture.mCallback.OnCaptureStatus(MediaCapture.CaptureNotifyCodes.forType(code));
	}
}
