package veg.mediacapture.sdk;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.ByteBuffer;

import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

/**
 * Writes one recording file with MediaMuxer. Settings are stored by the setters. start() opens
 * the file, and putHeaderVideo() adds the tracks and starts the muxer, so frames are written only
 * after the header. Timestamps come in milliseconds.
 */
public class MediaRec {
	public static final String TAG = "MediaRec";
	public static final int LOG_LEVEL = 2;
	MLog Log = new MLog(TAG, LOG_LEVEL);
	boolean VERBOSE = false;

	// 86018 is the AAC codec id, the only audio the MPEG-4 muxer is given.
	private static final int CODEC_ID_AAC = 86018;

	boolean is_started = false;
	boolean is_header = false;
	boolean is_key_received = false;

	String rec_url = "";
	int width = 256, height = 144, fps = 25;
	int lrv_bitrate = 375;

	boolean is_audio_enabled = false;
	int mSamplingRate = 16000;
	int mAudioConfig = 0;
	int mAudioCodec_id = CODEC_ID_AAC;

	MediaMuxer muxer = null;
	int track_video = -1;
	int track_audio = -1;
	MediaCodec.BufferInfo buffer_info = new MediaCodec.BufferInfo();

	public MediaRec() {
		Log.v("=>MediaRec");
	}

	public boolean isStarted() {
		return is_started;
	}

	public void setUrl(String url) {
		rec_url = url;
	}

	public void setVideoParams(int w, int h, int fps, int bitrate) {
		Log.v("=setVideoParams width=" + w + " height=" + h + " fps=" + fps + " bitrate=" + bitrate);
		width = w;
		height = h;
		this.fps = fps;
		lrv_bitrate = bitrate;
	}

	/**
	 * The audio config is the two-byte AAC AudioSpecificConfig; its bits 3 to 5 hold the channel
	 * count.
	 */
	public void setAudioParams(boolean enable, int samplingRate, int audioConfig, int codecID) {
		is_audio_enabled = enable;
		mSamplingRate = samplingRate;
		mAudioConfig = audioConfig;
		mAudioCodec_id = codecID;

		Log.i("=setAudioParams is_audio_enabled=" + is_audio_enabled + " mSamplingRate=" + mSamplingRate + " mAudioConfig=" + mAudioConfig + " codec_id=" + mAudioCodec_id);
	}

	/**
	 * Returns 0 on success or when already started, and -5 when the file cannot be created.
	 */
	public int start() {
		if (is_started) return 0;
		Log.v("=>start url=" + rec_url);

		try {
			muxer = new MediaMuxer(rec_url, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
		} catch (IOException e) {
			Log.e("<=start FAILED " + e);
			return -5;
		}
		track_video = -1;
		track_audio = -1;
		is_key_received = false;
		is_started = true;

		Log.v("<=start");
		return 0;
	}

	public void stop() {
		if (!is_started) return;

		Log.v("=>stop");
		is_started = false;
		// A muxer that never got its header was never started, so it is only released.
		if (is_header)
			muxer.stop();
		is_header = false;
		muxer.release();
		muxer = null;
		Log.v("<=stop");
	}

	public boolean isHead() {
		return is_header;
	}

	/**
	 * Adds the video track from the SPS/PPS block, read from position 0, and the AAC track when
	 * audio is enabled, then starts the muxer.
	 */
	public void putHeaderVideo(ByteBuffer pps_sps) {
		if (!is_started) return;
		Log.i("=>putHeaderVideo");

		MediaFormat video_format = MediaFormat.createVideoFormat("video/avc", width, height);
		video_format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
		video_format.setInteger(MediaFormat.KEY_BIT_RATE, lrv_bitrate * 1000);
		setAvcCsd(video_format, pps_sps);
		track_video = muxer.addTrack(video_format);

		if (is_audio_enabled && mAudioCodec_id == CODEC_ID_AAC) {
			MediaFormat audio_format = MediaFormat.createAudioFormat("audio/mp4a-latm",
					mSamplingRate, (mAudioConfig >> 3) & 7);
			// The config is written as two big-endian bytes, so 0x1410 becomes 0x14 0x10.
			ByteBuffer csd = ByteBuffer.allocate(2);
			csd.putShort((short) mAudioConfig);
			csd.rewind();
			audio_format.setByteBuffer("csd-0", csd);
			track_audio = muxer.addTrack(audio_format);
		}

		muxer.start();
		is_header = true;
		Log.i("<=putHeaderVideo track_video=" + track_video + " track_audio=" + track_audio);
	}

	/**
	 * Returns -1 when not started, -2 before the header, and 0 otherwise. Frames before the
	 * first key frame are dropped, so the file starts on one.
	 */
	public int putVideo(VideoFrame vf) {
		if (!is_started) return -1;
		if (!is_header) {
			Log.e("<=putVideo error no header");
			return -2;
		}
		if (!is_key_received) {
			if (!vf.is_key)
				return 0;
			is_key_received = true;
		}

		vf.framebuf.rewind();
		int sampleSize = vf.framebuf.remaining();
		if (VERBOSE)
			Log.v("=>putVideo pts=" + vf.pts + " is_key=" + vf.is_key + " sampleSize=" + sampleSize);

		buffer_info.set(0, sampleSize, vf.pts * 1000, vf.is_key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
		muxer.writeSampleData(track_video, vf.framebuf, buffer_info);
		return 0;
	}

	/**
	 * Returns 0, writing nothing when not started or when there is no audio track.
	 */
	public int putAudio(AudioPacket ap) {
		if (!is_started || track_audio < 0) return 0;

		ap.bb.rewind();
		int sampleSize = ap.bb.remaining();
		if (VERBOSE) Log.v("=>putAudio pts=" + ap.pts + " sampleSize=" + sampleSize);

		buffer_info.set(0, sampleSize, ap.pts * 1000, 0);
		muxer.writeSampleData(track_audio, ap.bb, buffer_info);
		return 0;
	}

	/**
	 * Sets csd-0 to the SPS and csd-1 to the PPS of an H.264 header, both with their start codes.
	 * The PPS begins at the second 4-byte start code; without one the whole block is csd-0.
	 */
	static void setAvcCsd(MediaFormat format, ByteBuffer pps_sps) {
		pps_sps.rewind();
		byte[] header = new byte[pps_sps.remaining()];
		pps_sps.get(header);
		pps_sps.rewind();

		int split = header.length;
		for (int i = 4; i + 3 < header.length; i++) {
			if (header[i] == 0 && header[i + 1] == 0 && header[i + 2] == 0 && header[i + 3] == 1) {
				split = i;
				break;
			}
		}
		format.setByteBuffer("csd-0", ByteBuffer.wrap(header, 0, split).slice());
		if (split < header.length)
			format.setByteBuffer("csd-1", ByteBuffer.wrap(header, split, header.length - split).slice());
	}
}
