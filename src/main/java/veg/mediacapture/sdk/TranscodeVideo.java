package veg.mediacapture.sdk;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.CopyOnWriteArrayList;

import veg.mediacapture.sdk.api.ThreadHelper;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

/**
 * Decodes the encoded H.264 frames with a MediaCodec decoder and hands every decoded frame to
 * the capture callback, with flags 0 and the timestamp in microseconds. Frames are queued by
 * putFrame() and decoded on the worker thread.
 */
public class TranscodeVideo extends ThreadHelper {
	public static final int LOG_LEVEL = 2;
	public static final String TAG = "TranscodeVideo";
	MLog Log = new MLog(TAG, LOG_LEVEL);
	boolean VERBOSE = false;

	private MediaCaptureConfig mConfig;
	private MediaCaptureCallback mCallback;

	private ByteBuffer lrv_firstbuffer = null; // sps pps for video
	private MediaCodec mDecoder = null;

	public CopyOnWriteArrayList<VideoFrame> listFrames_v = new CopyOnWriteArrayList<VideoFrame>();

	public TranscodeVideo(Context context, MediaCaptureConfig config, MediaCaptureCallback callback) {
		Log.v("=>TranscodeVideo");
		mConfig = config;
		mCallback = callback;
	}

	public void putSPSPPS(ByteBuffer framebuf) {
		lrv_firstbuffer = ByteBuffer.allocate(framebuf.remaining());
		lrv_firstbuffer.put(framebuf);
	}

	public void putFrame(VideoFrame vf) {
		listFrames_v.add(vf);
	}

	/**
	 * Configures the decoder with the stored SPS/PPS and the given MediaCodec.configure flags (0
	 * to decode), then starts the worker. Returns 0, also when already started or when no decoder
	 * can be created; the latter is only logged.
	 */
	public int start(int flags) {
		if (is_started()) return 0;
		Log.v("=>start " + mConfig.getVideoWidth() + "x" + mConfig.getVideoHeight());

		try {
			mDecoder = MediaCodec.createDecoderByType("video/avc");
		} catch (IOException e) {
			Log.e("<=start no decoder " + e);
			return 0;
		}
		MediaFormat format = MediaFormat.createVideoFormat("video/avc",
				mConfig.getVideoWidth(), mConfig.getVideoHeight());
		MediaRec.setAvcCsd(format, lrv_firstbuffer);
		mDecoder.configure(format, null, null, flags);
		mDecoder.start();

		start();
		Log.v("<=start");
		return 0;
	}

	public void stop() {
		stop(10000);
	}

	@Override
	public void runt() {
		Log.v("=>transcode thread runt");
		MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

		while (is_started()) {
			if (listFrames_v.size() > 0) {
				// The timeout is 10 ms in microseconds.
				int in_index = mDecoder.dequeueInputBuffer(10000);
				if (in_index >= 0) {
					VideoFrame vf = listFrames_v.remove(0);
					ByteBuffer in = mDecoder.getInputBuffer(in_index);
					vf.framebuf.rewind();
					int size = vf.framebuf.remaining();
					in.put(vf.framebuf);
					mDecoder.queueInputBuffer(in_index, 0, size, vf.pts * 1000,
							vf.is_key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
				}
			}

			int out_index = mDecoder.dequeueOutputBuffer(info, 10000);
			if (out_index >= 0) {
				if (VERBOSE)
					Log.v("decoded i: " + out_index + " pts: " + info.presentationTimeUs + " size: " + info.size);
				// The buffer comes positioned at the decoded data; it is reused once released.
				ByteBuffer out = mDecoder.getOutputBuffer(out_index);
				mCallback.OnCaptureReceiveData(out, 0, info.size, info.presentationTimeUs);
				mDecoder.releaseOutputBuffer(out_index, false);
			} else if (out_index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				Log.i("decoder format=" + mDecoder.getOutputFormat());
			}
		}

		mDecoder.stop();
		mDecoder.release();
		mDecoder = null;
		listFrames_v.clear();
		Log.v("<=transcode thread runt");
	}
}
