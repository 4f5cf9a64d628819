/*
 * Pushes already-encoded H.264 video, and optionally audio, to a network muxer through jjmpeg, as
 * FLV to a URL or as an RTSP server. Callers set options with the setters, then start() builds the
 * format context and streams. putHeaderVideo() then installs the codec headers and writes the
 * container header. putVideo and putAudio copy each frame into one of two alternating direct
 * buffers and pass it to the muxer, and stop() disposes the native objects. is_started and
 * is_header gate each stage, so frames sent too early are refused with status codes instead of
 * being written.
 */
package veg.mediacapture.sdk;

import au.notzed.jjmpeg.AVCodec;
import au.notzed.jjmpeg.AVCodecContext;
import au.notzed.jjmpeg.AVFormatContext;
import au.notzed.jjmpeg.AVMediaType;
import au.notzed.jjmpeg.AVPacket;
import au.notzed.jjmpeg.AVRational;
import au.notzed.jjmpeg.AVStream;
import au.notzed.jjmpeg.SampleFormat;
import au.notzed.jjmpeg.exception.AVIOException;

import java.nio.ByteBuffer;

import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

public class MediaStreaming {
    public static final String TAG = "MediaStreaming";
    public static final int LOG_LEVEL = 2;
    MLog Log = new MLog(TAG, LOG_LEVEL);
    /**
     * Enables per-frame logging in putVideo and putAudio.
     */
    boolean VERBOSE = false;

    boolean is_started = false;

    int width = 256, height = 144, fps = 25;
    /**
     * Secondary-stream settings; width_sec is the value putVideo compares a frame's width against
     * to choose the secondary header.
     */
    int width_sec = 1, height_sec = 1, fps_sec = 2;
    String rtmp_url = "rtmp://203.0.113.10:7777/live/00000001";
    int server_type = 1;

    boolean is_audio_enabled = false;

    AVFormatContext avformat_context = null;
    AVStream stream_video = null;
    AVStream stream_audio = null;
    AVCodecContext avcodec_context_video = null;
    AVCodecContext avcodec_context_audio = null;
    /**
     * Two packets per stream, used in turn by pkt_video_i; each has its own direct buffer in
     * pkt_video_bb, which is reallocated only when a frame needs more room than its limit.
     */
    AVPacket[] pkt_video = new AVPacket[2];
    ByteBuffer pkt_video_bb[] = new ByteBuffer[2];
    int pkt_video_i = 0;
    AVPacket[] pkt_audio = new AVPacket[2];
    ByteBuffer pkt_audio_bb[] = new ByteBuffer[2];
    int pkt_audio_i = 0;

    /**
     * Set once putHeaderVideo writes the container header and cleared by stop; while it is false,
     * both put methods refuse frames.
     */
    boolean is_header = false;
    ByteBuffer bheader_video = null, bheader_video_sec = null;

    int lrv_bitrate = 375000, lrv_bitrate_sec = 375000;

    int mSamplingRate = 16000;
    /**
     * Packed audio config: start takes the channel count from bits 3 to 5, and putHeaderVideo
     * writes it as two bytes of extradata for codec 86018.
     */
    int mAudioConfig = 0;
    // 86018 is the AAC codec id
    int mAudioCodec_id = 86018;


    /**
     * The multicast and secure settings reach the muxer only inside start, so changes made after
     * start apply from the next start.
     */
    boolean mMulticastEnabled = false;
    String mMulticastIP = "";
    int mMulticastTTL = 1;
    String mRTPPayload = "h264";

    boolean mSecureStreamingEnabled = false;
    String mCert = "";
    String mKey = "";

    public MediaStreaming() {
        Log.v("=>MediaStreaming");
        AVFormatContext.networkInit();
    }

    public void setSecureStreaming(boolean enable, final String cert, final String key) {
        mSecureStreamingEnabled = enable;
        mCert = cert;
        mKey = key;
    }

    public boolean isStarted() {
        return is_started;
    }

    /**
     * Returns an empty array before start or after stop, because no format context exists then.
     */
    public String[] getRTSPClients(int client_type) {
        if (avformat_context != null) {
            return avformat_context.getRTSPClients(client_type);
        }
        return new String[0];
    }

    /**
     * Returns 0 whenever no format context exists.
     */
    public int getRTSPFps(int client_type) {
        if (avformat_context != null) {
            return avformat_context.getRTSPFps(client_type);
        }
        return 0;
    }

    public int getRTSPBitRate(int client_type) {
        if (avformat_context != null) {
            return avformat_context.getRTSPBitRate(client_type);
        }
        return 0;
    }

    public void setMulticast(boolean multicast, String ip, int ttl) {
        mMulticastEnabled = multicast;
        mMulticastIP = ip;
        mMulticastTTL = ttl;
    }

    /**
     * Returns 0 on success or when already started, and -5 if the format context cannot be
     * allocated. The URL, server type, video size, fps, bitrate and audio settings are read here,
     * so their setters must run before this call.
     */
    public int start() {
        String fmt_str = "flv";
        AVCodec codec = null;

        if (is_started) return 0;

        // Any server type other than the RTSP server value streams FLV.
        if (server_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val()) {
            fmt_str = "rtsp";
        }
        Log.v("=>start format:"+fmt_str + " payload "+mRTPPayload);

        Log.v("=start rtmp_url=" + rtmp_url);

        avformat_context = AVFormatContext.allocContext2(fmt_str, rtmp_url);
        if (avformat_context == null) {
            Log.e("<=start FAILED");
            return -5;
        }


        avformat_context.setMulticast(mMulticastEnabled, mMulticastIP, mMulticastTTL);
        avformat_context.setSecureStreaming(mSecureStreamingEnabled, mCert, mKey);

        // 28 is the H.264 codec id
        codec = AVCodec.findEncoder(28);
        stream_video = avformat_context.newStream(codec);
        avcodec_context_video = stream_video.getCodec();

        avcodec_context_video.setWidth(width);
        avcodec_context_video.setHeight(height);
        // The time base becomes 1/fps; for example, fps 25 gives 1/25.
        AVRational tb = avcodec_context_video.getTimeBase();
        tb.setNum(1);
        tb.setDen(fps);
        avcodec_context_video.setBitRate(lrv_bitrate);

        avcodec_context_video.setCodecID(28);
        avcodec_context_video.setCodecType(AVMediaType.AVMEDIA_TYPE_VIDEO.toC());

        // Lowres is 1 only in RTSP server mode.
        avcodec_context_video.setLowres(server_type == MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTSP_SERVER.val() ? 1 : 0);

        if (is_audio_enabled) {
            codec = AVCodec.findEncoder(mAudioCodec_id);
            stream_audio = avformat_context.newStream(codec);
            avcodec_context_audio = stream_audio.getCodec();
            avcodec_context_audio.setCodecID(mAudioCodec_id);
            avcodec_context_audio.setCodecType(AVMediaType.AVMEDIA_TYPE_AUDIO.toC());
            avcodec_context_audio.setSampleRate(mSamplingRate);
            // The channel count is bits 3 to 5 of mAudioConfig; for example, 0x1210 >> 3 = 0x242,
            // and 0x242 & 7 = 2 channels.
            avcodec_context_audio.setChannels((mAudioConfig >> 3) & 7);
            // Codec 86018 gets float samples; every other audio codec gets 16-bit samples.
            if (mAudioCodec_id == 86018)
                avcodec_context_audio.setSampleFmt(SampleFormat.SAMPLE_FMT_FLT);
            else
                avcodec_context_audio.setSampleFmt(SampleFormat.SAMPLE_FMT_S16);
        }


        is_started = true;

        Log.v("<=start");
        return 0;
    }

    /**
     * Because is_header is reset, putHeaderVideo must run again after a restart. Because the
     * packets are nulled, putVideo again waits for a key frame.
     */
    public void stop() {
        if (!is_started) return;

        Log.v("=>stop");
        is_started = false;
        is_header = false;

        if (avformat_context != null) {
            avformat_context.dispose();
            avformat_context = null;
        }
        if (stream_video != null) {
            stream_video.dispose();
            stream_video = null;
        }
        if (avcodec_context_video != null) {
            avcodec_context_video.dispose();
            avcodec_context_video = null;
        }
        if (pkt_video[0] != null) {
            pkt_video[0].dispose();
            pkt_video[0] = null;
        }
        if (pkt_video[1] != null) {
            pkt_video[1].dispose();
            pkt_video[1] = null;
        }

        if (stream_audio != null) {
            stream_audio.dispose();
            stream_audio = null;
        }
        if (avcodec_context_audio != null) {
            avcodec_context_audio.dispose();
            avcodec_context_audio = null;
        }
        if (pkt_audio[0] != null) {
            pkt_audio[0].dispose();
            pkt_audio[0] = null;
        }
        if (pkt_audio[1] != null) {
            pkt_audio[1].dispose();
            pkt_audio[1] = null;
        }

        Log.v("<=stop");
    }

    public void setUrl(String url) {
        rtmp_url = url;
    }

    public void setServerType(int i) {
        server_type = i;
    }

    public void setVideoParams(int
                                     w, int h, int fps, int bitrate) {
        Log.v("=setVideoParams width=" + w + " height=" + h + " fps=" + fps + " bitrate=" + bitrate);
        width = w;
        height = h;
        this.fps = fps;
        lrv_bitrate = bitrate;
    }

    public void setVideoParams_sec(int
                                         w, int h, int fps, int
                                         bitrate) {
        Log.v("=setVideoParams_sec width=" + w + " height=" + h + " fps=" + fps + " bitrate=" + bitrate);
        width_sec = w;
        height_sec = h;
        this.fps_sec = fps;
        lrv_bitrate_sec = bitrate;
    }

    public void setAudioParams(boolean enable, int samplingRate, int audioConfig, int codecID) {
        is_audio_enabled = enable;
        mSamplingRate = samplingRate;
        mAudioConfig = audioConfig;
        mAudioCodec_id = codecID;

        Log.i("=setAudioParams is_audio_enabled=" + is_audio_enabled + " mSamplingRate=" + mSamplingRate + " mAudioConfig=" + mAudioConfig + " codec_id=" + mAudioCodec_id);
    }

    public boolean isHead() {
        return is_header;
    }

    /**
     * Needs start() first and a non-null pps_sps; the whole buffer from position 0 is copied into
     * a new direct buffer, so the caller's buffer can be reused afterwards.
     */
    public void putHeaderVideo(ByteBuffer pps_sps, ByteBuffer pps_sps_sec) {
        if (!is_started) return;
        Log.i("=>putHeaderVideo");

        pps_sps.rewind();
        bheader_video = ByteBuffer.allocateDirect(pps_sps.remaining());
        bheader_video.put(pps_sps);
        bheader_video.rewind();
        avcodec_context_video.setExtradata(bheader_video);

        // The secondary header only goes in front of the secondary key frames; the stream's
        // extradata stays the primary header.
        if (pps_sps_sec != null) {
            pps_sps_sec.rewind();
            bheader_video_sec = ByteBuffer.allocateDirect(pps_sps_sec.remaining());
            bheader_video_sec.put(pps_sps_sec);
            bheader_video_sec.rewind();
        }

        if (avcodec_context_audio != null) {
            if (mAudioCodec_id == 86018) {
                // putShort writes big-endian, so a config of 0x1210 gives the bytes 0x12 then
                // 0x10.
                ByteBuffer extraData = ByteBuffer.allocateDirect(2);
                extraData.putShort((short) mAudioConfig);
                extraData.rewind();
                avcodec_context_audio.setExtradata(extraData);
            }
        }

        // On failure this returns before is_header is set, so putVideo keeps returning -2 until a
        // later call succeeds.
        try {
            avformat_context.writeHeader(null);
        } catch (AVIOException e) {
            e.printStackTrace();
            return;
        }
        // Frames need this header first; putVideo and putAudio return -2 until it is written.
        is_header = true;

        Log.i("<=putHeaderVideo");
    }

    /**
     * Returns -1 when not started, -2 before a header is written, 0 for frames dropped before the
     * first key frame, and otherwise the muxer's result.
     */
    public int putVideo(VideoFrame vf) {
        int res = 0;
        if (!is_started) return -1;

        if (!is_header) {
            Log.e("<=putVideo error no header");
            return -2;
        }
        // Packets are created only when the first key frame arrives, so the stream's first written
        // video frame is always a key frame.
        if (pkt_video[0] == null) {
            // Skip frames until the first key frame arrives
            if (!vf.is_key)
            {
                return 0;
            } else {
                pkt_video[0] = AVPacket.create();
                pkt_video[0].setStreamIndex(stream_video.getIndex());
                pkt_video[1] = AVPacket.create();
                pkt_video[1].setStreamIndex(stream_video.getIndex());
            }
        }

        boolean use_sec = false;
        // The secondary header is chosen only when one exists and the frame's width equals
        // width_sec exactly.
        if (bheader_video_sec != null && vf.width == width_sec)
            use_sec = true;

        // The index is rewritten on every frame because the same packet can carry primary and
        // secondary frames in turn; secondary frames get the video index plus 10.
        if (bheader_video_sec != null) {
            pkt_video[pkt_video_i].setStreamIndex(stream_video.getIndex() + (use_sec ? 10 : 0));
        }

        vf.framebuf.rewind();
        int sampleSize = vf.framebuf.remaining();
        if (VERBOSE)
            Log.v("=>putVideo w" + vf.width + " pts=" + vf.pts / 90L + " is_key=" + vf.is_key + " sampleSize=" + sampleSize);

        // Key frames grow by the header length; for example, a 20-byte header and a 5000-byte
        // frame give sampleSize 5020.
        if (vf.is_key) {
            if (use_sec) {
                bheader_video_sec.rewind();
                sampleSize += bheader_video_sec.remaining();
            } else {
                bheader_video.rewind();
                sampleSize += bheader_video.remaining();
            }

        }

        // rewind does not change the limit, so the limit here is the capacity of the last
        // allocation; any leftover bytes past sampleSize are ignored because setData is given
        // sampleSize.
        if (pkt_video_bb[pkt_video_i] == null || pkt_video_bb[pkt_video_i].limit() < sampleSize) {
            pkt_video_bb[pkt_video_i] = ByteBuffer.allocateDirect(sampleSize);
        }

        // The header is copied ahead of the frame bytes in the same buffer, and the buffer is
        // rewound after both so the muxer reads from offset 0.
        if (vf.is_key) {
            if (use_sec) {
                pkt_video_bb[pkt_video_i].put(bheader_video_sec);
            } else {
                pkt_video_bb[pkt_video_i].put(bheader_video);
            }
        }

        pkt_video_bb[pkt_video_i].put(vf.framebuf);
        pkt_video_bb[pkt_video_i].rewind();

        pkt_video[pkt_video_i].setData(pkt_video_bb[pkt_video_i], sampleSize);

        // DTS is set equal to PTS.
        pkt_video[pkt_video_i].setDTS(vf.pts);

        pkt_video[pkt_video_i].setPTS(vf.pts);

        // Flag value 1 marks a key frame.
        pkt_video[pkt_video_i].setFlags(vf.is_key ? 1 : 0);

        // With audio present, the interleaved write lets the muxer order packets from both streams
        // by timestamp; without audio, frames go straight to writeFrame.
        if (is_audio_enabled) {
            try {
                res = avformat_context.interleavedWriteFrame(pkt_video[pkt_video_i]);
            } catch (AVIOException e) {
                e.printStackTrace();
                res = -5; // AVERROR(EIO)
            }
        } else
            res = avformat_context.writeFrame(pkt_video[pkt_video_i]);

        // The packet and buffer index alternates 0, 1, 0, 1.
        pkt_video_i = (++pkt_video_i) % 2;

        if (res < 0)
            Log.e("=putVideo ERROR res=" + res);
        else if (res > 0)
            Log.w("=putVideo WARN res=" + res);

        return res;
    }

    public int putAudio(AudioPacket ap) {
        int sampleSize = 0;
        int res = 0;
        // Returns 0 without writing when not started or when audio is disabled, and -2 before the
        // header is written.
        if (!is_started) return 0;
        if (!is_audio_enabled) return 0;
        if (!is_header) return -2;

        // Audio packets are created on the first call; unlike video, there is no wait for a key
        // frame.
        if (pkt_audio[0] == null) {
            pkt_audio[0] = AVPacket.create();
            pkt_audio[0].setStreamIndex(stream_audio.getIndex());
            pkt_audio[1] = AVPacket.create();
            pkt_audio[1].setStreamIndex(stream_audio.getIndex());
        }

        long pts = ap.pts;

        ap.bb.rewind();
        sampleSize = ap.bb.remaining();

        if (VERBOSE) Log.v("=>putAudio pts=" + pts + " sampleSize=" + sampleSize);

        // Same reuse rule as video: a buffer is reallocated only when its limit is smaller than
        // the packet.
        if (pkt_audio_bb[pkt_audio_i] == null || pkt_audio_bb[pkt_audio_i].limit() < sampleSize) {
            pkt_audio_bb[pkt_audio_i] = ByteBuffer.allocateDirect(sampleSize);
        }

        pkt_audio_bb[pkt_audio_i].put(ap.bb);
        pkt_audio_bb[pkt_audio_i].rewind();


        pkt_audio[pkt_audio_i].setData(pkt_audio_bb[pkt_audio_i], sampleSize);
        pkt_audio[pkt_audio_i].setDTS(pts);

        pkt_audio[pkt_audio_i].setPTS(pts);

        // Every audio packet carries the key flag.
        pkt_audio[pkt_audio_i].setFlags(1);

        try {
            res = avformat_context.interleavedWriteFrame(pkt_audio[pkt_audio_i]);
        } catch (AVIOException e) {
            e.printStackTrace();
            res = -5; // AVERROR(EIO)
        }


        // Alternates between the two audio packets just as putVideo does.
        pkt_audio_i = (++pkt_audio_i) % 2;


        if (res < 0)
            Log.e("=putAudio ERROR res=" + res);

        return res;
    }
}
