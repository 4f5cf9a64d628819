package veg.mediacapture.sdk.streaming.mp4;

import java.nio.ByteBuffer;

/**
 * One encoded video frame on its way to a streamer, recorder or transcoder.
 */
public class VideoFrame {
	/** The frame's bytes, read from position 0. */
	public ByteBuffer framebuf = null;
	public int frame_size = 0;
	public boolean is_key = false;
	/** Frame width; frames of the secondary encoder carry the secondary width plus 1. */
	public int width = 0;
	/** Milliseconds from the first frame of the run. */
	public long pts = 0;
	/** 0x4 marks a frame that holds SPS/PPS only. */
	public int flags = 0;

	public VideoFrame() {
	}

	/**
	 * Copies everything but the buffer; the caller gives the copy its own framebuf.
	 */
	public VideoFrame(VideoFrame vf) {
		frame_size = vf.frame_size;
		is_key = vf.is_key;
		width = vf.width;
		pts = vf.pts;
		flags = vf.flags;
	}
}
