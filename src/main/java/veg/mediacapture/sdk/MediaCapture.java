package veg.mediacapture.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.media.projection.MediaProjectionManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import veg.mediacapture.sdk.api.ThreadHelper;
import veg.mediacapture.sdk.api.Utils;
import veg.mediacapture.sdk.recordmc.AudioEncoderCore;
import veg.mediacapture.sdk.recordmc.CameraSurfaceRenderer;
import veg.mediacapture.sdk.streaming.Session;
import veg.mediacapture.sdk.streaming.SessionBuilder;
import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.MP4Muxj;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;
import veg.mediacapture.sdk.streaming.video.VideoQuality;
import veg.mediacapture.sdk.streaming.video.VideoStream;

/**
 * Implements OnFrameAvailableListener so that each new camera frame triggers a GL redraw, and
 * InternalDataCallback so that it receives encoder output; the three SurfaceHolder callbacks are
 * empty.
 */
public class MediaCapture extends FrameLayout implements SurfaceTexture.OnFrameAvailableListener,
		SurfaceHolder.Callback, InternalDataCallback {
	/**
	 * Static, and replaced by every constructor, so all instances log through the logger of the
	 * last one created.
	 */
	static MLog Log;

	public enum CaptureState {

		/**
		 * Each constant carries the int that forType returns and forValue looks up.
		 */
		Opening(0), Opened(1), Started(2), Paused(3), Stopped(4), Closing(5), Closed(6);

		private final int value;
		private static final Map<Integer, CaptureState> typesByValue = new HashMap<Integer, CaptureState>();
		static {
			for (CaptureState type : CaptureState.values()) {
				typesByValue.put(type.value, type);
			}
		}

		private CaptureState(int value) {
			this.value = value;
		}

		/**
		 * Returns null for an int that matches no state, e.g. forValue(9).
		 */
		public static CaptureState forValue(int value) {
			return typesByValue.get(value);
		}

		public static int forType(CaptureState type) {
			return type.value;
		}

	}

	/**
	 * Property ids for getPropLong and getPropString. getPropLong answers ids 1 to 4 and 7 to 10;
	 * LASTERROR (0) and the file-name ids fall through to its -1.
	 */
	public enum PlayerRecordStat {

		PP_RECORD_STAT_LASTERROR(0), PP_RECORD_STAT_DURATION(1), PP_RECORD_STAT_SIZE(2),

		PP_RECORD_STAT_DURATION_TOTAL(3), PP_RECORD_STAT_SIZE_TOTAL(4),

		PP_RECORD_STAT_FILE_NAME(5), PP_RECORD_STAT_FILE_NAME_STOPPED(6),

		PP_RECORD_STAT_DURATION_SEC(7), PP_RECORD_STAT_SIZE_SEC(8),

		PP_RECORD_STAT_DURATION_TOTAL_SEC(9), PP_RECORD_STAT_SIZE_TOTAL_SEC(10),

		PP_RECORD_STAT_FILE_NAME_SEC(11), PP_RECORD_STAT_FILE_NAME_STOPPED_SEC(12);

		private final int value;

		private PlayerRecordStat(int value) {
			this.value = value;
		}

		public static int forType(PlayerRecordStat type) {
			return type.value;
		}
	}

	/**
	 * Bit values that are ORed together into the record flags. RecThread tests SPLIT_BY_TIME
	 * (0x02) and SPLIT_BY_SIZE (0x04) with a bitwise AND, so flags 0x06 enable both kinds of
	 * split.
	 */
	public enum PlayerRecordFlags {
		PP_RECORD_NO_START(0x00), PP_RECORD_AUTO_START(0x01), PP_RECORD_SPLIT_BY_TIME(0x02), PP_RECORD_SPLIT_BY_SIZE(
				0x04), PP_RECORD_DISABLE_VIDEO(0x08), PP_RECORD_DISABLE_AUDIO(0x10);

		private final int value;

		private PlayerRecordFlags(int value) {
			this.value = value;
		}

		public static int forType(PlayerRecordFlags type) {
			return type.value;
		}

	}

	/**
	 * Codes passed to MediaCaptureCallback.OnCaptureStatus; the _SEC record codes come from the
	 * secondary recorder.
	 */
	public enum CaptureNotifyCodes {

		CAP_OPENED(700), CAP_STARTED(701), CAP_STOPPED(702), CAP_CLOSED(703), CAP_ERROR(704), CAP_TIME(705),

		CAP_SURFACE_CREATED(706), CAP_SURFACE_DESTROYED(707), CAP_PREVIEW_START_FAILED(708), CAP_FILESTREAM_START_FAILED(709),

		CAP_RECORD_STARTED(710), CAP_RECORD_STOPPED(711), CAP_RECORD_STARTED_SEC(712), CAP_RECORD_STOPPED_SEC(713);

		private final int value;
		private static final Map<Integer, CaptureNotifyCodes> typesByValue = new HashMap<Integer, CaptureNotifyCodes>();
		static {
			for (CaptureNotifyCodes type : CaptureNotifyCodes.values()) {
				typesByValue.put(type.value, type);
			}
		}

		private CaptureNotifyCodes(int value) {
			this.value = value;
		}

		public static CaptureNotifyCodes forValue(int value) {
			return typesByValue.get(value);
		}

		public static int forType(CaptureNotifyCodes type) {
			return type.value;
		}

	}

	/**
	 * One-shot gate. The wasSignalled flag remembers a notify that comes before wait, so that
	 * signal is not lost, and wait clears the flag. Several notifies before a wait therefore
	 * release that wait only once.
	 */
	public static class WaitNotify {
		private Object obj = new Object();
		private boolean wasSignalled = false;

		public Object getObject() {
			return obj;
		}

		/**
		 * Blocks until a notify has happened, keeps waiting when interrupted, then clears the
		 * flag; it always returns true.
		 */
		public boolean wait(String str) {
			synchronized (obj) {
				while (wasSignalled == false) {
					try {
						Log.e(str);
						obj.wait();
					} catch (InterruptedException ie) {
					}
				}
				wasSignalled = false;
			}
			return true;
		}

		/**
		 * Sets the flag under the same lock and wakes all waiters. The first waiter to get the
		 * lock back clears the flag, so any others go back to waiting.
		 */
		protected void notify(String str) {
			synchronized (obj) {
				wasSignalled = true;
				obj.notifyAll();
				Log.e(str);
			}
		}
	}

	public static final int FILTER_NONE = 0;
	public static final int FILTER_BLACK_WHITE = 1;
	public static final int FILTER_BLUR = 2;
	public static final int FILTER_SHARPEN = 3;
	public static final int FILTER_EDGE_DETECT = 4;
	public static final int FILTER_EMBOSS = 5;

	public static final int PERMISSION_CODE = 1;

	static public final int LOG_LEVEL = 2;

	private static final boolean VERBOSE = false;
	private static final boolean IS_USE_CUSTOMER_RGB = false;
	private static final boolean VERBOSE_FRAME = false;

	private static final String MEDIA_CAPTURE_LIB_VERSION = "5.1.20170607";

	/**
	 * Duration in seconds after which OnUpdateDuration forces a stop and restart. It is static, so
	 * all instances share it, and calc_max_duration_for_restart recomputes it from the video
	 * bitrate on each startRec.
	 */
	public static long MAX_DURATION_RESTART_SEC = 60 * 60;

	/**
	 * These codes travel in Message.arg1, not in what. MediaCaptureHandler acts on
	 * MSG_APP_REC_STATE, MSG_APP_ZOOM_STATE, MSG_SET_SURFACE_TEXTURE and MSG_APP_REC_STATE_START
	 * and ignores every other code.
	 */
	static public final int MSG_APP_REC_STATE = 1234;
	static public final int MSG_APP_ZOOM_STATE = 1235;
	static public final int MSG_APP_DURATION_CHANGE = 1236;
	static public final int MSG_APP_SERVICE_STATE = 1237;
	static public final int MSG_APP_SERVICE_DOCUMENT_STATE = 1238;
	static public final int MSG_APP_SERVICE_WAIT_FINISH = 1239;
	static public final int MSG_APP_SERVICE_STORAGE = 1240;
	static public final int MSG_APP_STORAGE_PREPARE = 1241;
	static public final int MSG_SET_SURFACE_TEXTURE = 1242;
	static public final int MSG_APP_REC_STATE_START = 1243;

	/**
	 * Holds the package name with its dots turned into slashes, lower-cased, as set by
	 * fillPackageName; it is static, so the most recently constructed instance sets it.
	 */
	protected static String mPackageName = "";
	private static final String TAG = "MediaCapture";

	/**
	 * API level 21. At or above it, startRec records through the renderer and stopRec stops the
	 * session's MP4 muxers; below it, the session streams through local ports.
	 */
	public static final int MNEW_VERSION = 21;
	/**
	 * These static flags and statuses are shared by every instance and every worker thread. When
	 * sNETWORK_ON is false, StreamThread drops frames instead of connecting. The workers write the
	 * statuses, the get*Status methods read them, and startRec resets the main two to -1.
	 */
	public static boolean sNETWORK_ON = true;

	public static boolean sRECORDING_ON = true;
	public static int sRTMP_STATUS = -1;
	public static int sREC_STATUS = -1;
	public static int sREC_STATUS_SEC = -1;
		
	public MediaCaptureCallback mCallback = null;

	protected MediaCaptureConfig mConfig = null;

	protected Thread mCaptureThread = null;
	
	protected Thread mMediaExtractorThread = null;
	protected Thread mSecMediaExtractorThread = null;

	private MediaCaptureWorker captureWorker = null;

	/**
	 * Open waits on this after it starts the capture thread and returns once notify is called on
	 * it.
	 */
	protected WaitNotify waitStartOpenThread = new WaitNotify();

	private CameraSurfaceRenderer mRenderer;
	private GLSurfaceView mSurfaceView2 = null;

	/**
	 * True from a successful startRec until the next stopRec. startRec refuses to run while it is
	 * set, which is why cameraSurfaceReady and OnRenderStateChanged clear it before they restart
	 * recording.
	 */
	private boolean misRec = false;

	public MediaCaptureHandler handler_msg = null;

	StopRecThread t_rec_stop_thread = null;

	Thread t_rec_stop = null;

	/**
	 * Records whether stopRec last left the camera preview running. stopRec compares the requested
	 * mode with this value to decide whether the session must be stopped and the preview rebuilt.
	 */
	private boolean misCamPreview = false;
	int widthSurface = 0;
	int heightSurface = 0;
	/**
	 * Set once cameraSurfaceReady has attached the preview texture; until then startRec returns
	 * false.
	 */
	boolean is_surface_ready = false;
	/**
	 * Set by OnUpdateDuration when the duration limit is reached. stopRec clears it and, if it
	 * leaves the preview on, calls startRec again right away.
	 */
	boolean misRestart = false;
	/**
	 * Millisecond pts of the first buffer forwarded in a run; 0 means unset. Every queued main
	 * frame has its pts measured from this value, and the secondary frames from mstart_sec_pts.
	 */
	long mstart_pts = 0;
	long mstart_sec_pts = 0;
	/**
	 * Offset subtracted from every audio pts. It is 0 until the first audio buffer sets it, and -1
	 * stands for a computed value of zero.
	 */
	long mstart_pts_a = 0;
	/**
	 * Latest codec-config (SPS/PPS) buffers of the main and secondary encoders. No frame is queued
	 * until the needed buffers exist, and stopRec clears both so that each run waits for fresh
	 * config.
	 */
	private ByteBuffer bbspspps = null;
	private ByteBuffer bbspspps_sec = null;

	/**
	 * Worker threads for streaming, main recording, secondary recording and transcoding. startRec
	 * creates the ones the config asks for, but each is started only on a key frame, in
	 * OnMediaCodecFrame or OnMediaFrameVideo.
	 */
	private StreamThread rtmp_thread = null;
	private RecThread rec_thread = null;
	private RecThread rec_thread_sec = null;
	private TranscodeVideo trans_thread = null;

	private Session session;

	// Screen capture via media projection
	private MediaProjectionManager mProjectionManager = null;
	/**
	 * Result code and intent of the screen-capture permission request. SetPermissionRequestResults
	 * stores them, and load_defaults passes them to the SessionBuilder for virtual-display
	 * capture.
	 */
	private int mPermissionRequestResult = -1;
	private Intent mPermissionRequestData = null;

	/**
	 * Recording statistics. The main recorder writes the plain fields through
	 * RecThread.update_stat and the secondary recorder writes the _sec fields; getPropLong and
	 * getPropString read them.
	 */
	public long stat_duration = 0;
	public long stat_duration_total = 0;
	public long stat_file_size = 0;
	public long stat_file_size_total = 0;
	public String stat_file_name = "";
	public String stat_file_name_stopped = "";
	public long stat_duration_sec = 0;
	public long stat_duration_total_sec = 0;
	public long stat_file_size_sec = 0;
	public long stat_file_size_total_sec = 0;
	public String stat_file_name_sec = "";
	public String stat_file_name_stopped_sec = "";
	/**
	 * Requests to close the current file at the recorder's next key frame; RecThread clears each
	 * flag when it acts on it.
	 */
	public boolean m_record_new_segment = false;
	public boolean m_record_new_segment_sec = false;

	/**
	 * elapsedRealtime at startRec. OnMediaCodecFrame reports the time since then as the duration,
	 * at most every 500 ms, using mstart_time_stat as the last report time.
	 */
	long mstart_time;
	long mstart_time_stat;
	long m_last_duration = 0;

	String rtmp_url;

	int last_rtmp_status = -1;
	int last_rec_status = -1;
	int last_rec_status_sec = -1;

	public boolean mIS_WINDOW = true;
	protected transient Context mContext;

	/**
	 * Only Closed, Started and Stopped are assigned in this class. A Started state makes
	 * cameraSurfaceReady and OnRenderStateChanged start recording again.
	 */
	CaptureState statePlayer;
	boolean is_statePlayer_changed = false;

	/**
	 * Builds a config holding the camera's supported resolutions, and the message handler. The
	 * no-argument Handler binds to the Looper of the current thread, so handler messages run on
	 * the thread that constructs this view.
	 */
	public MediaCapture(Context ctx, AttributeSet attr) {
		super(ctx, attr);
		MLog.app = ctx;
		Log = new MLog(TAG, LOG_LEVEL);
		Log.v("=>MediaCapture(context=" + ctx + ", attr=" + attr);
		mContext = ctx;
		fillPackageName();

		mConfig = new MediaCaptureConfig();
		init_cam_defaults();
		mIS_WINDOW = true;
		statePlayer = CaptureState.Closed;
		handler_msg = new MediaCaptureHandler();
	}

	/**
	 * Works like the other constructor, but does not pass attr to the superclass and takes the
	 * window flag from the caller.
	 */
	public MediaCapture(Context ctx, AttributeSet attr, boolean isWindow) {
		super(ctx);

		MLog.app = ctx;
		Log = new MLog(TAG, LOG_LEVEL);
		Log.v("=>MediaCapture(context=" + ctx + ", attr=" + attr + " is_window=" + isWindow);
		mContext = ctx;
		fillPackageName();

		mConfig = new MediaCaptureConfig();
		init_cam_defaults();
		mIS_WINDOW = isWindow;
		statePlayer = CaptureState.Closed;
		handler_msg = new MediaCaptureHandler();
	}

	/**
	 * An empty package name leaves mPackageName unchanged; otherwise "a.b.App" becomes "a/b/app".
	 */
	void fillPackageName() {
		if (mContext.getPackageName().isEmpty())
			return;
		mPackageName = mContext.getPackageName().replace('.', '/').toLowerCase();
	}

	/**
	 * Maps a PlayerRecordStat value to a numeric stat field; every other id returns -1.
	 */
	public long getPropLong(int prop) { // PlayerRecordStat

		if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_DURATION))
			return stat_duration;
		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_DURATION_TOTAL))
			return stat_duration_total;
		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_SIZE))
			return stat_file_size;
		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_SIZE_TOTAL))
			return stat_file_size_total;

		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_DURATION_SEC))
			return stat_duration_sec;
		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_DURATION_TOTAL_SEC))
			return stat_duration_total_sec;
		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_SIZE_SEC))
			return stat_file_size_sec;
		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_SIZE_TOTAL_SEC))
			return stat_file_size_total_sec;

		return -1;
	}

	/**
	 * Returns one of the four file-name stats, or an empty string for any other id.
	 */
	public String getPropString(int prop) { // PlayerRecordStat

		if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME))
			return stat_file_name;
		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED))
			return stat_file_name_stopped;
		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_SEC))
			return stat_file_name_sec;
		else if (prop == PlayerRecordStat.forType(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED_SEC))
			return stat_file_name_stopped_sec;

		return "";
	}

	String sRTSPAddr = "";

	public String getRTSPAddr() {

		if (sRTSPAddr.length() < 1) {

			sRTSPAddr =
					"rtsp://" + Utils.getIPAddress(true) + ":" + mConfig.getPort() +
							"/ch0" + (mConfig.isUseSec() ? " or /ch1" : "");
		}
		return sRTSPAddr;
	}

	protected static String getPath() {

		return mPackageName;
	}

	/**
	 * Fills the config's supported-resolution list from the CamcorderProfile qualities that the
	 * selected camera reports.
	 */
	private void init_cam_defaults() {
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int cameraId = 0;
		int numberOfCameras = Camera.getNumberOfCameras();

		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);
			// The camera the session opens: the first back-facing one, else camera 0.
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				cameraId = i;
				break;
			}
		}

		// Resolutions are listed largest first, but only for the profiles that camera reports;
		// 320x240 and 176x144 are always added. A camera with only a 720p profile yields 1280x720,
		// 320x240 and 176x144.
		ArrayList<MediaCaptureConfig.CaptureVideoResolution> encSupportedVRes = new ArrayList<MediaCaptureConfig.CaptureVideoResolution>();

		if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_2160P))
			encSupportedVRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_3840x2160);
		if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_1080P))
			encSupportedVRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_1920x1080);
		if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_720P))
			encSupportedVRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_1280x720);
		if (CamcorderProfile.hasProfile(cameraId, CamcorderProfile.QUALITY_480P)) {
			encSupportedVRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_720x480);
			encSupportedVRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_640x480);
		}
		encSupportedVRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_320x240);
		encSupportedVRes.add(MediaCaptureConfig.CaptureVideoResolution.VR_176x144);

		mConfig.setVideoSupportedRes(encSupportedVRes);

		String s = "";
		for (MediaCaptureConfig.CaptureVideoResolution c : encSupportedVRes)
			s += " " + mConfig.getVideoWidth(c) + "x" + mConfig.getVideoHeight(c)
					+ ";";
		Log.v("=init_cam_defaults VideoSupportedRes2=" + s);

	}

	/**
	 * Pushes the config into the shared SessionBuilder singleton, which Open then builds the
	 * session from. The AAC profile depends on the API level, and the bitrate passed is the config
	 * value times 1000, so 2000 becomes 2,000,000. Virtual-display capture also needs
	 * RequestPermission and SetPermissionRequestResults to have run first.
	 */
	private void load_defaults() {

		int audioenc;
		if (Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			audioenc = MediaRecorder.AudioEncoder.AAC;
		} else {
			audioenc = MediaRecorder.AudioEncoder.AAC_ELD;
		}

		VideoQuality videoQuality = new VideoQuality(mConfig.getVideoWidth(),
				mConfig.getVideoHeight(), mConfig.getVideoFramerate(),
				mConfig.getVideoBitrate() * 1000, mConfig.getVideoOrientation());

		Log.v("=load_defaults videoQuality.orient=" + videoQuality.orientation);
		SessionBuilder.getInstance().setContext(mContext)
				.setConfig(mConfig).setInternalDataCallback(this)
				.setAudioEncoder(audioenc).setVideoEncoder(MediaRecorder.VideoEncoder.H263)
				.setVideoQuality(videoQuality);

		if (mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
			SessionBuilder.getInstance().setProjectionManager(mProjectionManager);
			SessionBuilder.getInstance().setPermissionRequestResult(mPermissionRequestResult,
					mPermissionRequestData);
		}
	}

	public MediaCaptureConfig getConfig() {
		return mConfig;
	}

	/**
	 * Acts only from API 21 with virtual-display capture, and only while mProjectionManager is
	 * null, which Close resets. The argument must be an Activity, because the capture intent is
	 * started for result with PERMISSION_CODE. The app must pass that result back through
	 * SetPermissionRequestResults.
	 */
	public synchronized void RequestPermission(Context activity) {

		if (Build.VERSION.SDK_INT >= MediaCapture.MNEW_VERSION
				&& mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
			Log.e("RequestPermission ");

			if (mProjectionManager == null) {
				mProjectionManager = (MediaProjectionManager) activity
						.getSystemService(Context.MEDIA_PROJECTION_SERVICE);

				if (mConfig.getCaptureSource() == MediaCaptureConfig.CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
					Log.i("Request the permission for media projection");
					((Activity) activity).startActivityForResult(mProjectionManager
							.createScreenCaptureIntent(), PERMISSION_CODE);
				}
			}
		}
	}

	/**
	 * Stores the projection permission result; load_defaults reads it on the next Open.
	 */
	public synchronized void SetPermissionRequestResults(int result,
			Intent data) {
		Log.e("SetPermissionRequestResults " + result + " " + data);
		mPermissionRequestResult = result;
		mPermissionRequestData = data;
	}

	/**
	 * Open Capture with the given config and callback
	 * 
	 * @param conf
	 *            capture configuration, or null to keep the current one
	 * @param callback
	 *            receiver of capture notifications
	 */
	public synchronized int Open(MediaCaptureConfig conf, MediaCaptureCallback callback) {

		// Runs while holding this object's monitor. It returns -1 if a capture thread already
		// exists. Otherwise it copies conf, sets the RTSP-server mode, builds the session, starts
		// the worker thread and blocks until waitStartOpenThread is notified, so the thread that
		// sends that notify must not need this object's lock.
		Log.i("=>Open " + this);
		if (mCaptureThread != null) {
			Log.e("<=Open err(-1) " + this);
			return -1;
		}

		// A null conf keeps the config from the constructor or from an earlier Open.
		if (conf != null)
			mConfig = new MediaCaptureConfig(conf);

		init_cam_defaults();

		// Recomputed on each Open; RecThread reads it to choose the file extension.
		USE_RTSP_SERVER = false;
		if (mConfig.getStreamType() == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())
			USE_RTSP_SERVER = true;

		Log.i("=Open USE_RTSP_SERVER:" + USE_RTSP_SERVER + " StreamType:" + mConfig.getStreamType());

		captureWorker = new MediaCaptureWorker(this, false);

		mCallback = callback;

		load_defaults();

		// The GL view is sized once, on the first layout pass, and the listener removes itself so
		// later layouts leave the view alone.
		getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int srcW = getMeasuredWidth();
				int srcH = getMeasuredHeight();

				boolean land = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;
				Log.i("=Open OnGlobalLayoutListener srcW=" + srcW + " srcH=" + srcH + " orient land=" + land
						+ " mConfig.getVideoOrientation()=" + mConfig.getVideoOrientation());
				// Zero sizes are filled in: both zero takes the config video size, and one zero
				// copies the other side, so 0x600 becomes 600x600.
				if (srcW == 0 || srcH == 0) {
					if (srcW == 0 && srcH == 0) {
						srcW = mConfig.getVideoWidth();
						srcH = mConfig.getVideoHeight();
					} else {
						if (srcW <= 0)
							srcW = srcH;
						if (srcH <= 0)
							srcH = srcW;
					}
					Log.i("=Open OnGlobalLayoutListener 4 change srcW=" + srcW + " srcH=" + srcH + " orient land=" + land
							+ " mConfig.getVideoOrientation()=" + mConfig.getVideoOrientation());
				} else {
					// Swaps the measured sides when orientation 0 meets a portrait screen, or a
					// nonzero orientation meets landscape. A portrait 1080x1920 view at
					// orientation 0 becomes srcW 1920 and srcH 1080.
					if ((mConfig.getVideoOrientation() == 0 && !land)
							|| (mConfig.getVideoOrientation() != 0 && land)) {
						int s = srcH;
						srcH = srcW;
						srcW = s;
					}
				}
				int baseW = mConfig.getVideoWidth();
				int baseH = mConfig.getVideoHeight();

				Log.i("=Open surface aspect preview baseW=" + baseW + " baseH=" + baseH);
				// Compares the encoder's aspect ratio with the view's to decide which side to
				// shrink.
				double aspect = (double) baseW / (double) baseH;
				double srcAspect = (double) srcW / (double) srcH;

				int newW = srcW;
				int newH = srcH;

				mSurfaceView2 = new GLSurfaceView(mContext);

				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);

				// Shrinks one side to keep the encoder aspect. With a 1280x720 base (1.78), a
				// 2000x1000 source (2.0) gets width 1000*1.78 = 1777, while a 1000x1000 source
				// gets height 1000/1.78 = 562.
				if (srcAspect > aspect) {

					newW = (int) (srcH * aspect);
				} else {
					newH = (int) (srcW / aspect);

				}
				lp.width = newW;
				lp.height = newH;
				lp.gravity = Gravity.CENTER;
				lp.setMargins(srcW - newW / 2, 0,
						srcW - newW / 2, 0);
				Log.i("=Open surface aspect newW=" + newW + " newH=" + newH);
				addView(mSurfaceView2, lp);

				Log.d("=Open mSurfaceView2=" + mSurfaceView2);
				// Setup details for OpenGL Surface View
				mSurfaceView2.setEGLContextClientVersion(2);
				// The renderer receives this object as its data callback. mRenderer stays null
				// until this layout pass runs, so stopRec, onPause and ApplyVideoBitrate depend on
				// it having run.
				mRenderer = new CameraSurfaceRenderer(mContext, mConfig,
						MediaCapture.this, mCallback);
				mSurfaceView2.setRenderer(mRenderer);

				// Frames are drawn only when requestRender is called, which onFrameAvailable does
				// for each new camera frame.
				mSurfaceView2.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

			}
		}
				);


		// An IOException from build is only printed, and session keeps its previous value.
		SessionBuilder builder = SessionBuilder.getInstance();
		try {
			session = builder.build();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mCaptureThread = new Thread(captureWorker, "MediaCaptureThread"); //$NON-NLS-1$
		mCaptureThread.start();

		// Holds this object's monitor until the signal arrives.
		waitStartOpenThread.wait("Wait start open thread... ");

		Log.i("<=Open " + this);

		return 0;
	}

	/**
	 * Close Capture
	 */
	public synchronized void Close() {

		// Stops recording and releases the audio capture. It then asks the capture worker to
		// finish and polls every 100 ms until the worker's player_inst[0] is 0 or its finish flag
		// is cleared. Finally it removes the GL view, flushes the session and drops the projection
		// manager, so a later RequestPermission asks again.
		Log.i("=>Close");

		stopRec(0, 1);

		if (audioCapture != null) {
			audioCapture.stop();
			audioCapture.release();
			audioCapture = null;
		}
		if (mCaptureThread == null || captureWorker == null) {
			Log.e("<=Close. No closing due: " + mCaptureThread + "," + captureWorker);
			return;
		}

		// A worker whose thread has ended with player_inst[0] at 0 is already closed, so only the
		// references are reset.
		if (!mCaptureThread.isAlive() && captureWorker.player_inst[0] == 0) {
			mCaptureThread = null;
			captureWorker = null;
			Log.e("<=Close. Already closed.");
			return;
		}

		// The worker reads this flag; the loop below does not end on its own if neither condition
		// ever changes.
		captureWorker.finish = true;
		try {
			Log.e("join to worker thread...");

			while (true) {
				Thread.sleep(100);
				if (captureWorker.player_inst[0] == 0 || !captureWorker.finish)
					break;
			}
		} catch (Exception e) {
			Log.e("Problem stopping thread: " + e);
		} // end fail
		mCaptureThread = null;
		captureWorker = null;

		if (mSurfaceView2 != null) {
			this.removeView(mSurfaceView2);
			mSurfaceView2 = null;
		}

		if (session != null)
			session.flush();

		if (mProjectionManager != null) {
			mProjectionManager = null;
		}

		Log.i("<=Close");
	}

	public CaptureState getState() {
		return statePlayer;
	}

	/**
	 * Reads the status shared with the stream thread. It is -1 after startRec until the stream
	 * thread stores the result of its first connection attempt.
	 */
	public int getRTMPStatus() {
		last_rtmp_status = sRTMP_STATUS;
		return last_rtmp_status;
	}

	public int getRECStatus() {
		last_rec_status = sREC_STATUS;
		return last_rec_status;
	}

	public int getRECStatusSec() {
		last_rec_status_sec = sREC_STATUS_SEC;
		return last_rec_status_sec;
	}

	/**
	 * Milliseconds since startRec, as last passed to OnUpdateDuration.
	 */
	public long getDuration() {
		return m_last_duration;
	}

	/**
	 * Depth of the stream thread's video queue, or 0 when streaming has not started.
	 */
	public int getVideoPackets() {
		if (!is_streaming_started())
			return 0;

		return rtmp_thread.listFrames_v.size();
	}

	public int getAudioPackets() {
		if (!is_streaming_started())
			return 0;

		return rtmp_thread.listFrames_a.size();
	}

	public long getLastVideoPTS() {
		if (!is_streaming_started())
			return 0;

		return rtmp_thread.last_pts_video;
	}

	public long getLastAudioPTS() {
		if (!is_streaming_started())
			return 0;

		return rtmp_thread.last_pts_audio;
	}

	/**
	 * Counts every connection attempt the stream thread has made, whether it succeeded or failed.
	 */
	public int getStatReconnectCount() {
		if (!is_streaming_started())
			return 0;

		return rtmp_thread.nstat_reconnect_count;
	}

	/**
	 * Start publish processing
	 * Use startStreaming/stopStreaming for different control of streaming
	 */
	public synchronized void Start() {

		// Below API 21 the secondary stream and the orientation are forced off. Nothing happens
		// unless recording, streaming or transcoding is enabled. The state becomes Started even
		// when startRec returns false because the surface is not ready; cameraSurfaceReady then
		// calls Start again.
		Log.i("=>Start");
		if (Build.VERSION.SDK_INT < MNEW_VERSION) {
			mConfig.setUseSec(false);
			mConfig.setvideoOrientation(0);
		}

		if (!mConfig.isRecording() && !mConfig.isStreaming() && !mConfig.isTranscoding()) {
			Log.e("<=Start config all stopped");
			return;
		}

		if (audioCapture != null)
			audioCapture.start();

		startRec();
		statePlayer = CaptureState.Started;
		is_statePlayer_changed = true;

		Log.i("<=Start");
	}

	/**
	 * Stop publish processing
	 * Use startStreaming/stopStreaming for different control of streaming
	 */
	public synchronized void Stop() {
		// stopRec(1, 0) ends all outputs but keeps the camera preview running.
		Log.i("=>Stop");
		stopRec(1, 0);
		statePlayer = CaptureState.Stopped;
		is_statePlayer_changed = true;

		if (audioCapture != null) {
			audioCapture.release();
		}

		Log.i("<=Stop");
	}

	/**
	 * If nothing runs yet, the other outputs are switched off and the whole pipeline starts with
	 * streaming only. If the pipeline already runs, only the stream thread is created, and
	 * OnMediaCodecFrame starts it at the next key frame that has SPS/PPS.
	 */
	public synchronized void StartStreaming() {
		Log.i("=>StartStreaming");

		mConfig.setStreaming(true);
		if (!isRec()) {
			mConfig.setRecording(false);
			mConfig.setTranscoding(false);

			startRec();
		} else {
			if (rtmp_thread == null)
				rtmp_thread = new StreamThread();
		}

		statePlayer = CaptureState.Started;
		is_statePlayer_changed = true;

		Log.i("<=StartStreaming");
	}

	public synchronized void StopStreaming() {
		Log.i("=>StopStreaming");

		// When no output is left enabled, the pipeline returns to preview only and the state
		// becomes Stopped.
		mConfig.setStreaming(false);

		if (rtmp_thread != null) {
			rtmp_thread.stop(10000);
		}

		if (!mConfig.isStreaming() && !mConfig.isRecording() && !mConfig.isTranscoding()) {
			stopRec(1, 0);
			statePlayer = CaptureState.Stopped;
		}

		Log.i("<=StopStreaming");
	}

	/**
	 * The main recorder closes its file at its next key frame. Without independent secondary
	 * control, the secondary recorder is asked to split as well.
	 */
	public void SetRecordingNewSegment() {

		m_record_new_segment = true;
		if (!mConfig.isUseSecControl()) {

			m_record_new_segment_sec = true; // if main segment true and sec
											 // sync not set
		}
	}

	public void SetRecordingNewSegmentSec() {

		m_record_new_segment_sec = true;
	}

	/**
	 * Follows the same pattern as StartStreaming. On a running pipeline without independent
	 * secondary control, a secondary recorder is also added when secondary recording is enabled.
	 */
	public synchronized void StartRecording() {

		Log.i("=>StartRecording");

		mConfig.setRecording(true);
		if (!isRec()) {
			mConfig.setStreaming(false);
			mConfig.setTranscoding(false);

			startRec();
		} else {
			if (rec_thread == null) {
				rec_thread = new RecThread();
			}

			if (!mConfig.isUseSecControl()) {
				if (mConfig.isUseSecRecord() && rec_thread_sec == null) {
					rec_thread_sec = new RecThread();
					rec_thread_sec.setSecondaryMode(true);
				}
			}
		}

		statePlayer = CaptureState.Started;
		is_statePlayer_changed = true;

		Log.i("<=StartRecording");
	}

	/**
	 * Recording stays enabled only while an independently controlled secondary recorder is still
	 * running. The secondary recorder is stopped here only when it is not independently
	 * controlled.
	 */
	public synchronized void StopRecording() {

		Log.i("=>StopRecording");

		if (!mConfig.isUseSecControl() || rec_thread_sec == null || !rec_thread_sec.is_started())
			mConfig.setRecording(false);

		if (rec_thread != null) {
			rec_thread.stop(10000);
		}

		if (!mConfig.isUseSecControl() && rec_thread_sec != null) {
			rec_thread_sec.stop(10000);
		}

		if (!mConfig.isStreaming() && !mConfig.isRecording() && !mConfig.isTranscoding()) {
			stopRec(1, 0);
			statePlayer = CaptureState.Stopped;
		}

		Log.i("<=StopRecording");
	}

	/**
	 * Enables secondary recording and then, like StartRecording, either starts the pipeline or
	 * adds a secondary recorder to the running one.
	 */
	public synchronized void StartRecordingSec() {

		Log.i("=>StartRecording");

		mConfig.setRecording(true);
		mConfig.setUseSecRecord(true);

		if (!isRec()) {
			mConfig.setStreaming(false);
			mConfig.setTranscoding(false);

			startRec();
		} else {
			if (rec_thread_sec == null) {
				rec_thread_sec = new RecThread();
				rec_thread_sec.setSecondaryMode(true);
			}
		}

		statePlayer = CaptureState.Started;
		is_statePlayer_changed = true;

		Log.i("<=StartRecording");
	}

	/**
	 * Recording as a whole is switched off only when no main recorder exists; afterwards the
	 * pipeline drops to preview if nothing else is enabled.
	 */
	public synchronized void StopRecordingSec() {

		Log.i("=>StopRecordingSec");

		mConfig.setUseSecRecord(false);

		if (rec_thread == null) { // if only sec and no main recording
			mConfig.setRecording(false);
		}

		if (rec_thread_sec != null) {
			rec_thread_sec.stop(10000);
		}

		if (!mConfig.isStreaming() && !mConfig.isRecording() && !mConfig.isTranscoding()) {
			stopRec(1, 0);
			statePlayer = CaptureState.Stopped;
		}

		Log.i("<=StopRecordingSec");
	}

	/**
	 * A transcoder is created only for the VT_HW_DEC type; any other type leaves trans_thread
	 * null, so nothing is transcoded.
	 */
	public synchronized void StartTranscoding() {

		Log.i("=>StartTranscoding");

		mConfig.setTranscoding(true);
		if (!isRec()) {
			mConfig.setStreaming(false);
			mConfig.setRecording(false);

			startRec();
		} else {

			if (trans_thread == null && mConfig.getTransType() == MediaCaptureConfig.CaptureTransType.VT_HW_DEC)
				trans_thread = new TranscodeVideo(mContext, mConfig, mCallback);
		}

		statePlayer = CaptureState.Started;
		is_statePlayer_changed = true;

		Log.i("<=StartTranscoding");
	}

	public synchronized void StopTranscoding() {

		Log.i("=>StopTranscoding");

		mConfig.setTranscoding(false);

		if (trans_thread != null)
			trans_thread.stop();

		if (!mConfig.isStreaming() && !mConfig.isRecording() && !mConfig.isTranscoding()) {
			stopRec(1, 0);
			statePlayer = CaptureState.Stopped;
		}

		Log.i("<=StopTranscoding");
	}

	/**
	 * Formats seconds as hh:mm:ss plus a last field that is always 00: 3725 gives "01:02:05:00",
	 * and -1 gives null.
	 */
	public static String get_clip_str(long duration) {
		String str = null;

		if (duration == -1)
			return str;

		str = String.format("%02d:%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60,
				(duration % 60), (0));

		return str;
	}

	/**
	 * 3725 seconds gives "01:02:05"; -1 gives null.
	 */
	public static String get_clip_str2(long duration) {
		String str = null;

		if (duration == -1)
			return str;

		str = String.format("%02d:%02d:%02d", duration / 3600, (duration % 3600) / 60,
				(duration % 60));

		return str;
	}

	/**
	 * Hours and minutes only: 3725 seconds gives "01:02".
	 */
	public static String get_clip_str3(long duration) {
		String str = null;

		if (duration == -1)
			return str;

		str = String.format("%02d:%02d", duration / 3600, (duration % 3600) / 60);

		return str;
	}

	/**
	 * Registered on the preview texture by handleSetSurfaceTexture, and does nothing before the GL
	 * view exists.
	 */
	@Override
	public void onFrameAvailable(SurfaceTexture st) {
		if (mSurfaceView2 != null)
			mSurfaceView2.requestRender();
	}

	/**
	 * The pause notice is queued to the GL thread before GLSurfaceView.onPause, so the renderer
	 * receives it on its own thread.
	 */
	public void onPause() {

		Log.i("=>onPause");

		if (mSurfaceView2 != null) {
			mSurfaceView2.queueEvent(new Runnable() {
				@Override
				public void run() {
					// Tell render thread that we are pausing
					mRenderer.notifyPausing();
				}
			});

			mSurfaceView2.onPause();
		}

		Log.i("<=onPause");
	}

	/**
	 * The preview size is queued after onResume, so it runs on the resumed GL thread with the last
	 * known surface size.
	 */
	public void onResume() {

		Log.i("=>onResume");

		if (mSurfaceView2 != null) {
			mSurfaceView2.onResume();

			// Pass the current preview size to the renderer
			mSurfaceView2.queueEvent(new Runnable() {
				@Override
				public void run() {
					mRenderer.setCameraPreviewSize(widthSurface, heightSurface);
				}
			});
		}
		Log.i("<=onResume");
	}

	public void onStart() {
		Log.i("=>onStart");
		Log.i("<=onStart");
	}

	/**
	 * Stops all outputs and the camera preview.
	 */
	public void onStop() {
		Log.i("=>onStop");
		stopRec(0, 0);
		Log.i("<=onStop");
	}

	public void onDestroy() {
		Log.i("=>onDestroy");
		Close();
		Log.i("<=onDestroy");
	}

	private boolean isRec() {

		return misRec;
	}

	/**
	 * A config bitrate of 2000 gives Vbitrate 2,000,000, which is 250,000 bytes per second.
	 * Integer division then gives 2147483647/250000 = 8589, times 2 = 17178, divided by 100 = 171,
	 * times 95 = 16245 s. The bitrate must be nonzero, because it is a divisor.
	 */
	void calc_max_duration_for_restart() {
		long Vbitrate = mConfig.getVideoBitrate() * 1000;

		// Maximum duration before restart, derived from the video bitrate
		MAX_DURATION_RESTART_SEC = Integer.MAX_VALUE / ((Vbitrate / 8)) * 2 / 100 * 95;

		Log.i("=calc_max_duration_for_restart MAX_DURATION_RESTART_SEC=" + MAX_DURATION_RESTART_SEC + " Vbitrate=" + Vbitrate);
	}

	// Creates the session folder and returns a timestamped session name inside it.
	private static String getOutputSessionName(Context context, String folderName) {
		final File outputMediaFile;
		// Returns null only when the folder under the app's external files directory is missing
		// and cannot be created; a failed mkdirs is ignored if the path is a directory anyway.
		outputMediaFile = new File(context.getExternalFilesDir(null), folderName);
		if (!outputMediaFile.exists()) {
			if (!outputMediaFile.mkdirs()) {
				if (!outputMediaFile.isDirectory()) {
					Log.e("failed to create directory");
					return null;
				}
			}
		}

		// i.e.: SESSION_YYYYMMDD_HHMMSS
		final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss")
				.format(new Date());

		final String outputSessionName = outputMediaFile.getPath() + File.separator
				+ "SESSION_" + timeStamp;

		return outputSessionName;
	}

	/**
	 * frameCnt is passed through to MediaStreaming; without a running stream the result is an
	 * empty array.
	 */
	public synchronized String[] getRTSPClients(int frameCnt) {
		if (!is_streaming_started() || rtmp_thread == null)
			return new String[0];

		return rtmp_thread.getRTSPClients(frameCnt);
	}

	public synchronized int getRTSPFps(int frameCnt) {
		if (!is_streaming_started() || rtmp_thread == null)
			return 0;

		return rtmp_thread.getRTSPFps(frameCnt);
	}

	public synchronized int getRTSPBitRate(int frameCnt) {
		if (!is_streaming_started() || rtmp_thread == null)
			return 0;

		return rtmp_thread.getRTSPBitRate(frameCnt);
	}

	/**
	 * Changes only the current connection. Each reconnect in StreamThread reads the multicast
	 * settings from the config again.
	 */
	public synchronized void setMulticast(boolean isMulticast, String multicastIP, int ttl) {
		if (!is_streaming_started() || rtmp_thread == null)
			return;

		rtmp_thread.setMulticast(isMulticast, multicastIP, ttl);
	}

	/**
	 * Returns false while a run is active or before the surface is ready. Otherwise it resets the
	 * timing and status values, creates the worker objects the config asks for and starts the
	 * capture side. The workers themselves wait for the first key frame.
	 */
	private synchronized boolean startRec() {

		if (isRec()) {
			Log.e("isRec false");
			return false;
		}

		if (!is_surface_ready) {
			Log.w("<=startRec is_surface_ready surface is not ready yet");
			return false;
		}

		m_last_duration = 0;
		last_rtmp_status = -1;
		// Runs on each start, so a bitrate change made through ApplyVideoBitrate moves the restart
		// limit.
		calc_max_duration_for_restart();

		rtmp_url = mConfig.getUrl();
		mstart_time = SystemClock.elapsedRealtime();
		mstart_time_stat = SystemClock.elapsedRealtime();

		// Zero means unset; OnMediaCodecFrame fills these from the first buffers of the new run.
		mstart_pts = 0;
		mstart_sec_pts = 0;
		mstart_pts_a = 0;

		VideoStream mVStream = session.getVideoTrack();

		if (mVStream == null)
			return false;


		sRECORDING_ON = true;
		sRTMP_STATUS = -1;
		sREC_STATUS = -1;
		// Gives each run a timestamped session path in the mediacapture folder; that path is null
		// if the folder could not be created.
		Session.SetSessionName(getOutputSessionName(mContext, "mediacapture"));

		Session.SetClipin(0);

		if (mConfig.isStreaming()) {
			if (rtmp_thread == null) {
				rtmp_thread = new StreamThread();
			}

			// File sources feed streaming: each extractor thread pushes an H.264 file through
			// OnMediaCodecFrame, and the thread name marks the secondary one.
			if (mConfig.getVideoUseSrcFile() && mMediaExtractorThread == null) {

				mMediaExtractorThread = new Thread(new MediaExtractorWorker(), "MediaExtractor"); //$NON-NLS-1$
				mMediaExtractorThread.start();

			}

			if (mConfig.getSecVideoUseSrcFile() && mSecMediaExtractorThread == null) {

				mSecMediaExtractorThread = new Thread(new MediaExtractorWorker(), "MediaExtractorSec"); //$NON-NLS-1$
				mSecMediaExtractorThread.start();
			}
		} else {
			// Outputs that are not enabled lose their worker reference, so the is_*_started checks
			// report them as stopped.
			rtmp_thread = null;
		}

		if (mConfig.isRecording()) {
			if (rec_thread == null) {
				rec_thread = new RecThread();
			}

			if (mConfig.isUseSecRecord() && !mConfig.isUseSecControl() && rec_thread_sec == null) {
				rec_thread_sec = new RecThread();
				rec_thread_sec.setSecondaryMode(true);
			}
		} else {

			rec_thread = null;
			rec_thread_sec = null;
		}

		if (mConfig.isTranscoding()) {
			if (trans_thread == null && mConfig.getTransType() == MediaCaptureConfig.CaptureTransType.VT_HW_DEC)
				trans_thread = new TranscodeVideo(mContext, mConfig, mCallback);
		} else {
			trans_thread = null;
		}

		// The value -1 makes OnMediaCodecFrame measure the clock offset again from the next video
		// buffer.
		m_video_timeshift = -1;


		if (Build.VERSION.SDK_INT >= MNEW_VERSION) {

			mRenderer.startRecord();
		} else {

			try {
				session.setDestination(InetAddress.getByName("127.0.0.1"));

			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}

			mVStream.setDestinationAddress(session.getDestination());
			mVStream.setDestinationPorts(7700, 7701);
			try {
				mVStream.generateSessionDescription();
			} catch (IllegalStateException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			try {
				session.start();

				if (mConfig.isCaptureAudio() && mConfig.getStreamType() == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) {

					audioCapture = new AudioEncoderCore(mContext, mConfig, this, mCallback);
					audioCapture.start();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// misRec is set even if the session start above threw, because those exceptions are only
		// printed.
		misRec = true;

		return true;
	}

	/**
	 * Needs the GL view and the renderer, which exist only after Open's first layout pass.
	 * is_cam_preview 1 keeps the camera preview and 0 stops it. The method stops the renderer's
	 * recording, the muxers, the workers and the file extractors, then clears the SPS/PPS so that
	 * the next run waits for fresh codec config.
	 */
	private synchronized boolean stopRec(int is_cam_preview, int is_close) {

		if (mSurfaceView2 == null || mRenderer == null)
			return false;

		// The session is stopped and the preview rebuilt only below API 21 or when the preview
		// mode changes; for example, stopRec(1, 0) while the preview already runs leaves the
		// session alone.
		boolean restartPreview = Build.VERSION.SDK_INT < MediaCapture.MNEW_VERSION
				|| (is_cam_preview == 1) != misCamPreview;

		misCamPreview = is_cam_preview == 1;

		// misRec is cleared before the session check, so startRec can run again even when no
		// session exists.
		misRec = false;

		if (session == null)
			return false;

		if (restartPreview)
			session.stop();

		Log.v("stopRec is_cam_preview=" + is_cam_preview);

		if (Build.VERSION.SDK_INT >= MNEW_VERSION) {

			mRenderer.stopRecord();

			MP4Muxj mp4mux = session.GetMP4Mux(1);
			MP4Muxj mp4mux2 = session.GetMP4Mux(2);

			if (mp4mux != null) {

				if (mp4mux.IsStarted())
					mp4mux.stop();

			}
			if (mp4mux2 != null) {

				if (mp4mux2.IsStarted()) {
					mp4mux2.pause();
					mp4mux2.stop();
				}
			}
		}

		// Each worker is asked to stop with 10000 passed as its limit. The worker objects are
		// kept, and startRec reuses them when the config still needs them.
		if (rtmp_thread != null) {
			rtmp_thread.stop(10000);
		}

		if (rec_thread != null) {
			rec_thread.stop(10000);
		}

		if (rec_thread_sec != null) {
			rec_thread_sec.stop(10000);
		}

		if (trans_thread != null) {
			trans_thread.stop();
		}


		VideoStream mVStream = session.getVideoTrack();

		if (mVStream == null)
			return false;

		if (restartPreview) {

			if (is_cam_preview == 1 && mSurfaceView2 != null) {
				mRenderer.setCameraPreviewSize(widthSurface, heightSurface);

				try {
					mVStream.prepare_preview();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				mVStream.stop_preview();
			}
		}

		if (mMediaExtractorThread != null) {
			mMediaExtractorThread.interrupt();
			mMediaExtractorThread = null;
		}

		if (mSecMediaExtractorThread != null) {
			mSecMediaExtractorThread.interrupt();
			mSecMediaExtractorThread = null;
		}

		sRECORDING_ON = false;
		bbspspps = null;
		bbspspps_sec = null;

		// Only a stop that also ends the preview reports CAP_SURFACE_DESTROYED.
		if (is_cam_preview == 0) {
			if (mCallback != null)
				mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_SURFACE_DESTROYED));
		}

		// Completes the duration-limit restart from OnUpdateDuration. Since that path calls
		// stopRec(1, 0), the preview stays on and startRec begins a new run with fresh timestamps
		// and files.
		if (misRestart) {
			misRestart = false;

			if (is_cam_preview != 0)
				startRec();
		}

		return true;
	}

	boolean is_streaming_started() {

		if (rtmp_thread == null)
			return false;

		return rtmp_thread.is_started();
	}

	/**
	 * When a main recorder exists, only its state counts; the secondary recorder decides only when
	 * there is no main one.
	 */
	boolean is_recording_started() {

		if (rec_thread == null && rec_thread_sec == null)
			return false;

		if (rec_thread != null)
			return rec_thread.is_started();

		if (rec_thread_sec != null)
			return rec_thread_sec.is_started();

		return false;
	}

	boolean is_transcoding_started() {

		if (trans_thread == null)
			return false;

		return trans_thread.is_started();
	}

	/**
	 * Searches for a byte sequence inside an array.
	 *
	 * @param outerArray
	 *            the sequence to look into
	 * @param outerOffset
	 *            the index to start searching from
	 * @param smallerArray
	 *            the sequence to search for
	 * @return the index of the next occurrence, -1 if not found
	 */
	public int indexOf(byte[] outerArray, int outerOffset, byte[] smallerArray) {
		// Returns the first match at or after outerOffset. Searching {2,3} in {1,2,3,2,3} from
		// offset 2 skips index 2 (value 3) and returns 3. An outerOffset past the last possible
		// start returns -1.
		for (int i = outerOffset; i < outerArray.length - smallerArray.length
				+ 1; ++i) {
			boolean found = true;
			for (int j = 0; j < smallerArray.length; ++j) {
				if (outerArray[i + j] != smallerArray[j]) {
					found = false;
					break;
				}
			}
			if (found)
				return i;
		}
		return -1;
	}

	/**
	 * @param buf
	 *            buffer
	 * @return offset of the first IDR start code, i.e. the size of the SPS|PPS block to skip,
	 *         or the buffer length if none is found
	 */
	public int getSPSPPSsize(byte[] buf) {

		// Scans for 4-byte start codes and returns the offset of the first one whose NAL type, the
		// low 5 bits of the next byte, is 5. SPS at 0, PPS at 12 and an IDR at 20 give 20. The
		// bound offset < length - 4 keeps buf[offset + 4] inside the array.
		byte[] definition = new byte[] { 00, 00, 00, 01 };
		int offset = 0;

		while (offset >= 0 && offset < buf.length - 4) {
			offset = indexOf(buf, offset, definition);

			if (offset < 0 || offset >= buf.length - 4)
				break;

			int flag = buf[offset + 4] & 0x1F;
			Log.e("Found AVC startcode at " + offset + " flag " + flag);
			if (flag == 5) { // keyframe
				Log.e("SPS PPS size " + offset);
				return offset;
			}
			offset++;
		}
		// not found
		return buf.length;
	}

	/**
	 * Set by Open from the stream type; RecThread then writes mkv files instead of mp4.
	 */
	public boolean USE_RTSP_SERVER;
	/**
	 * Created only on startRec's pre-API-21 path in RTSP-server mode with audio capture; Start and
	 * Close use it only when it exists.
	 */
	AudioEncoderCore audioCapture = null;

	int nFrameNumV = 0;
	int nFrameNumA = 0;

	long m_apts_prev = 0;
	/**
	 * Decided from the audio format on the first audio buffer after each video codec config, and
	 * chooses how packet bytes are copied.
	 */
	Boolean m_is_aac = null;

	/**
	 * Offset in microseconds subtracted from video pts; -1 means it has not been measured yet for
	 * this run.
	 */
	long m_video_timeshift = -1;

	/**
	 * Called by the encoders and the file extractors, with stream_type 0 for video and any other
	 * value for audio. width tells the sources apart: secondary frames carry the configured
	 * secondary width plus one, so 640 arrives as 641. The method stores codec config, starts
	 * workers on key frames and queues copies, with pts in ms relative to the run's first buffer.
	 */
	@Override
	public void OnMediaCodecFrame(int stream_type, int width, ByteBuffer ai_buffer, MediaCodec.BufferInfo bufferInfo) {

		// If the first video pts is 10,000,000 µs and System.nanoTime()/1000 is 500,000,000, the
		// gap exceeds 3 s, so the shift is -490,000,000 and a later 10,033,000 becomes
		// 500,033,000. A gap of 3 s or less gives a shift of 0, and buffers with pts 0 are left
		// unchanged.
		if (stream_type == 0 && bufferInfo.presentationTimeUs != 0) {
			if (m_video_timeshift == -1) {
				if (Math.abs((System.nanoTime() / 1000) - bufferInfo.presentationTimeUs) > 3000000)
					m_video_timeshift = bufferInfo.presentationTimeUs - System.nanoTime() / 1000;
				else
					m_video_timeshift = 0;
				Log.v("=OnMediaCodecFrame TIMESHIFT stream_type=" + stream_type
						+ " bufferInfo.presentationTimeUs=" + bufferInfo.presentationTimeUs + " m_video_timeshift=" + m_video_timeshift);
			}
			bufferInfo.presentationTimeUs -= m_video_timeshift;
		}

		// A codec-config buffer is stored and never forwarded. It goes to the secondary slot when
		// its width carries the secondary tag.
		if (stream_type == 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
			if (mConfig.isUseSec() && mConfig.getSecVideoWidth() + 1 == width) {
				bbspspps_sec = ByteBuffer.allocate(ai_buffer.remaining());
				byte[] copy_buffer = new byte[ai_buffer.remaining()];
				ai_buffer.duplicate().get(copy_buffer);
				bbspspps_sec.put(copy_buffer, ai_buffer.position(), bufferInfo.size);
			}
			else {
				bbspspps = ByteBuffer.allocate(ai_buffer.remaining());
				byte[] copy_buffer = new byte[ai_buffer.remaining()];
				ai_buffer.duplicate().get(copy_buffer);
				bbspspps.put(copy_buffer, ai_buffer.position(), bufferInfo.size);
			}

			m_apts_prev = 0;
			m_is_aac = null;

			return;
		}

		// Video is held back until the SPS/PPS exist, for both encoders when a secondary stream is
		// configured; audio needs only the main config.
		boolean rtsp_ok = (bbspspps != null);
		if (mConfig.isUseSec() && stream_type == 0) {
			rtsp_ok = (bbspspps != null && bbspspps_sec != null);
		}

		// Check if I-frame with new sps pps settings is received
		if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 && rtsp_ok && stream_type == 0) {

			// Each worker that exists but has not started receives the SPS/PPS and is started
			// here, so the first video frame it queues is this key frame.
			if (rtmp_thread != null
					&& mConfig.isStreaming()
					&& !rtmp_thread.is_started()) {

				// The put that filled the buffer left its position at the end, and putSPSPPS
				// copies only the remaining bytes, so the buffer is rewound first.
				bbspspps.rewind();
				rtmp_thread.putSPSPPS(bbspspps);

				if (bbspspps_sec != null) {
					bbspspps_sec.rewind();
					rtmp_thread.putSPSPPS_sec(bbspspps_sec);
				}

				rtmp_thread.start();
			}

			if (rec_thread != null
					&& mConfig.isRecording()
					&& !rec_thread.is_started()) {

				bbspspps.rewind();
				rec_thread.putSPSPPS(bbspspps);

				rec_thread.start();
			}

			if (rec_thread_sec != null
					&& mConfig.isRecording()
					&& mConfig.isUseSecRecord()
					&& bbspspps_sec != null
					&& !rec_thread_sec.is_started()) {

				bbspspps_sec.rewind();
				rec_thread_sec.putSPSPPS(bbspspps_sec);

				rec_thread_sec.start();
			}

			if (trans_thread != null
					&& mConfig.isTranscoding()
					&& !trans_thread.is_started()) {

				bbspspps.rewind();
				trans_thread.putSPSPPS(bbspspps);

				trans_thread.start(0);
			}
		}

		if (!rtsp_ok)
			return;

		// Nothing is queued while no worker runs, which also keeps mstart_pts unset until the
		// first worker has started.
		if (!is_streaming_started() &&
				!is_recording_started() &&
				!is_transcoding_started())
			return;

		// The first buffer of either kind fixes the zero point for all later pts in this run.
		if (mstart_pts == 0) {
			mstart_pts = bufferInfo.presentationTimeUs / 1000;
		}

		// The secondary stream gets its own zero point, taken from its first tagged buffer.
		if (mstart_sec_pts == 0 && mConfig.getSecVideoWidth() + 1 == width) {
			mstart_sec_pts = bufferInfo.presentationTimeUs / 1000;
		}

		// The transcoder gets only main-width video; its pts is clamped at 0 like all the others.
		if (stream_type == 0
				&& trans_thread != null
				&& is_transcoding_started()
				&& width == mConfig.getVideoWidth()) {
			byte[] copy_buffer = new byte[ai_buffer.remaining()];
			ai_buffer.duplicate().get(copy_buffer);

			VideoFrame vf = new VideoFrame();
			vf.framebuf = ByteBuffer.allocate(ai_buffer.remaining());
			vf.framebuf.put(copy_buffer, ai_buffer.position(),
					bufferInfo.size);
			vf.frame_size = bufferInfo.size;
			vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
			vf.width = width;
			vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
			if (vf.pts < 0) {
				vf.pts = 0;
			}

			trans_thread.putFrame(vf);
		}

		if (stream_type == 0) {
			byte[] copy_buffer = new byte[ai_buffer.remaining()];
			ai_buffer.duplicate().get(copy_buffer);

			// Main frames are always streamed, while secondary frames are streamed only when the
			// stream type is not RTMP publish.
			if (is_streaming_started()
					&& (mConfig.getSecVideoWidth() + 1 != width || mConfig.getStreamType() != MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val())) {
				VideoFrame vf = new VideoFrame();
				vf.framebuf = ByteBuffer.allocate(ai_buffer.remaining());
				vf.framebuf.put(copy_buffer, ai_buffer.position(),
						bufferInfo.size);
				vf.frame_size = bufferInfo.size;
				vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
				vf.width = width;
				vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
				if (vf.pts < 0) {
					vf.pts = 0;
				}

				rtmp_thread.putVideo(vf);
			}

			// Main-width frames go to the main recorder. Any other width goes to a running
			// secondary recorder, with the +1 tag removed and the pts measured from the secondary
			// start.
			if (is_recording_started()) {
				if (width == mConfig.getVideoWidth()) {
					ai_buffer.rewind();
					// convert
					VideoFrame vf = new VideoFrame();
					vf.framebuf = ByteBuffer.allocate(ai_buffer.remaining());
					vf.framebuf.put(copy_buffer, ai_buffer.position(),
							bufferInfo.size);
					vf.frame_size = bufferInfo.size;
					vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
					vf.width = width;
					vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_pts;
					if (vf.pts < 0) {
						vf.pts = 0;
					}
					// With only the secondary recorder running there is no main recorder.
					if (rec_thread != null)
						rec_thread.putVideo(vf);
				}
				else if (rec_thread_sec != null && rec_thread_sec.is_started()) {
					ai_buffer.rewind();
					// convert
					VideoFrame vf = new VideoFrame();
					vf.framebuf = ByteBuffer.allocate(ai_buffer.remaining());
					vf.framebuf.put(copy_buffer, ai_buffer.position(),
							bufferInfo.size);
					vf.frame_size = bufferInfo.size;
					vf.is_key = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0;
					vf.width = width - 1;
					vf.pts = bufferInfo.presentationTimeUs / 1000 - mstart_sec_pts;
					if (vf.pts < 0) {
						vf.pts = 0;
					}
					rec_thread_sec.putVideo(vf);
				}
			}
		} else {

			// audio
			if (m_is_aac == null)
				m_is_aac = (mConfig.getAudioFormat().equals("audio/mp4a-latm"));

			// AAC bytes are copied out through a duplicate, so ai_buffer's position stays
			// untouched; other formats are read straight from the buffer's backing array.
			byte[] aac_buffer = m_is_aac ? new byte[ai_buffer.remaining()] : null;
			if (m_is_aac)
				ai_buffer.duplicate().get(aac_buffer);

			// Half the gap between the first audio buffer and mstart_pts is subtracted from all
			// audio. With a zero point of 1000 ms and audio starting at 1200 ms, the offset is 100
			// and that buffer gets pts 100. A zero result is stored as -1 so it is not recomputed,
			// which adds 1 ms.
			if (mstart_pts_a == 0) {
				mstart_pts_a = (bufferInfo.presentationTimeUs / 1000 - mstart_pts) / 2;
				if (mstart_pts_a == 0)
					mstart_pts_a = -1;
			}
			long apts = (bufferInfo.presentationTimeUs / 1000 - mstart_pts - mstart_pts_a);
			if (apts < 0)
				apts = 0;

			m_apts_prev = apts;

			// Audio is routed by the same width tag as video: the main width goes to the stream
			// and the main recorder, and other widths go to the secondary recorder.
			if (is_streaming_started()
					&& width == mConfig.getVideoWidth()) {

				AudioPacket ap = new AudioPacket();
				ap.bb = ByteBuffer.allocate(bufferInfo.size);
				if (m_is_aac)
					ap.bb.put(aac_buffer, bufferInfo.offset,
							bufferInfo.size);
				else
					ap.bb.put(ai_buffer.array(), ai_buffer.arrayOffset(),
						bufferInfo.size);

				ap.pts = apts;
				rtmp_thread.putAudio(ap);
			}

			if (is_recording_started()) {
				if (width == mConfig.getVideoWidth()) {

					AudioPacket ap = new AudioPacket();
					ap.bb = ByteBuffer.allocate(bufferInfo.size);
					if (m_is_aac)
						ap.bb.put(aac_buffer, bufferInfo.offset,
							bufferInfo.size);
					else
						ap.bb.put(ai_buffer.array(), ai_buffer.arrayOffset(),
							bufferInfo.size);

					ap.pts = apts;
					if (rec_thread != null)
						rec_thread.putAudio(ap);
				}
				else if (rec_thread_sec != null && rec_thread_sec.is_started()) {

					AudioPacket ap = new AudioPacket();
					ap.bb = ByteBuffer.allocate(bufferInfo.size);
					if (m_is_aac)
						ap.bb.put(aac_buffer, bufferInfo.offset,
							bufferInfo.size);
					else
						ap.bb.put(ai_buffer.array(), ai_buffer.arrayOffset(),
							bufferInfo.size);

					ap.pts = apts;
					rec_thread_sec.putAudio(ap);
				}
			}
		}

		// At most every 500 ms the time since startRec is reported, which can also trigger the
		// duration-limit restart in OnUpdateDuration.
		if (SystemClock.elapsedRealtime() - mstart_time_stat > 500) {
			mstart_time_stat = SystemClock.elapsedRealtime();
			OnUpdateDuration(mstart_time_stat - mstart_time, false);
		}
	}

	/**
	 * Input path for frames that arrive already wrapped. Flag bit 4 marks SPS/PPS, which are
	 * stored and passed to every existing worker, each of which is started. There is no secondary
	 * stream here, and pts values are used as given.
	 */
	@Override
	public void OnMediaFrameVideo(VideoFrame vf) {

		if ((vf.flags & 4) != 0) { // SPS|PPS config frame
			bbspspps = ByteBuffer.allocate(vf.framebuf.remaining());
			bbspspps.put(vf.framebuf);

			if (rtmp_thread != null) {
				bbspspps.rewind();
				rtmp_thread.putSPSPPS(bbspspps);
				rtmp_thread.start();
			}

			if (rec_thread != null) {
				bbspspps.rewind();
				rec_thread.putSPSPPS(bbspspps);
				rec_thread.start();
			}

			if (trans_thread != null) {
				bbspspps.rewind();
				trans_thread.putSPSPPS(bbspspps);
				trans_thread.start(0);
			}

			return;
		}

		// A key frame starts any worker that is not running yet, using the SPS/PPS stored last.
		if (vf.is_key) {

			if (rtmp_thread != null && !rtmp_thread.is_started()) {
				bbspspps.rewind();
				rtmp_thread.putSPSPPS(bbspspps);
				rtmp_thread.start();
			}

			if (rec_thread != null && !rec_thread.is_started()) {
				bbspspps.rewind();
				rec_thread.putSPSPPS(bbspspps);
				rec_thread.start();
			}

			if (trans_thread != null && !trans_thread.is_started()) {
				bbspspps.rewind();
				trans_thread.putSPSPPS(bbspspps);
				trans_thread.start(0);
			}
		}

		if (!is_streaming_started() &&
				!is_recording_started() &&
				!is_transcoding_started())
			return;


		// The transcoder always gets a copy, and the recorder gets one when streaming also runs.
		// The stream thread, or else the recorder, keeps the original, so no two threads share one
		// ByteBuffer and its position.
		if (trans_thread != null) {
			VideoFrame vfc = new VideoFrame(vf);
			vfc.framebuf = ByteBuffer.allocate(vf.framebuf.limit());

			vf.framebuf.rewind();
			vfc.framebuf.put(vf.framebuf);

			trans_thread.putFrame(vfc);
		}

		if (is_recording_started()){

			if (is_streaming_started()) {

				VideoFrame vfc = new VideoFrame(vf); // copy of the frame for the recording thread
				vfc.framebuf = ByteBuffer.allocate(vf.framebuf.limit());

				vf.framebuf.rewind();
				vfc.framebuf.put(vf.framebuf);

				rec_thread.putVideo(vfc);

			} else {

				rec_thread.putVideo(vf);
			}
		}

		if (is_streaming_started()){
			rtmp_thread.putVideo(vf);
		}


		if (SystemClock.elapsedRealtime() - mstart_time_stat > 500) {
			mstart_time_stat = SystemClock.elapsedRealtime();
		}
	}

	/**
	 * As with video, the recorder gets a copy when the stream thread also takes the packet, and
	 * the stream thread keeps the original.
	 */
	@Override
	public void OnMediaFrameAudio(AudioPacket ap) {

		if (!is_streaming_started() &&
				!is_recording_started())
			return;


		if (is_recording_started()) {
			if (is_streaming_started()) {
				// convert
				AudioPacket ap_copy = new AudioPacket();
				ap_copy.duration = ap.duration;
				ap_copy.pts = ap.pts;
				ap_copy.bb = ByteBuffer.allocate(ap.bb.limit());

				ap.bb.rewind();
				ap_copy.bb.put(ap.bb);

				rec_thread.putAudio(ap_copy);
			} else {
				rec_thread.putAudio(ap);
			}
		}

		if (is_streaming_started())
			rtmp_thread.putAudio(ap);
	}

	/**
	 * With the limit at 16245 s, a restart fires once value reaches 16,245,000 ms. From API 21 it
	 * also needs more than 2000 frames waiting in the stream thread's video queue. misRestart
	 * blocks repeats until stopRec clears it.
	 */
	@Override
	public void OnUpdateDuration(long value /* Milliseconds */, boolean isStop) {

		m_last_duration = value;
		if (mCallback != null)
			mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_TIME));

		// restart when the maximum duration is reached
		if ((Build.VERSION.SDK_INT < MNEW_VERSION || getVideoPackets() > 2000) && !misRestart && MAX_DURATION_RESTART_SEC <=  m_last_duration / 1000) {
			Log.v("=OnUpdateDuration need restart MAX_DURATION_RESTART_SEC=" + MAX_DURATION_RESTART_SEC
					+ " m_last_duration sec=" + m_last_duration / 1000);
			misRestart = true;

			stopRec(1, 0);
		}
	}

	/**
	 * Stops all outputs and the preview.
	 */
	@Override
	public void OnCameraDied() {

		Log.v("=OnCameraDied");

		stopRec(0, 0);
	}

	/**
	 * The texture is posted to handler_msg, so cameraSurfaceReady runs on the thread that created
	 * the handler, not on the caller's thread.
	 */
	@Override
	public void OnCameraSurfaceReady(SurfaceTexture surfaceTexture) {

		Message m = handler_msg.obtainMessage();
		m.arg1 = MSG_SET_SURFACE_TEXTURE;
		m.arg2 = 0;
		m.obj = surfaceTexture;
		handler_msg.sendMessage(m);
	}

	/**
	 * The preview size follows the GL view, with its sides swapped for a nonzero orientation: a
	 * 720x1280 view at orientation 90 gives 1280x720. The method then attaches the texture, marks
	 * the surface ready, starts the preview, and calls Start again if capture was already Started.
	 */
	public void cameraSurfaceReady(SurfaceTexture surfaceTexture) {
		Log.v("=>cameraSurfaceReady");

		widthSurface = 0;
		heightSurface = 0;
		widthSurface = mConfig.getVideoOrientation() == 0 ? mSurfaceView2.getWidth() : mSurfaceView2.getHeight();
		heightSurface = mConfig.getVideoOrientation() == 0 ? mSurfaceView2.getHeight() : mSurfaceView2.getWidth();
		Log.i("=cameraSurfaceReady surface aspect prevW=" + widthSurface + " prevH=" + heightSurface);

		if (mRenderer != null)
			mRenderer.setCameraPreviewSize(widthSurface, heightSurface);

		// Clearing this makes the stopRec(1, 0) in preparePreview see a mode change, so it stops
		// the session and builds the preview on the new texture.
		misCamPreview = false;
		handleSetSurfaceTexture(surfaceTexture);

		is_surface_ready = true;
		// A RuntimeException while starting the preview is reported as CAP_PREVIEW_START_FAILED
		// instead of being thrown.
		try {
			preparePreview();
		} catch (RuntimeException e) {

			if (mCallback != null)
				mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_PREVIEW_START_FAILED));
		}


		// misRec is cleared first, because startRec would otherwise refuse to run.
		if (statePlayer == CaptureState.Started) {

			Log.v("=cameraSurfaceReady force Start");
			misRec = false;
			Start();
		}

		Log.v("<=cameraSurfaceReady");
	}

	/**
	 * Only newstate 0 while Started has an effect. misRec is cleared at once, and startRec is
	 * posted to the handler thread, where it runs only if an output is still enabled.
	 */
	@Override
	public void OnRenderStateChanged(int newstate) {
		// this function is called from another thread
		Log.v("=>OnRenderStateChanged newstate=" + newstate);

		if (newstate == 0 && statePlayer == CaptureState.Started) {

			Log.v("=OnRenderStateChanged newstate=" + newstate + " force start!!! ");

			misRec = false;

			Message m = handler_msg.obtainMessage();
			m.arg1 = MSG_APP_REC_STATE_START;
			handler_msg.sendMessage(m);
		}

		Log.v("<=OnRenderStateChanged newstate=" + newstate);
	}

	/**
	 * Returns at once if the preview already runs. Otherwise it starts the preview through
	 * stopRec(1, 0) and reports CAP_SURFACE_CREATED.
	 */
	private void preparePreview() {
		Log.v("=>preparePreview session=" + session);

		if (misCamPreview) {
			Log.v("<=preparePreview already done");
			return;
		}

		stopRec(1, 0);

		if (mCallback != null)
			mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_SURFACE_CREATED));
	}

	/**
	 * Registers this view for frame callbacks and gives the texture to the session's video track;
	 * Open must already have built the session.
	 */
	private void handleSetSurfaceTexture(SurfaceTexture st) {
		st.setOnFrameAvailableListener(this);
		Log.v("handleSetSurfaceTexture SurfaceTexture=" + st);
		VideoStream mVStream = session.getVideoTrack();
		mVStream.setPreviewTexture(st);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * Stores the new bitrate in the config, so later connections, files and restart limits use it,
	 * and passes it to the renderer.
	 */
	public void ApplyVideoBitrate(int vbitrate, boolean is_sec) {

		if (!is_sec) {

			mConfig.setVideoBitrate(vbitrate);
		}
		else {

			mConfig.setSecVideoBitrate(vbitrate);
		}
		mRenderer.ApplyBitrate(vbitrate, is_sec);
	}

	/**
	 * Plays an H.264 file in real time into OnMediaCodecFrame and loops at its end; the thread
	 * name chooses between the main and secondary file and width tag.
	 */
	class MediaExtractorWorker implements Runnable {
		MediaExtractor mediaExtractor = null;
		boolean configSent = false;
		boolean isRunning = true;
		boolean isSecond = false;

		@Override
		public void run() {

			try {

				// Must match the thread name that startRec gives the secondary extractor.
				isSecond = "MediaExtractorSec".equals(Thread.currentThread().getName());

				mediaExtractor = new MediaExtractor();

				String fname = !isSecond ? mConfig.getVideoSrcFilePath() : mConfig.getSecVideoSrcFilePath();
				mediaExtractor.setDataSource(fname);
				int numTracks = mediaExtractor.getTrackCount();
				int trackIndex = 0;
				for (; trackIndex < numTracks; trackIndex++) {
					Log.d(Thread.currentThread().getName()
							+ ": Found track "
							+ trackIndex
							+ " "
							+ mediaExtractor.getTrackFormat(trackIndex)
							.getString(MediaFormat.KEY_MIME));

					// The first video/avc track is selected; a file without one leaves trackIndex
					// equal to numTracks.
					if ("video/avc"
							.equals(mediaExtractor.getTrackFormat(trackIndex)
									.getString(MediaFormat.KEY_MIME))) {

						mediaExtractor.selectTrack(trackIndex);

						Log.d(Thread.currentThread().getName()
								+ ": H264 track "
								+ trackIndex + " set");
						break;
					}
				}

				// The read loop is skipped, but the extractor is still released below.
				if (trackIndex == numTracks) {
					Log.e("No H264 video track in file " + fname);

					if (mCallback != null)
						mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_FILESTREAM_START_FAILED));

					isRunning = false;
				}

				// One reusable buffer holds each sample; OnMediaCodecFrame copies out whatever it
				// keeps before the next read.
				ByteBuffer videoBuffer = ByteBuffer.allocate(1000000);
				long mlast_pts = 0;

				while (isRunning && !Thread.interrupted()) {
					MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

					bufferInfo.size = mediaExtractor.readSampleData(videoBuffer,
							0);
					if (bufferInfo.size < 0) { // no more samples, loop the file
						Log.e(Thread.currentThread().getName()
								+ ": EOS, seek to start");
						// After the seek, configSent and mlast_pts are reset, so the next key
						// frame is flagged as codec config again and pacing restarts from 0.
						mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

						mediaExtractor.advance();

						configSent = false;
						mlast_pts = 0;

						continue;

					} else { // mark keyframes, the first one also carries the codec config

						// BUFFER_FLAG_SYNC_FRAME has the same value as BUFFER_FLAG_KEY_FRAME, so
						// OnMediaCodecFrame treats these samples as key frames. The first one,
						// also flagged CODEC_CONFIG, is stored there as the SPS/PPS buffer instead
						// of being forwarded.
						bufferInfo.flags = 0;
						if ((mediaExtractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
							bufferInfo.flags = MediaCodec.BUFFER_FLAG_SYNC_FRAME;
							if (!configSent) {
								bufferInfo.flags |= MediaCodec.BUFFER_FLAG_CODEC_CONFIG;
								configSent = true;
							}
						}
					}

					bufferInfo.presentationTimeUs = mediaExtractor.getSampleTime();

					try {
						// Sleeps for the gap between sample times: 1,033,333 µs after 1,000,000 µs
						// sleeps 33 ms. The first sample after a start or a loop sleeps for its
						// whole timestamp, and a backward step does not sleep.
						long sleepTimeUs = bufferInfo.presentationTimeUs - mlast_pts;

						if (sleepTimeUs < 0) {
							Log.w("backward timestamps");
							sleepTimeUs = 0;
						}

						Thread.sleep(sleepTimeUs / 1000);
						mlast_pts = bufferInfo.presentationTimeUs;
					} catch (InterruptedException e) {
						e.printStackTrace();
						// An interrupt from stopRec ends the loop, though the current sample is
						// still passed on below.
						isRunning = false;
					}

					bufferInfo.offset = 0;

					// The secondary extractor adds 1 to the secondary width, which is the tag
					// OnMediaCodecFrame uses to route its frames.
					OnMediaCodecFrame(0, !isSecond ? mConfig.getVideoWidth() : mConfig.getSecVideoWidth() + 1,
							videoBuffer, bufferInfo);

					mediaExtractor.advance();

				}

			} catch (IOException e1) {

				if (mCallback != null)
					mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_FILESTREAM_START_FAILED));

				e1.printStackTrace();
			}

			Log.d(Thread.currentThread().getName() + ": Worker exited");
			// Runs after both a normal exit and an IOException.
			mediaExtractor.release();
			mediaExtractor = null;
		}
	}

	/**
	 * Dispatches on msg.arg1, not msg.what, and runs on the thread that constructed MediaCapture.
	 */
	public class MediaCaptureHandler extends Handler {

		public MediaCaptureHandler() {

		}

		@Override
		public void handleMessage(Message msg) {

			Log.v("handleMessage arg1=" + msg.arg1);

			switch (msg.arg1) {
				case MSG_APP_REC_STATE:
					// Applies the current preview mode again through stopRec; StopRecThread posts
					// this after it stops the session.
					stopRec(misCamPreview ? 1 : 0, 0);
					break;

				case MSG_APP_ZOOM_STATE:
					if (session != null) {
						VideoStream mVStream = session.getVideoTrack();
						if (mVStream != null) {
							mVStream.getZoomVal();
						}
					}
					break;

				case MSG_SET_SURFACE_TEXTURE:

					// cameraSurfaceReady is reached only through this message, so it runs on the
					// handler's thread.
					cameraSurfaceReady((SurfaceTexture) msg.obj);

					break;

				case MSG_APP_REC_STATE_START:

					if (statePlayer == CaptureState.Started &&
							(mConfig.isStreaming() || mConfig.isRecording() || mConfig.isTranscoding())) {
						startRec();
					}

					break;
				default:
					return;
			}

		}
	};

	/**
	 * Owns the network sink. The capture callbacks append to the two copy-on-write queues, and
	 * runt connects and reconnects the MediaStreaming sink, sends the header once per connection,
	 * then sends queued frames one per pass in pts order.
	 */
	public class StreamThread extends ThreadHelper {
		MediaStreaming lrv_stream = null;
		ByteBuffer lrv_firstbuffer = null; // sps pps for video
		ByteBuffer lrv_firstbuffer_sec = null; // sps pps for sec video

		public long last_pts_video = 0;
		public long last_pts_audio = 0;
		public int nstat_reconnect_count = 0;

		/**
		 * Copy-on-write lists, so the capture callbacks can append while runt reads and removes
		 * the head without extra locking.
		 */
		public CopyOnWriteArrayList<VideoFrame> listFrames_v = new CopyOnWriteArrayList<VideoFrame>();
		public CopyOnWriteArrayList<AudioPacket> listFrames_a = new CopyOnWriteArrayList<AudioPacket>();

		public StreamThread() {

		}

		/**
		 * Copies only the bytes between position and limit, so the caller must rewind the buffer
		 * first.
		 */
		public int putSPSPPS(ByteBuffer framebuf) {
			Log.d("video sps/pps");
			lrv_firstbuffer = ByteBuffer.allocate(framebuf.remaining());
			lrv_firstbuffer.put(framebuf);
			return 0;
		}

		public int putSPSPPS_sec(ByteBuffer framebuf) {

			lrv_firstbuffer_sec = ByteBuffer.allocate(framebuf.remaining());
			lrv_firstbuffer_sec.put(framebuf);
			return 0;
		}

		public int putVideo(VideoFrame vf) {
			listFrames_v.add(vf);
			return 0;
		}

		public int putAudio(AudioPacket ap) {
			listFrames_a.add(ap);
			return 0;
		}

		public String[] getRTSPClients(int frameCnt) {
			if (lrv_stream != null)
				return lrv_stream.getRTSPClients(frameCnt);
			return new String[0];
		}

		public int getRTSPFps(int frameCnt) {
			if (lrv_stream != null)
				return lrv_stream.getRTSPFps(frameCnt);
			return 0;
		}

		public int getRTSPBitRate(int frameCnt) {
			if (lrv_stream != null)
				return lrv_stream.getRTSPBitRate(frameCnt);
			return 0;
		}

		public void setMulticast(boolean isMulticast, String multicastIP, int ttl) {
			if (lrv_stream != null)
				lrv_stream.setMulticast(isMulticast, multicastIP, ttl);
		}

		public void setSecureStreaming(boolean secure, String sslCert, String sslKey) {

			if (lrv_stream != null)
				lrv_stream.setSecureStreaming(secure, sslCert, sslKey);
		}

		/**
		 * Runs until the thread is stopped. On exit it closes the sink and clears the queues and
		 * SPS/PPS, so a later start needs new SPS/PPS from a key frame.
		 */
		@Override
		public void runt() {
			int v_frames = 0;
			boolean isAudioEnabled = mConfig.isCaptureAudio();
			int audioSamplingRate = mConfig.getAudioSamplingRate();
			long latency = 0;

			Log.v("=>stream thread runt is started " + is_started() + " lrv_firstbuffer: " + lrv_firstbuffer
					+ " isAudioEnabled=" + isAudioEnabled + " samplingRate=" + audioSamplingRate +
					" isRTSP=" + (mConfig.getStreamType() == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())
			);

			while (is_started()) {

				// Nothing can be sent without SPS/PPS, so the thread polls every 100 ms.
				if (lrv_firstbuffer == null) {
					Log.w("No firstbuffer, spinning");
					sleep(100);
					continue;
				}

				// With audio enabled, one stream may run ahead by up to latency ms (300 for an
				// RTSP server, else 0) while the other queue is empty. With only video queued,
				// last video 5000 and last audio 4800, under RTSP 5000 < 5100, so video is sent;
				// at 5200 the thread sleeps 10 ms and waits for audio.
				if (listFrames_v.size() < 1 || (isAudioEnabled && listFrames_a.size() < 1)) {
					latency = 0;
					if (mConfig.getStreamType() == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val())
						latency = 300;

					if ((listFrames_v.size() <= 0 || last_pts_video >= last_pts_audio + latency)
							&& (!isAudioEnabled || listFrames_a.size() <= 0 || last_pts_video + latency <= last_pts_audio)) {
						sleep(10);
						continue;
					}
				}

				int err = 0;

				// Connects whenever there is no open sink, both on the first pass and after an
				// error has stopped it.
				if (!(lrv_stream != null && lrv_stream.isStarted())) {
					if (lrv_stream == null) {

						lrv_stream = new MediaStreaming();
					}

					// While the network is off or the status is -999, frames are dropped every 100
					// ms. -999 is kept, and any other status becomes -1.
					if (!sNETWORK_ON || sRTMP_STATUS == -999) {
						if (sRTMP_STATUS != -999) {
							sRTMP_STATUS = -1;
						}
						sleep(100);
						listFrames_v.clear();
						listFrames_a.clear();
						continue;
					}

					int streaming_vbitrate = mConfig.getVideoBitrate();

					// AAC LC (0x1000), the sampling rate's index in AUDIO_SAMPLING_RATES shifted left
					// by 7 and the channel count shifted left by 3; 8000 Hz stereo gives 0x1590.
					int freqIdx = 0;
					while (freqIdx < 12 && AudioEncoderCore.AUDIO_SAMPLING_RATES[freqIdx] != audioSamplingRate) freqIdx++;
					int audioParams = ((mConfig.getAudioChannels() << 3) | (freqIdx << 7) | 0x1000);

					lrv_stream.setMulticast(mConfig.getMulticastEnabled(), mConfig.getMulticastIP(), mConfig.getMulticastTTL());
					lrv_stream.setSecureStreaming(mConfig.getSecureStreamingEnabled(), mConfig.getSSLCert(), mConfig.getSSLKey());

					lrv_stream.setUrl(rtmp_url);
					lrv_stream.setServerType(mConfig.getStreamType());
					lrv_stream.setVideoParams(
							mConfig.getVideoWidth(), mConfig.getVideoHeight(),
							mConfig.getVideoFramerate(), streaming_vbitrate);
					if (mConfig.isUseSec())
						lrv_stream.setVideoParams_sec(mConfig.getSecVideoWidth() + 1, mConfig.getSecVideoHeight(),
								mConfig.getSecVideoFramerate(), mConfig.getSecVideoBitrate());

					lrv_stream.setAudioParams(
							isAudioEnabled,
							audioSamplingRate,
							audioParams,
							mConfig.getAudioFormat().equals("audio/g711-mlaw") ? 65542 : 86018); // codec id: G.711 mu-law or AAC

					// starting the stream processor
					err = lrv_stream.start();

					// Counted before the result is checked, so failed attempts are included.
					++nstat_reconnect_count;
					// Every failed attempt backs off; the error is reported only when it changes.
					boolean changed = sRTMP_STATUS != err;
					sRTMP_STATUS = err;
					if (err != 0) {
						if (mCallback != null && changed)
							mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
						listFrames_v.clear();
						listFrames_a.clear();

						// A start result of -5 waits 10 s before the next attempt and any other
						// failure waits 2 s; queued frames are dropped, so the retry begins with
						// fresh ones.
						if (sRTMP_STATUS == -5) {
							sleep(10000);
						} else {
							sleep(2000);
						}

						continue;
					}

					// A connection that took long enough to queue more than 100 frames of either
					// kind drops them, and the next pass starts from new frames.
					if (listFrames_v.size() > 100 || listFrames_a.size() > 100) {
						listFrames_v.clear();
						listFrames_a.clear();
						continue;
					}
				}

				// The SPS/PPS header goes out once per connection, before any frame.
				if (!lrv_stream.isHead()) {
					lrv_stream.putHeaderVideo(lrv_firstbuffer, lrv_firstbuffer_sec);
				}

				VideoFrame vf = null;
				if (listFrames_v.size() > 0) {
					vf = listFrames_v.get(0);
				}

				AudioPacket ap = null;
				if (isAudioEnabled && listFrames_a.size() > 0) {
					ap = listFrames_a.get(0);
				}

				// An absent head counts as Long.MAX_VALUE, so the other kind is sent.
				long pts_cur_v = Long.MAX_VALUE;
				long pts_cur_a = Long.MAX_VALUE;

				if (vf != null) {
					pts_cur_v = vf.pts;
				}
				if (ap != null) {
					pts_cur_a = ap.pts;
				}

				int lrv_frames_v = listFrames_v.size();
				int lrv_frames_a = listFrames_a.size();

				if (v_frames % 100 == 0)
					Log.v("=stream thread put v_frames=" + v_frames
							+ " pts_v=" + pts_cur_v + " pts_a=" + pts_cur_a
							+ " vf.is_key=" + (vf != null ? vf.is_key : false)
							+ " cnt_v=" + lrv_frames_v + " cnt_a=" + lrv_frames_a);

				// The earlier head goes out, and on equal pts audio goes first: video at 1000 and
				// audio at 990 sends the audio packet.
				if (pts_cur_v < pts_cur_a) {
					ap = null;
				} else {
					vf = null;
				}

				if (vf != null) {

					last_pts_video = vf.pts;

					err = lrv_stream.putVideo(vf);
					listFrames_v.remove(0);
					v_frames++;
				}

				if (ap != null) {

					last_pts_audio = ap.pts;

					err = lrv_stream.putAudio(ap);
					listFrames_a.remove(0);
				}

				// A backlog over 1500 video or 3000 audio frames is dropped and reported as error
				// -12.
				if (lrv_frames_v > 1500 || lrv_frames_a > 3000) {
					err = -12;
					listFrames_v.clear();
					listFrames_a.clear();
				}

				// The callback is told only when the status changes to a nonzero value.
				if (sRTMP_STATUS != err) {
					sRTMP_STATUS = err;
					if (mCallback != null && err != 0)
						mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
				}

				// Any error other than -999 closes the sink, so the next pass reconnects.
				if (err != 0 && err != -999) {
					Log.e("=stream thread "+ " runt sRTMP_STATUS err=" + err);

					lrv_stream.stop();
				}
			}

			// Closes the sink and clears the queues and SPS/PPS when the thread stops.
			if (lrv_stream != null) {
				lrv_stream.stop();
				lrv_stream = null;
			}

			listFrames_v.clear();
			listFrames_a.clear();

			lrv_firstbuffer = null;
			lrv_firstbuffer_sec = null;

			Log.v("<=stream thread runt");
		}

	}

	/**
	 * Uses the same queues and interleaving as StreamThread, but its sink is a MediaRec file
	 * writer. Each file is written under a dot-prefixed temporary name and renamed when closed.
	 * Files are split on request, by time, by size or at the size cap, always at a key frame. With
	 * is_sec set it uses the secondary settings, status and statistics.
	 */
	public class RecThread extends ThreadHelper {
		MediaRec lrv_stream = null;
		ByteBuffer lrv_firstbuffer = null; // sps pps for video

		public long last_pts_video = 0;
		public long last_pts_audio = 0;
		public int nstat_reconnect_count = 0;

		public boolean is_sec = false;

		public CopyOnWriteArrayList<VideoFrame> listFrames_v = new CopyOnWriteArrayList<VideoFrame>();
		public CopyOnWriteArrayList<AudioPacket> listFrames_a = new CopyOnWriteArrayList<AudioPacket>();

		public RecThread() {

		}

		public void setSecondaryMode(boolean is_sec) {

			this.is_sec = is_sec;
		}

		public int putSPSPPS(ByteBuffer framebuf) {

			lrv_firstbuffer = ByteBuffer.allocate(framebuf.remaining());
			lrv_firstbuffer.put(framebuf);
			return 0;
		}

		public int putVideo(VideoFrame vf) {
			listFrames_v.add(vf);
			return 0;
		}

		public int putAudio(AudioPacket ap) {
			listFrames_a.add(ap);
			return 0;
		}

		/**
		 * A temporary file under 30,720 bytes is deleted and counts as a failure, as does a
		 * missing file. Otherwise the result is whether the rename to the final name worked.
		 */
		private boolean FileComplete(String tmp_filename, String filename) {
			boolean f_success = false;
			File finl_file = new File(filename);

			File file = new File(tmp_filename);
			if (file.exists()) {
				if (file.length() < 1024 * 30) {
					file.delete();
				} else {
					f_success = file.renameTo(finl_file);
				}
			}

			Log.i("=FileComplete f=" + finl_file.getPath() + " f_success=" + f_success + " is_sec=" + is_sec);

			return f_success;
		}

		/**
		 * -1 or null leaves a field unchanged; is_sec chooses between the plain and the _sec
		 * fields.
		 */
		private void update_stat(long stat_duration, long stat_duration_total,
				long stat_file_size, long stat_file_size_total,
							String stat_file_name, String stat_file_name_stopped) {

			if (is_sec) {
				if (stat_duration != -1)
					MediaCapture.this.stat_duration_sec = stat_duration;
				if (stat_duration_total != -1)
					MediaCapture.this.stat_duration_total_sec = stat_duration_total;
				if (stat_file_size != -1)
					MediaCapture.this.stat_file_size_sec = stat_file_size;
				if (stat_file_size_total != -1)
					MediaCapture.this.stat_file_size_total_sec = stat_file_size_total;

				if (stat_file_name != null) {
					MediaCapture.this.stat_file_name_sec = stat_file_name;
				}
				if (stat_file_name_stopped != null) {
					MediaCapture.this.stat_file_name_stopped_sec = stat_file_name_stopped;
				}
			} else {
				if (stat_duration != -1)
					MediaCapture.this.stat_duration = stat_duration;
				if (stat_duration_total != -1)
					MediaCapture.this.stat_duration_total = stat_duration_total;
				if (stat_file_size != -1)
					MediaCapture.this.stat_file_size = stat_file_size;
				if (stat_file_size_total != -1)
					MediaCapture.this.stat_file_size_total = stat_file_size_total;

				if (stat_file_name != null) {
					MediaCapture.this.stat_file_name = stat_file_name;
				}
				if (stat_file_name_stopped != null) {
					MediaCapture.this.stat_file_name_stopped = stat_file_name_stopped;
				}
			}
		}

		@Override
		public void runt() {

			int v_frames = 0;
			long pts_v = 0, pts_first = 0;
			long stat_duration_total = 0;
			long stat_file_size = 0;
			long stat_file_size_total = 0;

			boolean isAudioEnabled = mConfig.isCaptureAudio();
			int audioSamplingRate = mConfig.getAudioSamplingRate();

			String filename = "";
			String filename_tmp = "";

			Log.v("=>RecThread runt is_sec=" + is_sec);

			// Resets this recorder's duration and size statistics at thread start, leaving the
			// file names unchanged.
			update_stat(0, 0, 0, 0, null, null);

			// Only an independently controlled secondary recorder uses its own flags, split time
			// and split size; otherwise it follows the main settings.
			int rec_file_flags = is_sec && mConfig.isUseSecControl() ? mConfig.getRecordFlagsSec() :
					mConfig.getRecordFlags();
			int rec_file_split_time_sec = is_sec && mConfig.isUseSecControl() ? mConfig.getRecordSplitTimeSec() :
					mConfig.getRecordSplitTime();
			int rec_file_split_size_mb = is_sec && mConfig.isUseSecControl() ? mConfig.getRecordSplitSizeSec() :
					mConfig.getRecordSplitSize();

			Log.i("=RecThread file RECORD is_sec=" + is_sec + " getRecordFlags()=" + rec_file_flags
					+ " getRecordSplitTime()=" + rec_file_split_time_sec
					+ " getRecordSplitSize()=" + rec_file_split_size_mb);

			// Counts the files opened in this thread run, so two files opened within the same
			// second still get different names.
			int file_index = 0;
			while (is_started()) {

				if (lrv_firstbuffer == null) {
					sleep(100);
					continue;
				}

				// Unlike the stream thread, the recorder waits until both queues hold something
				// when audio is enabled.
				if (listFrames_v.size() < 1 || (isAudioEnabled && listFrames_a.size() < 1)) {
					sleep(10);
					continue;
				}
				int err = 0;

				if (!(lrv_stream != null && lrv_stream.isStarted())) {
					if (lrv_stream == null) {
						lrv_stream = new MediaRec();
					}

					if (is_sec) {
						// While the last status is -999 or -5, no file is opened and the queues
						// are dropped every 100 ms. A -5 is reset to -1, so the next pass tries
						// again.
						if (sREC_STATUS_SEC == -999 || sREC_STATUS_SEC == -5) {
							if (sREC_STATUS_SEC != -999)
								sREC_STATUS_SEC = -1;
							sleep(100);
							listFrames_v.clear();
							listFrames_a.clear();
							continue;
						}
					}
					else {
						if (sREC_STATUS == -999 || sREC_STATUS == -5) {
							if (sREC_STATUS != -999)
								sREC_STATUS = -1;
							sleep(100);
							listFrames_v.clear();
							listFrames_a.clear();
							continue;
						}
					}
					// Opening a new file resets its size and duration statistics but keeps the
					// totals.
					stat_file_size = 0;
					update_stat(0, -1, 0, -1, null, null);

					int streaming_vbitrate = is_sec ? mConfig.getSecVideoBitrate() : mConfig.getVideoBitrate();

					int freqIdx = 0;
					while (freqIdx < 12 && AudioEncoderCore.AUDIO_SAMPLING_RATES[freqIdx] != audioSamplingRate) freqIdx++;
					int audioParams = (mConfig.getAudioChannels() << 3) | (freqIdx << 7) | 0x1000;

					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String dstr = sdf.format(new Date());
					String recPath = mConfig.getRecordPath();
					if (is_sec && mConfig.isUseSecControl() && mConfig.getRecordPathSec() != null
							&& mConfig.getRecordPathSec().length() > 0)
						recPath = mConfig.getRecordPathSec();

					String recPrefix = is_sec ? mConfig.getRecordPrefixSec() : mConfig.getRecordPrefix();
					String recExt = USE_RTSP_SERVER ? "mkv" : "mp4";
					// With path P, prefix "cam" and index 0 the final name is P/cam_<stamp>_0.mp4
					// and the temporary name is P/.cam_<stamp>_0.mp4, or .mkv when USE_RTSP_SERVER
					// is set.
					filename = String.format("%s/%s_%s_%d.%s",
							recPath, recPrefix, dstr, file_index, recExt);
					filename_tmp = String.format("%s/.%s_%s_%d.%s",
							recPath, recPrefix, dstr, file_index, recExt);

					++file_index;

					Log.i("=RecThread filename=" + filename + " filename_tmp=" + filename_tmp + "is_sec=" + is_sec);

					lrv_stream.setUrl(filename_tmp);

					update_stat(-1, -1, -1, -1, filename, null);

					if (is_sec)
					lrv_stream.setVideoParams(
							mConfig.getSecVideoWidth(), mConfig.getSecVideoHeight(),
							mConfig.getSecVideoFramerate(), streaming_vbitrate);
					else
					lrv_stream.setVideoParams(
							mConfig.getVideoWidth(), mConfig.getVideoHeight(),
							mConfig.getVideoFramerate(), streaming_vbitrate);


					lrv_stream.setAudioParams(
							isAudioEnabled,
							audioSamplingRate,
							audioParams,
							mConfig.getAudioFormat().equals("audio/g711-mlaw") ? 65542 : 86018); // codec id: G.711 mu-law or AAC

					// starting the stream processor
					err = lrv_stream.start();
					// A failed open is reported, the queues are dropped and the thread waits 2 s,
					// but only when the result differs from the stored status; when it equals the
					// stored status, none of this runs.
					if (is_sec) {
						if (sREC_STATUS_SEC != err) {
							sREC_STATUS_SEC = err;
							if (err != 0) {
								if (mCallback != null && err != 0)
									mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
								listFrames_v.clear();
								listFrames_a.clear();
								sleep(2000);
								pts_first = 0;
								pts_v = 0;
								continue;
							}
						}
					}
					else if (sREC_STATUS != err) {
						sREC_STATUS = err;
						if (err != 0) {
							if (mCallback != null && err != 0)
								mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
							listFrames_v.clear();
							listFrames_a.clear();
							sleep(2000);
							pts_first = 0;
							pts_v = 0;
							continue;
						}
					}

					// More than 100 frames of either kind queued while the file opened are
					// dropped, so the file begins with new frames.
					if (listFrames_v.size() > 100 || listFrames_a.size() > 100) {

						listFrames_v.clear();
						listFrames_a.clear();
						pts_first = 0;
						pts_v = 0;
						continue;
					}

					stat_file_size = 0;
					pts_first = 0;
					pts_v = 0;

				} else {
					err = 0;
				}

				// The header is written once per file, and each new file also sends the started
				// callback.
				if (!lrv_stream.isHead()) {
					lrv_stream.putHeaderVideo(lrv_firstbuffer);
					if (mCallback != null)
						mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(
								is_sec ? CaptureNotifyCodes.CAP_RECORD_STARTED_SEC : CaptureNotifyCodes.CAP_RECORD_STARTED));
				}

				// get(0) on both lists is safe here, because the wait above ensures both queues
				// hold something when audio is enabled.
				VideoFrame vf = listFrames_v.get(0);
				AudioPacket ap = null;

				if (isAudioEnabled)
					ap = listFrames_a.get(0);

				int lrv_frames_v = listFrames_v.size();
				int lrv_frames_a = listFrames_a.size();
				long pts_cur_v = vf.pts;
				long pts_cur_a = ap != null ? ap.pts : Long.MAX_VALUE;

				if (v_frames % 100 == 0)
					Log.v("=rec thread put v_frames=" + v_frames
							+ " pts_v=" + pts_cur_v + " pts_a=" + pts_cur_a
							+ " vf.is_key=" + vf.is_key
							+ " cnt_v=" + lrv_frames_v + " cnt_a=" + lrv_frames_a + "is_sec=" + is_sec);

				if (pts_cur_v < pts_cur_a) {
					ap = null;
				} else {
					vf = null;
				}

				if (vf != null) {

					// Splits happen only at a key frame. The frame is not removed when a split
					// occurs, so the same key frame becomes the first frame of the next file.
					if (vf.is_key) {

						if ((is_sec && m_record_new_segment_sec)
								|| (!is_sec && m_record_new_segment)) {

							if (is_sec)
								m_record_new_segment_sec = false;
							else
								m_record_new_segment = false;

							// A segment request is honoured only after more than one whole second
							// of the file: at pts_v 1500, 1500/1000 = 1, so the request is cleared
							// without a split.
							boolean isNewSegment = (pts_v / 1000) > 1;

							if (isNewSegment) {
								Log.i("=RecThread file NEW SEGMENT" + "is_sec=" + is_sec);

								// Stopping the sink makes the next pass open a new file with the
								// next index.
								lrv_stream.stop();
								update_stat(-1, -1, -1, -1, null, FileComplete(filename_tmp, filename) ? (is_sec ? stat_file_name_sec : stat_file_name) : "");

								if (mCallback != null)
									mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(
											is_sec ? CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC : CaptureNotifyCodes.CAP_RECORD_STOPPED));

								sleep(1);
								continue;
							}
						}

						// A split time below 10 disables this check. With 60, the split happens at
						// the first key frame where pts_v/1000 exceeds 60, that is from 61,000 ms
						// on.
						if ((PlayerRecordFlags.forType(PlayerRecordFlags.PP_RECORD_SPLIT_BY_TIME) & rec_file_flags) != 0
								&& (rec_file_split_time_sec >= 10 && rec_file_split_time_sec < pts_v / 1000)) {

							Log.i("=RecThread file getRecordFlags()=" + rec_file_flags
									+ " mConfig.getRecordSplitTime()=" + rec_file_split_time_sec
									+ " stat_duration=" + pts_v / 1000 + "is_sec=" + is_sec);

							lrv_stream.stop();
							update_stat(-1, -1, -1, -1, null, FileComplete(filename_tmp, filename) ? (is_sec ? stat_file_name_sec : stat_file_name) : "");

							if (mCallback != null)
								mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(
										is_sec ? CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC : CaptureNotifyCodes.CAP_RECORD_STOPPED));

							sleep(1);
							continue;
						}

						final long max_file_size = 4190109696L; // for MP4

						// With a split size of 100, the split happens once 100 MiB (104,857,600
						// bytes) have been written. The max_file_size cap splits even when size
						// splitting is off.
						if (((PlayerRecordFlags.forType(PlayerRecordFlags.PP_RECORD_SPLIT_BY_SIZE) & rec_file_flags) != 0
								&& (rec_file_split_size_mb > 0 && rec_file_split_size_mb - 1 < stat_file_size / 1024 / 1024))
								|| stat_file_size > max_file_size) {

							Log.i("=RecThread file stat_file_size=" + stat_file_size
									+ " max_file_size=" + max_file_size + " getRecordFlags()=" + rec_file_flags
									+ " mConfig.getRecordSplitSize()=" + rec_file_split_size_mb
									+ " stat_file=" + stat_file_size / 1024 / 1024 + "is_sec=" + is_sec);

							lrv_stream.stop();
							update_stat(-1, -1, -1, -1, null, FileComplete(filename_tmp, filename) ? (is_sec ? stat_file_name_sec : stat_file_name) : "");

							if (mCallback != null)
								mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(
										is_sec ? CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC : CaptureNotifyCodes.CAP_RECORD_STOPPED));

							sleep(1);
							continue;
						}
					}

					// The file's first frame sets the zero point. For frames at 1000, 1033 and
					// 1066 ms the duration becomes 33 and then 66, and the total grows by the same
					// steps. A first frame with pts 0 leaves pts_first at 0, so the next frame
					// sets it again.
					if (pts_first == 0) {
						pts_first = vf.pts;
					} else {
						long pts_v_new = vf.pts - pts_first;
						stat_duration_total += pts_v_new - pts_v;
						update_stat(pts_v_new, stat_duration_total, -1, -1, null, null);
						pts_v = pts_v_new;
					}

					last_pts_video = vf.pts;
					err = lrv_stream.putVideo(vf);
					listFrames_v.remove(0);
					v_frames++;
					// Counts the buffer's bytes from position 0 to its limit toward both the file
					// size and the total size.
					vf.framebuf.rewind();
					stat_file_size += vf.framebuf.remaining();
					stat_file_size_total += vf.framebuf.remaining();
					update_stat(-1, -1, stat_file_size, stat_file_size_total, null, null);
				}

				if (ap != null) {

					last_pts_audio = ap.pts;
					err = lrv_stream.putAudio(ap);
					listFrames_a.remove(0);

					ap.bb.rewind();
					stat_file_size += ap.bb.remaining();
					stat_file_size_total += ap.bb.remaining();
					update_stat(-1, -1, stat_file_size, stat_file_size_total, null, null);
				}

				// Same backlog limits as the stream thread: the queues are dropped and error -12
				// is reported.
				if (lrv_frames_v > 1500 || lrv_frames_a > 3000) {
					err = -12;
					listFrames_v.clear();
					listFrames_a.clear();
				}

				if (is_sec) {
					if (sREC_STATUS_SEC != err) {
						sREC_STATUS_SEC = err;

						if (mCallback != null && err != 0)
							mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
					}
				}
				else if (sREC_STATUS != err) {
					sREC_STATUS = err;

					if (mCallback != null && err != 0)
						mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(CaptureNotifyCodes.CAP_ERROR));
				}

				// Any error other than -999 closes the current file, and the next pass opens a new
				// one.
				if (err != 0 && err != -999) {
					Log.e("=RecThread runt "+
							(is_sec ? "sREC_STATUS_SEC" : "sREC_STATUS") + " err=" + err);

					lrv_stream.stop();
				}
			}

			boolean isStart = false;
			if (lrv_stream != null) {
				isStart = lrv_stream.isStarted();

				lrv_stream.stop();
				lrv_stream = null;
			}

			// Closing also renames or deletes the last file. If no file was ever opened, the empty
			// name matches no file and the stopped name becomes "".
			update_stat(-1, -1, -1, -1, null, FileComplete(filename_tmp, filename) ? (is_sec ? stat_file_name_sec : stat_file_name) : "");

			if (mCallback != null && isStart)
				mCallback.OnCaptureStatus(CaptureNotifyCodes.forType(
						is_sec ? CaptureNotifyCodes.CAP_RECORD_STOPPED_SEC : CaptureNotifyCodes.CAP_RECORD_STOPPED));

			listFrames_v.clear();
			listFrames_a.clear();

			lrv_firstbuffer = null;

			Log.v("<=RecThread runt is_sec=" + is_sec);
		}
	}

	/**
	 * Stops the session, clears misRec and the thread references, then posts MSG_APP_REC_STATE so
	 * the handler thread applies the preview mode through stopRec.
	 */
	public class StopRecThread implements Runnable {

		@Override
		public void run() {
			Log.d("=>StopRecThread run()");

			if (!Thread.interrupted()) {

				if (session != null) {
					session.stop();

					Log.v("=StopRecThread is_cam_preview=" + misCamPreview);

					session.getVideoTrack();
				}

			}

			// These are cleared even when the thread was interrupted before it stopped the
			// session.
			misRec = false;
			t_rec_stop_thread = null;
			t_rec_stop = null;

			Message m = handler_msg.obtainMessage();
			m.arg1 = MSG_APP_REC_STATE;
			handler_msg.sendMessage(m);

			Log.d("<=StopRecThread run()");
		}
	}

	/**
	 * Returns the library's fixed version constant.
	 */
	public static String getLibVersion() {
		return MEDIA_CAPTURE_LIB_VERSION;
	}

}
