package veg.mediacapture.sdk.streaming.mp4;

/**
 * State of one of a session's MP4 muxers. A paused muxer stays started; stop ends it.
 */
public class MP4Muxj {
	private boolean is_started = false;
	private boolean is_paused = false;

	public boolean IsStarted() {
		return is_started;
	}

	public void pause() {
		if (is_started)
			is_paused = true;
	}

	public void stop() {
		is_started = false;
		is_paused = false;
	}
}
