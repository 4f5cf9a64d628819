package veg.mediacapture.sdk.streaming;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera.CameraInfo;
import android.media.projection.MediaProjectionManager;

import java.io.IOException;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureConfig;
import veg.mediacapture.sdk.streaming.video.H264Stream;
import veg.mediacapture.sdk.streaming.video.VideoQuality;

/**
 * Holds the settings for the next session and builds it. There is one builder.
 */
public class SessionBuilder {
	public static final int LOG_LEVEL = 2;
	private static final String TAG = "SessionBuilder";
	static MLog Log = new MLog(TAG, LOG_LEVEL);

	private static SessionBuilder sInstance = null;

	private Context mContext = null;
	private MediaCaptureConfig mConfig = null;
	private InternalDataCallback mCallback = null;
	private int mAudioEncoder = 0;
	private int mVideoEncoder = 0;
	private VideoQuality mVideoQuality = VideoQuality.defaultVideoQualiy.clone();
	private MediaProjectionManager mProjectionManager = null;
	private int mResultCode = -1;
	private Intent mResultData = null;

	private SessionBuilder() {
	}

	public static synchronized SessionBuilder getInstance() {
		if (sInstance == null)
			sInstance = new SessionBuilder();
		return sInstance;
	}

	public SessionBuilder setContext(Context context) {
		mContext = context;
		return this;
	}

	public SessionBuilder setConfig(MediaCaptureConfig config) {
		mConfig = config;
		return this;
	}

	public MediaCaptureConfig getConfig() {
		return mConfig;
	}

	public SessionBuilder setInternalDataCallback(InternalDataCallback callback) {
		mCallback = callback;
		return this;
	}

	/**
	 * A MediaRecorder.AudioEncoder value. Sessions carry no audio track (audio is encoded by
	 * AudioEncoderCore), so it is only reported.
	 */
	public SessionBuilder setAudioEncoder(int encoder) {
		mAudioEncoder = encoder;
		return this;
	}

	/**
	 * A MediaRecorder.VideoEncoder value. The only video track this SDK has is H.264, so it is
	 * only reported.
	 */
	public SessionBuilder setVideoEncoder(int encoder) {
		mVideoEncoder = encoder;
		return this;
	}

	public SessionBuilder setVideoQuality(VideoQuality quality) {
		mVideoQuality = quality;
		return this;
	}

	/** For virtual display capture. */
	public void setProjectionManager(MediaProjectionManager projectionManager) {
		mProjectionManager = projectionManager;
	}

	/** The result of the screen capture permission request, for virtual display capture. */
	public void setPermissionRequestResult(int resultCode, Intent data) {
		mResultCode = resultCode;
		mResultData = data;
	}

	/**
	 * A new session whose video track captures, as the config says, the camera or the virtual
	 * display with the quality and callback set here.
	 */
	public Session build() throws IOException {
		Log.v("=>build audio encoder=" + mAudioEncoder + " video encoder=" + mVideoEncoder
				+ " quality=" + mVideoQuality.resX + "x" + mVideoQuality.resY + "@" + mVideoQuality.framerate);

		Session session = new Session();
		H264Stream video = new H264Stream(CameraInfo.CAMERA_FACING_BACK, mContext);
		video.setVideoQuality(mVideoQuality);
		video.media_callback = mCallback;
		if (mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
			video.setProjectionManager(mProjectionManager);
			video.setResultCodeData(mResultCode, mResultData);
		}
		session.mVideoStream = video;

		Log.v("<=build");
		return session;
	}
}
