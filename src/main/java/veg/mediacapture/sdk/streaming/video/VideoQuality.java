package veg.mediacapture.sdk.streaming.video;

/**
 * Resolution, frame rate, bit rate (bps) and orientation (degrees) of a video stream.
 */
public class VideoQuality {

	/** Used by a stream until it is given its own quality. */
	public final static VideoQuality defaultVideoQualiy = new VideoQuality(640, 480, 30, 1000000, 0);

	public int resX;
	public int resY;
	public int framerate;
	public int bitrate;
	public int orientation;

	public VideoQuality(int resX, int resY, int framerate, int bitrate, int orientation) {
		this.resX = resX;
		this.resY = resY;
		this.framerate = framerate;
		this.bitrate = bitrate;
		this.orientation = orientation;
	}

	@Override
	public VideoQuality clone() {
		return new VideoQuality(resX, resY, framerate, bitrate, orientation);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof VideoQuality))
			return false;
		VideoQuality q = (VideoQuality) o;
		return q.resX == resX && q.resY == resY && q.framerate == framerate
				&& q.bitrate == bitrate && q.orientation == orientation;
	}
}
