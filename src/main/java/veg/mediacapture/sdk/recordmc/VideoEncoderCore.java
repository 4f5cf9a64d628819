package veg.mediacapture.sdk.recordmc;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MLog;

/**
 * H.264 encoder fed through an input Surface. A drain thread hands every output buffer to the
 * internal callback as track 0. As the muxer of an AudioEncoderCore it passes the AAC frames on
 * as track 1. Both tracks carry the width tag, which tells the primary stream from the secondary.
 */
public class VideoEncoderCore {
	public static final int LOG_LEVEL = 2;
	public static final String TAG = "VideoEncoderCore";
	MLog Log = new MLog(TAG, LOG_LEVEL);
	boolean VERBOSE = false;

	private static final String MIME_TYPE = "video/avc";
	// Seconds between key frames.
	private static final int IFRAME_INTERVAL = 1;

	final int mWidth;
	final int mHeight;
	private final int mWidthTag;
	private final InternalDataCallback mCallback_internal;

	private MediaCodec mEncoder;
	private Surface mInputSurface;
	private MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();

	private volatile boolean is_started = false;

	/**
	 * The bitrate is in kbps, as the config holds it. The encoder runs once this returns; frames
	 * drawn into getInputSurface() come out of the callback.
	 */
	public VideoEncoderCore(int width, int height, int framerate, int bitrate, int width_tag,
							InternalDataCallback callback_internal) throws IOException {
		Log.v("=>VideoEncoderCore " + width + "x" + height + " fps=" + framerate
				+ " bitrate=" + bitrate + " width_tag=" + width_tag);
		mWidth = width;
		mHeight = height;
		mWidthTag = width_tag;
		mCallback_internal = callback_internal;

		MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate * 1000);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, framerate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

		mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
		mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		mInputSurface = mEncoder.createInputSurface();
		mEncoder.start();

		is_started = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				drain();
			}
		}, "VideoEncoderDrain").start();
		Log.v("<=VideoEncoderCore");
	}

	public Surface getInputSurface() {
		return mInputSurface;
	}

	public boolean isStarted() {
		return is_started;
	}

	/**
	 * Changes the bitrate of the running encoder, in kbps.
	 */
	public void setBitrate(int bitrate) {
		Log.v("=setBitrate " + bitrate + " width_tag=" + mWidthTag);
		Bundle params = new Bundle();
		params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate * 1000);
		mEncoder.setParameters(params);
	}

	/**
	 * Only clears the flag: the drain thread stops and releases the codec within 100 ms. It does
	 * not wait, so it may be called from that thread too, as a restart asked for from inside
	 * OnMediaCodecFrame does. The input surface stays for the renderer to release once its EGL
	 * surface is gone.
	 */
	public void stop() {
		Log.v("=stop width_tag=" + mWidthTag);
		is_started = false;
	}

	private void drain() {
		Log.v("=>thread drain width_tag=" + mWidthTag);
		try {
			while (is_started) {
				// The timeout is 100 ms in microseconds, so a stop is seen within that time.
				int index = mEncoder.dequeueOutputBuffer(mBufferInfo, 100000L);
				if (index >= 0) {
					if (VERBOSE) {
						Log.v("video enc i: " + index + " pts: " + mBufferInfo.presentationTimeUs
								+ " size: " + mBufferInfo.size + " flags: " + mBufferInfo.flags);
					}
					ByteBuffer encoded = mEncoder.getOutputBuffer(index);
					putFrame(0, encoded, mBufferInfo);
					mEncoder.releaseOutputBuffer(index, false);
				} else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					// The SPS/PPS also come as the first buffer, flagged BUFFER_FLAG_CODEC_CONFIG.
					Log.i("video enc. format=" + mEncoder.getOutputFormat());
				}
			}
			mEncoder.stop();
			mEncoder.release();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		Log.v("<=thread drain width_tag=" + mWidthTag);
	}

	/**
	 * Copies the valid bytes to the start of a new buffer, because the codec reuses its buffer on
	 * release and the callback reads from position 0 plus the offset.
	 */
	private void putFrame(int track, ByteBuffer buffer, MediaCodec.BufferInfo info) {
		ByteBuffer src = buffer.duplicate();
		src.limit(info.offset + info.size);
		src.position(info.offset);
		ByteBuffer frame = ByteBuffer.allocate(info.size);
		frame.put(src);
		frame.rewind();

		MediaCodec.BufferInfo frame_info = new MediaCodec.BufferInfo();
		frame_info.set(0, info.size, info.presentationTimeUs, info.flags);
		mCallback_internal.OnMediaCodecFrame(track, mWidthTag, frame, frame_info);
	}

	/**
	 * Called from the audio encoder's muxer thread. The AAC config buffer is left out: it is no
	 * frame, and the consumers build the audio config from the settings.
	 */
	public void putAudioFrame(ByteBuffer buffer, MediaCodec.BufferInfo info) {
		if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0)
			return;
		putFrame(1, buffer, info);
	}

	public void putAudioFormat(MediaFormat format) {
		Log.i("audio format=" + format + " width_tag=" + mWidthTag);
	}
}
