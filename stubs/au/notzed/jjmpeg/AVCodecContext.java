// Stand-in for jjmpeg's au.notzed.jjmpeg.AVCodecContext from the capture SDK vendor's native
// FFmpeg build: the codec parameters of one stream of a muxer, which its header carries.
package au.notzed.jjmpeg;

import java.nio.ByteBuffer;

public class AVCodecContext {

    int width = 0;
    int height = 0;
    final AVRational timeBase = new AVRational();
    int bitRate = 0;
    int codecID = 0;
    int codecType = -1;
    int lowres = 0;
    int sampleRate = 0;
    int channels = 0;
    SampleFormat sampleFmt = null;
    byte[] extradata = null;

    AVCodecContext(AVCodec codec) {
        if (codec != null) {
            codecID = codec.id;
            codecType = codec.type.toC();
        }
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public AVRational getTimeBase() {
        return timeBase;
    }

    public void setBitRate(int bitRate) {
        this.bitRate = bitRate;
    }

    public void setCodecID(int codecID) {
        this.codecID = codecID;
    }

    /** An AVMediaType C value. */
    public void setCodecType(int codecType) {
        this.codecType = codecType;
    }

    public void setLowres(int lowres) {
        this.lowres = lowres;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setChannels(int channels) {
        this.channels = channels;
    }

    public void setSampleFmt(SampleFormat sampleFmt) {
        this.sampleFmt = sampleFmt;
    }

    /** Copies the bytes from position 0 to the limit, as the native call copies them. */
    public void setExtradata(ByteBuffer data) {
        ByteBuffer b = data.duplicate();
        b.rewind();
        extradata = new byte[b.remaining()];
        b.get(extradata);
    }

    public void dispose() {
        extradata = null;
    }
}
