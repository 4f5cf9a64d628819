// Stand-in for jjmpeg's au.notzed.jjmpeg.AVPacket from the capture SDK vendor's native FFmpeg
// build: one encoded packet for a stream of a muxer.
package au.notzed.jjmpeg;

import java.nio.ByteBuffer;

public class AVPacket {

    int streamIndex = 0;
    ByteBuffer data = null;
    int size = 0;
    long dts = 0;
    long pts = 0;
    int flags = 0;

    private AVPacket() {
    }

    public static AVPacket create() {
        return new AVPacket();
    }

    public void setStreamIndex(int streamIndex) {
        this.streamIndex = streamIndex;
    }

    /** The packet is the first size bytes of data; the buffer is referenced, not copied. */
    public void setData(ByteBuffer data, int size) {
        this.data = data;
        this.size = size;
    }

    public void setDTS(long dts) {
        this.dts = dts;
    }

    public void setPTS(long pts) {
        this.pts = pts;
    }

    /** 1 marks a key packet. */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    public void dispose() {
        data = null;
        size = 0;
    }
}
