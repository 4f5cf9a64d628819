// Stand-in for jjmpeg's au.notzed.jjmpeg.AVCodec from the capture SDK vendor's native FFmpeg
// build: an encoder of that build, found by its codec id. The stand-in knows the encoders the
// SDK streams with: H.264 (28), AAC (86018) and PCM mu-law (65542).
package au.notzed.jjmpeg;

public class AVCodec {

    final int id;
    final AVMediaType type;
    final String name;

    private AVCodec(int id, AVMediaType type, String name) {
        this.id = id;
        this.type = type;
        this.name = name;
    }

    /** The encoder for the codec id, or null when the build has none. */
    public static AVCodec findEncoder(int id) {
        switch (id) {
            case 28:
                return new AVCodec(id, AVMediaType.AVMEDIA_TYPE_VIDEO, "h264");
            case 86018:
                return new AVCodec(id, AVMediaType.AVMEDIA_TYPE_AUDIO, "aac");
            case 65542:
                return new AVCodec(id, AVMediaType.AVMEDIA_TYPE_AUDIO, "pcm_mulaw");
            default:
                return null;
        }
    }
}
