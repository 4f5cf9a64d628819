package veg.mediacapture.sdk.streaming;

import java.io.IOException;
import java.net.InetAddress;

import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.streaming.mp4.MP4Muxj;
import veg.mediacapture.sdk.streaming.video.VideoStream;

/**
 * A capture session, made by SessionBuilder: its video track (the camera or the virtual display)
 * and where that track is sent.
 */
public class Session {
	public static final int LOG_LEVEL = 2;
	private static final String TAG = "Session";
	static MLog Log = new MLog(TAG, LOG_LEVEL);

	private static String sSessionName = "";
	private static int sClipin = 0;

	VideoStream mVideoStream = null;
	private InetAddress mDestination = null;

	Session() {
	}

	/**
	 * The path, without extension, of the file that start() records to.
	 */
	public static void SetSessionName(String name) {
		sSessionName = name;
	}

	/**
	 * The clip-in count of the current run (MediaCapture sets 0 when a run starts); past 100 a
	 * camera error of any kind counts as the camera dying.
	 */
	public static void SetClipin(int clipin) {
		sClipin = clipin;
	}

	public static int GetClipin() {
		return sClipin;
	}

	public VideoStream getVideoTrack() {
		return mVideoStream;
	}

	public void setDestination(InetAddress dest) {
		mDestination = dest;
	}

	public InetAddress getDestination() {
		return mDestination;
	}

	/**
	 * Records the video track through its MediaRecorder into <session name>.mp4. Does nothing
	 * while it already records.
	 */
	public void start() throws IOException {
		if (mVideoStream == null || mVideoStream.isStreaming())
			return;

		Log.v("=>start " + sSessionName);
		mVideoStream.prepare(sSessionName + ".mp4");
		mVideoStream.mMediaRecorder.start();
		mVideoStream.mStreaming = true;
		Log.v("<=start");
	}

	/**
	 * Stops the video track's recording and its preview.
	 */
	public void stop() {
		if (mVideoStream != null)
			mVideoStream.stop();
	}

	/**
	 * Releases the video track: recorder, camera or virtual display.
	 */
	public void flush() {
		Log.v("=flush");
		if (mVideoStream != null)
			mVideoStream.release();
	}

	/**
	 * The session's MP4 muxer, 1 for the main and 2 for the secondary video; this build records
	 * through MediaRec and makes none, so it is null.
	 */
	public MP4Muxj GetMP4Mux(int index) {
		return null;
	}
}
