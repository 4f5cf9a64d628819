package veg.mediacapture.sdk.streaming.mp4;

import java.nio.ByteBuffer;

/**
 * One encoded audio packet on its way to a streamer or recorder.
 */
public class AudioPacket {
	/** The packet's bytes, read from position 0. */
	public ByteBuffer bb = null;
	/** Milliseconds on the same clock as the video frames' pts. */
	public long pts = 0;
	/** Length of the packet in milliseconds, 0 when unknown. */
	public long duration = 0;

	public AudioPacket() {
	}
}
