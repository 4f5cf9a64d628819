// Stand-in for jjmpeg's au.notzed.jjmpeg.AVMediaType from the capture SDK vendor's native FFmpeg
// build: the kind of a stream, with its C value.
package au.notzed.jjmpeg;

public enum AVMediaType {
    AVMEDIA_TYPE_VIDEO(0), AVMEDIA_TYPE_AUDIO(1);

    private final int value;

    AVMediaType(int value) {
        this.value = value;
    }

    public int toC() {
        return value;
    }
}
