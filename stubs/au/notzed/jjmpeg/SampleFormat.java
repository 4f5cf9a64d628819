// Stand-in for jjmpeg's au.notzed.jjmpeg.SampleFormat from the capture SDK vendor's native FFmpeg
// build: the sample format of an audio stream.
package au.notzed.jjmpeg;

public enum SampleFormat {
    SAMPLE_FMT_FLT, SAMPLE_FMT_S16
}
