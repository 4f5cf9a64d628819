package veg.mediacapture.sdk.streaming;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;
import java.net.InetAddress;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureConfig;

/**
 * A stream of a session: a MediaRecorder that a subclass sets up, the RTP destination it is meant
 * for, and the callback that hears about its source.
 */
public abstract class MediaStream {
	public static final int LOG_LEVEL = 2;
	private static final String TAG = "MediaStream";
	private static MLog Log = new MLog(TAG, LOG_LEVEL);

	protected Context mContext;
	protected MediaCaptureConfig mConfig = null;
	protected MediaRecorder mMediaRecorder;
	protected InternalDataCallback media_callback = null;

	protected boolean mStreaming = false;
	protected InetAddress mDestination = null;
	protected int mRtpPort = 0;
	private int mRtcpPort = 0;

	public MediaStream(Context context) {
		mContext = context;
		mMediaRecorder = new MediaRecorder();
	}

	public boolean isStreaming() {
		return mStreaming;
	}

	public void setDestinationAddress(InetAddress dest) {
		mDestination = dest;
	}

	public void setDestinationPorts(int rtpPort, int rtcpPort) {
		mRtpPort = rtpPort;
		mRtcpPort = rtcpPort;
	}

	/**
	 * Prepares the recorder, which the subclass has set up, to write to the file path.
	 */
	public void prepare(String path) throws IOException {
		Log.v("=prepare file=" + path);
		mMediaRecorder.setOutputFile(path);
		mMediaRecorder.prepare();
	}

	/**
	 * Stops the recorder if it runs; it can be prepared again.
	 */
	public void stop() {
		if (!mStreaming)
			return;

		Log.v("=>stop");
		try {
			mMediaRecorder.stop();
		} catch (RuntimeException e) {
			// stop right after start, before any data, throws; the recording is then lost
			Log.e("=stop " + e);
		}
		mMediaRecorder.reset();
		mStreaming = false;
		Log.v("<=stop");
	}

	public void release() {
		stop();
		mMediaRecorder.release();
	}

	public abstract String generateSessionDescription() throws IllegalStateException, IOException;
}
