/*
 * Holds one mutable set of capture settings that starts from fixed defaults and is changed through
 * setters. The copy constructor duplicates every field, so one config can be copied and then
 * changed without touching the source, except for objects shared by reference. Video width and
 * height are never stored; they are parsed from the name of the chosen CaptureVideoResolution
 * constant. getPort likewise parses the port out of the URL text on each call. The default record
 * path is resolved when each instance is built, so it depends on whether MLog.app is set at that
 * time.
 */
package veg.mediacapture.sdk;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The capture settings. By default the camera is streamed as H.264 with AAC audio by the RTSP
 * server on port 5540 ("rtsp://@:5540").
 */
public class MediaCaptureConfig {

	public enum StreamerTypes {
		/**
		 * The int passed to each constant is what val() returns, and the config stores that int
		 * rather than the enum, so streamType can be compared with val() of a constant.
		 */
		STREAM_TYPE_RTSP_SERVER(0), STREAM_TYPE_RTMP_PUBLISH(1);

		private final int value;

		private StreamerTypes(int value) {
			this.value = value;
		}

		public int val() {
			return value;
		}
	}

	public enum CaptureSources {
		/**
		 * The config keeps captureSource as this int, so setCaptureSource accepts any int and does
		 * not check that it matches one of these two values.
		 */
		PP_MODE_CAMERA(0), PP_MODE_VIRTUAL_DISPLAY(1);

		private final int value;

		private CaptureSources(int value) {
			this.value = value;
		}

		public int val() {
			return value;
		}
	}

	/** How the encoded video is transcoded: VT_HW_DEC decodes it with the hardware decoder. */
	public enum CaptureTransType {
		VT_HW_DEC
	}

	/** The name gives the size: VR_<width>x<height>. */
	public enum CaptureVideoResolution {
		VR_176x144, VR_320x240, VR_352x288, VR_640x360, VR_640x480, VR_720x480, VR_720x576,
		VR_1280x720, VR_1920x1080, VR_3840x2160
	}

	/**
	 * Both defaults are stored through val(), so the fields start at 0.
	 */
	private int captureSource = CaptureSources.PP_MODE_CAMERA.val();
	private int streamType = StreamerTypes.STREAM_TYPE_RTSP_SERVER.val();
	private String url = "rtsp://@:5540";
	private boolean streaming = true;
	private boolean recording = false;
	private boolean transcoding = false;
	private CaptureTransType transType = CaptureTransType.VT_HW_DEC;

	private CaptureVideoResolution videoResolution = CaptureVideoResolution.VR_1280x720;
	/**
	 * Starts with all ten resolutions in declaration order. It is a resizable ArrayList, not the
	 * fixed-size list from Arrays.asList, so callers can add or remove entries.
	 */
	private ArrayList<CaptureVideoResolution> videoSupportedRes =
			new ArrayList<CaptureVideoResolution>(Arrays.asList(CaptureVideoResolution.values()));
	private int videoFramerate = 30;
	private int videoBitrate = 2000; // kbps
	private int videoOrientation = 0;
	private boolean videoUseSrcFile = false;
	private String videoSrcFilePath = "";

	// The secondary stream; its width stays odd after the +1 tag, so it never equals a primary width.
	private boolean useSec = false;
	private boolean useSecControl = false;
	private boolean useSecRecord = false;
	private int secVideoWidth = 320;
	private int secVideoHeight = 240;
	private int secVideoFramerate = 15;
	private int secVideoBitrate = 300; // kbps
	private boolean secVideoUseSrcFile = false;
	private String secVideoSrcFilePath = "";

	private boolean captureAudio = true;
	private boolean audioMute = false;
	private String audioFormat = "audio/mp4a-latm";
	private int audioChannels = 1;
	private int audioBitrate = 64; // kbps
	private int audioSamplingRate = 44100; // Hz

	private boolean multicastEnabled = false;
	private String multicastIP = "";
	private int multicastTTL = 1;
	private boolean secureStreamingEnabled = false;
	private String sslCert = "";
	private String sslKey = "";

	/**
	 * The record flags are a bitmask built by MediaCapture.PlayerRecordFlags.forType. Both the
	 * main and the secondary recording default to the PP_RECORD_NO_START flag alone.
	 */
	private int recordFlags = MediaCapture.PlayerRecordFlags.forType(MediaCapture.PlayerRecordFlags.PP_RECORD_NO_START);
	private int recordSplitTime = 0; // s
	private int recordSplitSize = 0; // MB
	/**
	 * Evaluated for each new instance, not once per class. A config built before MLog.app is set
	 * falls back to the public Movies folder.
	 */
	private String recordPath = defaultRecordPath();
	private String recordPrefix = "rec";
	private int recordFlagsSec = MediaCapture.PlayerRecordFlags.forType(MediaCapture.PlayerRecordFlags.PP_RECORD_NO_START);
	private int recordSplitTimeSec = 0; // s
	private int recordSplitSizeSec = 0; // MB
	private String recordPathSec = "";
	private String recordPrefixSec = "rec_sec";

	public MediaCaptureConfig() {
	}

	/**
	 * The supported-resolution list is copied into a new ArrayList, so adding or removing entries
	 * on the copy leaves the source list unchanged. Strings and enum constants are shared, which
	 * is harmless since they cannot change. A field added to the class must also be copied here,
	 * or a copy silently keeps that field's default.
	 */
	public MediaCaptureConfig(MediaCaptureConfig c) {
		captureSource = c.captureSource;
		streamType = c.streamType;
		url = c.url;
		streaming = c.streaming;
		recording = c.recording;
		transcoding = c.transcoding;
		transType = c.transType;

		videoResolution = c.videoResolution;
		videoSupportedRes = new ArrayList<CaptureVideoResolution>(c.videoSupportedRes);
		videoFramerate = c.videoFramerate;
		videoBitrate = c.videoBitrate;
		videoOrientation = c.videoOrientation;
		videoUseSrcFile = c.videoUseSrcFile;
		videoSrcFilePath = c.videoSrcFilePath;

		useSec = c.useSec;
		useSecControl = c.useSecControl;
		useSecRecord = c.useSecRecord;
		secVideoWidth = c.secVideoWidth;
		secVideoHeight = c.secVideoHeight;
		secVideoFramerate = c.secVideoFramerate;
		secVideoBitrate = c.secVideoBitrate;
		secVideoUseSrcFile = c.secVideoUseSrcFile;
		secVideoSrcFilePath = c.secVideoSrcFilePath;

		captureAudio = c.captureAudio;
		audioMute = c.audioMute;
		audioFormat = c.audioFormat;
		audioChannels = c.audioChannels;
		audioBitrate = c.audioBitrate;
		audioSamplingRate = c.audioSamplingRate;

		multicastEnabled = c.multicastEnabled;
		multicastIP = c.multicastIP;
		multicastTTL = c.multicastTTL;
		secureStreamingEnabled = c.secureStreamingEnabled;
		sslCert = c.sslCert;
		sslKey = c.sslKey;

		recordFlags = c.recordFlags;
		recordSplitTime = c.recordSplitTime;
		recordSplitSize = c.recordSplitSize;
		recordPath = c.recordPath;
		recordPrefix = c.recordPrefix;
		recordFlagsSec = c.recordFlagsSec;
		recordSplitTimeSec = c.recordSplitTimeSec;
		recordSplitSizeSec = c.recordSplitSizeSec;
		recordPathSec = c.recordPathSec;
		recordPrefixSec = c.recordPrefixSec;
	}

	// Recordings go to the app's own external files folder, which needs no permission.
	private static String defaultRecordPath() {
		// getExternalFilesDir can return null when shared storage is not available, so the null
		// check covers that case as well as an unset context.
		File dir = MLog.app != null ? MLog.app.getExternalFilesDir(Environment.DIRECTORY_MOVIES) : null;
		if (dir == null)
			dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
		return dir.getPath();
	}

	// capture and stream

	public int getCaptureSource() {
		return captureSource;
	}

	/** A CaptureSources value; the virtual display needs RequestPermission's result before Open. */
	public void setCaptureSource(int source) {
		captureSource = source;
	}

	public int getStreamType() {
		return streamType;
	}

	public void setStreamType(int type) {
		streamType = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The port of the URL, e.g. 5540 for "rtsp://@:5540"; -1 when the URL names none.
	 */
	public int getPort() {
		String s = url;
		int i = s.indexOf("://");
		if (i >= 0)
			s = s.substring(i + 3);
		i = s.indexOf('/');
		if (i >= 0)
			s = s.substring(0, i);
		i = s.lastIndexOf(':');
		if (i < 0)
			return -1;
		try {
			// A non-numeric or empty port, such as "host:" or "host:abc", throws
			// NumberFormatException and returns -1.
			return Integer.parseInt(s.substring(i + 1));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public boolean isStreaming() {
		return streaming;
	}

	public void setStreaming(boolean streaming) {
		this.streaming = streaming;
	}

	public boolean isRecording() {
		return recording;
	}

	public void setRecording(boolean recording) {
		this.recording = recording;
	}

	public boolean isTranscoding() {
		return transcoding;
	}

	public void setTranscoding(boolean transcoding) {
		this.transcoding = transcoding;
	}

	public CaptureTransType getTransType() {
		return transType;
	}

	// video

	public CaptureVideoResolution getVideoResolution() {
		return videoResolution;
	}

	public void setVideoResolution(CaptureVideoResolution res) {
		videoResolution = res;
	}

	/**
	 * Returns the config's own list, not a copy, so changes made by the caller change this config.
	 * The setter likewise stores the caller's list by reference.
	 */
	public List<CaptureVideoResolution> getVideoSupportedRes() {
		return videoSupportedRes;
	}

	public void setVideoSupportedRes(ArrayList<CaptureVideoResolution> res) {
		videoSupportedRes = res;
	}

	/**
	 * Relies on the VR_<width>x<height> naming. For VR_1280x720, '_' is at 2 and 'x' at 7, so
	 * substring(3, 7) gives "1280". A constant named any other way throws NumberFormatException or
	 * StringIndexOutOfBoundsException, and a null res throws NullPointerException.
	 */
	public int getVideoWidth(CaptureVideoResolution res) {
		String s = res.name();
		return Integer.parseInt(s.substring(s.indexOf('_') + 1, s.indexOf('x')));
	}

	public int getVideoHeight(CaptureVideoResolution res) {
		// Takes everything after the first 'x', so VR_1280x720 gives "720".
		String s = res.name();
		return Integer.parseInt(s.substring(s.indexOf('x') + 1));
	}

	/**
	 * The no-argument forms apply the parsing to the currently selected videoResolution, so they
	 * change whenever setVideoResolution is called.
	 */
	public int getVideoWidth() {
		return getVideoWidth(videoResolution);
	}

	public int getVideoHeight() {
		return getVideoHeight(videoResolution);
	}

	public int getVideoFramerate() {
		return videoFramerate;
	}

	public void setVideoFramerate(int fps) {
		videoFramerate = fps;
	}

	/** kbps */
	public int getVideoBitrate() {
		return videoBitrate;
	}

	/** kbps */
	public void setVideoBitrate(int bitrate) {
		videoBitrate = bitrate;
	}

	public int getVideoOrientation() {
		return videoOrientation;
	}

	public void setvideoOrientation(int orientation) {
		videoOrientation = orientation;
	}

	public boolean getVideoUseSrcFile() {
		return videoUseSrcFile;
	}

	public String getVideoSrcFilePath() {
		return videoSrcFilePath;
	}

	// secondary video

	public boolean isUseSec() {
		return useSec;
	}

	public void setUseSec(boolean useSec) {
		this.useSec = useSec;
	}

	public boolean isUseSecControl() {
		return useSecControl;
	}

	public boolean isUseSecRecord() {
		return useSecRecord;
	}

	public void setUseSecRecord(boolean useSecRecord) {
		this.useSecRecord = useSecRecord;
	}

	public int getSecVideoWidth() {
		return secVideoWidth;
	}

	public int getSecVideoHeight() {
		return secVideoHeight;
	}

	public int getSecVideoFramerate() {
		return secVideoFramerate;
	}

	/** kbps */
	public int getSecVideoBitrate() {
		return secVideoBitrate;
	}

	/** kbps */
	public void setSecVideoBitrate(int bitrate) {
		secVideoBitrate = bitrate;
	}

	public boolean getSecVideoUseSrcFile() {
		return secVideoUseSrcFile;
	}

	public String getSecVideoSrcFilePath() {
		return secVideoSrcFilePath;
	}

	// audio

	public boolean isCaptureAudio() {
		return captureAudio;
	}

	public boolean isAudioMute() {
		return audioMute;
	}

	/** MIME type: "audio/mp4a-latm", "audio/g711-alaw", "audio/g711-mlaw" or "audio/raw". */
	public String getAudioFormat() {
		return audioFormat;
	}

	public void setAudioFormat(String format) {
		audioFormat = format;
	}

	public int getAudioChannels() {
		return audioChannels;
	}

	/** kbps */
	public int getAudioBitrate() {
		return audioBitrate;
	}

	/** kbps */
	public void setAudioBitrate(int bitrate) {
		audioBitrate = bitrate;
	}

	/** Hz */
	public int getAudioSamplingRate() {
		return audioSamplingRate;
	}

	/** Hz */
	public void setAudioSamplingRate(int rate) {
		audioSamplingRate = rate;
	}

	// network

	public boolean getMulticastEnabled() {
		return multicastEnabled;
	}

	public String getMulticastIP() {
		return multicastIP;
	}

	public int getMulticastTTL() {
		return multicastTTL;
	}

	public boolean getSecureStreamingEnabled() {
		return secureStreamingEnabled;
	}

	public String getSSLCert() {
		return sslCert;
	}

	public String getSSLKey() {
		return sslKey;
	}

	// recording

	/** Bitmask of MediaCapture.PlayerRecordFlags. */
	public int getRecordFlags() {
		return recordFlags;
	}

	/** Bitmask of MediaCapture.PlayerRecordFlags. */
	public void setRecordFlags(int flags) {
		recordFlags = flags;
	}

	/** Seconds. */
	public int getRecordSplitTime() {
		return recordSplitTime;
	}

	/** Seconds. */
	public void setRecordSplitTime(int time) {
		recordSplitTime = time;
	}

	/** MB. */
	public int getRecordSplitSize() {
		return recordSplitSize;
	}

	/** MB. */
	public void setRecordSplitSize(int size) {
		recordSplitSize = size;
	}

	public String getRecordPath() {
		return recordPath;
	}

	/**
	 * Replaces the default from defaultRecordPath. The path is neither checked nor created here.
	 */
	public void setRecordPath(String path) {
		recordPath = path;
	}

	public String getRecordPrefix() {
		return recordPrefix;
	}

	public void setRecordPrefix(String prefix) {
		recordPrefix = prefix;
	}

	public int getRecordFlagsSec() {
		return recordFlagsSec;
	}

	public int getRecordSplitTimeSec() {
		return recordSplitTimeSec;
	}

	public int getRecordSplitSizeSec() {
		return recordSplitSizeSec;
	}

	/** Empty: the secondary recording uses the main record path. */
	public String getRecordPathSec() {
		return recordPathSec;
	}

	public String getRecordPrefixSec() {
		return recordPrefixSec;
	}
}
