// Stand-in for jjmpeg's au.notzed.jjmpeg.AVStream from the capture SDK vendor's native FFmpeg
// build: one stream of a muxer, numbered in the order the streams were added.
package au.notzed.jjmpeg;

public class AVStream {

    final int index;
    AVCodecContext codec;

    AVStream(int index, AVCodecContext codec) {
        this.index = index;
        this.codec = codec;
    }

    public AVCodecContext getCodec() {
        return codec;
    }

    public int getIndex() {
        return index;
    }

    public void dispose() {
        codec = null;
    }
}
