// Stand-in for jjmpeg's au.notzed.jjmpeg.AVRational from the capture SDK vendor's native FFmpeg
// build: a fraction, such as a stream's time base.
package au.notzed.jjmpeg;

public class AVRational {

    int num = 0;
    int den = 1;

    AVRational() {
    }

    public void setNum(int num) {
        this.num = num;
    }

    public void setDen(int den) {
        this.den = den;
    }
}
