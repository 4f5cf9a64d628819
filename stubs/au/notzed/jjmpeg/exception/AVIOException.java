// Stand-in for jjmpeg's au.notzed.jjmpeg.exception.AVIOException from the capture SDK vendor's
// native FFmpeg build: the I/O error a muxer call reports.
package au.notzed.jjmpeg.exception;

import java.io.IOException;

public class AVIOException extends IOException {

    public AVIOException(String message) {
        super(message);
    }
}
