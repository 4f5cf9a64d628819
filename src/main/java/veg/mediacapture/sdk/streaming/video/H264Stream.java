package veg.mediacapture.sdk.streaming.video;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.IOException;
import java.net.Inet6Address;

/**
 * The H.264 video track of a session.
 */
public class H264Stream extends VideoStream {

	/**
	 * @param camera
	 *            CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT
	 */
	public H264Stream(int camera, Context context) {
		super(camera, context);
		setVideoEncoder(MediaRecorder.VideoEncoder.H264);
	}

	/**
	 * The SDP media lines of this track, sent as RTP payload 96 to the destination address and RTP
	 * port.
	 */
	@Override
	public String generateSessionDescription() throws IllegalStateException, IOException {
		return "m=video " + mRtpPort + " RTP/AVP 96\r\n"
				+ (mDestination != null ? "c=IN " + (mDestination instanceof Inet6Address ? "IP6 " : "IP4 ")
						+ mDestination.getHostAddress() + "\r\n" : "")
				+ "a=rtpmap:96 H264/90000\r\n"
				+ "a=fmtp:96 packetization-mode=1;\r\n";
	}
}
