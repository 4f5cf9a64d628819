package veg.mediacapture.sdk;

import java.nio.ByteBuffer;

/**
 * What the application gets from a capture: data it asked to receive, and status notices.
 */
public interface MediaCaptureCallback {
	/**
	 * Encoded or decoded data handed to the application. flags is 1 for audio; timeStamp is in
	 * microseconds. size bytes are valid from the buffer's position.
	 */
	int OnCaptureReceiveData(ByteBuffer data, int flags, int size, long timeStamp);

	/**
	 * status is one of MediaCapture.CaptureNotifyCodes (700 to 713).
	 */
	int OnCaptureStatus(int status);
}
