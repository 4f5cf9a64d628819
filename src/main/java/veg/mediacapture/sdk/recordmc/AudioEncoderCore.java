/*
 * Captures microphone audio as 16-bit PCM and delivers it either as AAC from a MediaCodec encoder
 * or as G.711 or raw PCM converted in software. start() opens the AudioRecord, optionally
 * configures the AAC codec, and launches an encoder thread that reads PCM and either queues it to
 * the codec or converts it and hands it to a callback. With a codec, a second thread drains
 * encoded output and passes frames and the output format to the registered VideoEncoderCore
 * muxers, or to the internal callback below Lollipop. Both threads loop on is_started. release()
 * waits for them to exit before tearing down the codec and recorder.
 */
package veg.mediacapture.sdk.recordmc;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.SystemClock;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;

public class AudioEncoderCore {
    /**
     * Names of AAC audio object types indexed by object type number; index 2 is LC, the profile
     * the encoder is configured with.
     */
    private static final String[] AUDIO_OBJECT_TYPES = {
            "NULL",
            "AAC Main",
            "AAC LC (Low Complexity)",
            "AAC SSR (Scalable Sample Rate)",
            "AAC LTP (Long Term Prediction)"
    };
    /**
     * Sampling rates indexed by the AAC sampling frequency index; indices 13 to 15 have no rate
     * and hold -1.
     */
    public static final int[] AUDIO_SAMPLING_RATES = {
            96000,  // 0
            88200,  // 1
            64000,  // 2
            48000,  // 3
            44100,  // 4
            32000,  // 5
            24000,  // 6
            22050,  // 7
            16000,  // 8
            12000,  // 9
            11025,  // 10
            8000,   // 11
            7350,   // 12
            -1,   // 13
            -1,   // 14
            -1,   // 15
    };

    public static final int LOG_LEVEL = 2;
    public static final String TAG = "AudioEncoderCore";
    MLog Log = new MLog(TAG, LOG_LEVEL);
    boolean VERBOSE = false;

    private Context mContext = null;
    /**
     * Receivers of encoded AAC frames and the codec output format on the codec path from Lollipop
     * on; release() empties this list.
     */
    private ArrayList<VideoEncoderCore> muxers = new ArrayList<VideoEncoderCore>();
    /**
     * Volatile because both worker threads read it as their loop condition while stop() and
     * release() clear it from another thread.
     */
    private volatile boolean is_started = false;
    private boolean is_audio_enabled = true;

    private int mAudioBitrate;
    private int mSamplingRate;
    private int mChannels;
    private AudioRecord mAudioRecord = null;
    private MediaCodec mMediaCodec = null;

    private Thread mThreadEncoder = null;
    /**
     * Set true just before its thread starts and cleared by that thread when it leaves its loop;
     * release() polls it to wait for the exit.
     */
    private volatile boolean mThEncoderStarted = false;
    private Thread mThreadMuxer = null;
    /**
     * Same protocol as mThEncoderStarted, for the muxer thread, which exists only when an AAC
     * codec was created.
     */
    private volatile boolean mThMuxerStarted = false;

    /**
     * Codec input buffers, indexed by the index dequeueInputBuffer returns; the encoder thread
     * fills them.
     */
    private ByteBuffer[] mInBuffers = null;
    private MediaCodec.BufferInfo mOutBufferInfo = null;
    /**
     * Output buffer array, replaced when the codec reports INFO_OUTPUT_BUFFERS_CHANGED; only the
     * muxer thread reads or replaces it.
     */
    private ByteBuffer[] mOutBuffers = null;
    private ByteBuffer mOutBuffer = null;
    /**
     * Last index from dequeueOutputBuffer; a non-negative value is a buffer to read and release,
     * and a negative value is an INFO_ code.
     */
    private int mOutIndex = -1;
    private MediaFormat mOutMediaFormat = null;

    private MediaCaptureConfig mConfig;
    private InternalDataCallback mCallback_internal;
    private MediaCaptureCallback mCallback;

    public AudioEncoderCore(Context context,
                            MediaCaptureConfig config,
                            InternalDataCallback callback_internal,
                            MediaCaptureCallback callback) {
        Log.v("=>AudioEncoderCore context=" + context);
        mContext = context;
        mConfig = config;
        mCallback_internal = callback_internal;
        mCallback = callback;
    }

    public boolean IsStarted() { return is_started; }

    public void clearMuxers() { muxers.clear(); }
    public void addMuxer(VideoEncoderCore muxer) {
        Log.v("=addMuxer " + muxer);
        muxers.add(muxer);
    }
    public int getMuxerCount() { return muxers.size(); }

    /**
     * Returns -2 if already started, -1 if the capture callback is null, the format is
     * unsupported or the AAC encoder cannot be created, and 0 on success. The capture callback
     * is required even when frames go to the internal callback.
     */
    public synchronized int start() {
        Log.d("Starting AudioEncoder status: " + IsStarted());
        if (IsStarted()) { return -2; }
        Log.v("=>start");
        if (mCallback == null) {
            Log.v("<=start err. mCallback == null");
            return -1;
        } else {
            String af = mConfig.getAudioFormat();
            if (!af.equals("audio/g711-alaw")
                    && !af.equals("audio/g711-mlaw")
                    && !af.equals("audio/mp4a-latm")
                    && !af.equals("audio/raw")) {
                Log.e("<=start err. AudioFormat not supported. af=" + af);
                return -1;
            }
        }
        is_started = true;

        // The configured bitrate is in kilobits per second and the codec wants bits per second, so
        // 64 becomes 64000.
        mAudioBitrate = mConfig.getAudioBitrate() * 1000;
        mSamplingRate = mConfig.getAudioSamplingRate();
        mChannels = mConfig.getAudioChannels();
        String aformat = mConfig.getAudioFormat();
        Log.v("=start mSamplingRate=" + mSamplingRate
                + " mChannels=" + mChannels + " AudioFormat=" + aformat);
        // A channel count of 2 selects stereo input; any other count falls back to mono.
        int channelConfig = mChannels==2? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
        // Each read and each codec input buffer uses twice the platform minimum; for example a
        // reported minimum of 2048 bytes gives 4096.
        int min_buffer_size = 2 * AudioRecord.getMinBufferSize(mSamplingRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT);

        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                mSamplingRate,
                channelConfig,
                AudioFormat.ENCODING_PCM_16BIT,
                min_buffer_size);
        mMediaCodec = null;
        // Only AAC uses MediaCodec; with G.711 or raw PCM mMediaCodec stays null and the encoder
        // thread converts and delivers data itself.
        if(aformat.equals("audio/mp4a-latm")) {
            MediaCodec mediaCodec = null;
            try {
                mediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
            } catch (IOException e) {
                e.printStackTrace();
                return -1;
            }
            MediaFormat audioCodecFormat = new MediaFormat();
            audioCodecFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
            audioCodecFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitrate);
            audioCodecFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mChannels);
            audioCodecFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, mSamplingRate);
            audioCodecFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            // Setting the maximum input size to the read size lets one full AudioRecord read fit
            // in one codec input buffer.
            audioCodecFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, min_buffer_size);
            mediaCodec.configure(audioCodecFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            mMediaCodec = mediaCodec;
            mInBuffers = mMediaCodec.getInputBuffers();
            mOutBuffers = mMediaCodec.getOutputBuffers();
            mOutBufferInfo = new MediaCodec.BufferInfo();
        }

        // Recording starts before the threads, so the first read in the encoder thread already has
        // audio to return.
        mAudioRecord.startRecording();

        //encoder thread
        mThEncoderStarted = true;
        // Each loop pass takes one read of up to min_buffer_size bytes, stamps it with a monotonic
        // microsecond timestamp, and queues it to the codec or converts and delivers it.
        mThreadEncoder = new Thread(new Runnable() {
            @Override
            public void run() {
                long last_apts = 0;
                long last_elapsed = 0;
                long elapsed = 0;
                String aformat = mConfig.getAudioFormat();
                Log.v("=>thread encoder"
                        + " bufferSize=" + min_buffer_size
                        + " aformat=" + aformat.toString());
                // With a codec, aBuffer is the dequeued input buffer until it is queued. This
                // direct buffer is only read from on the software path.
                ByteBuffer aBuffer = ByteBuffer.allocateDirect(min_buffer_size);
                ByteBuffer encBuffer = ByteBuffer.allocateDirect(min_buffer_size);
                ByteBuffer muteBuffer = ByteBuffer.allocateDirect(min_buffer_size);
                // The G.711 converter exists only for the two G.711 formats; raw PCM is passed
                // through unchanged.
                G711 g711 = (aformat.equals("audio/g711-alaw")
                        || aformat.equals("audio/g711-mlaw"))? new G711() : null;
                // In software mode, frames go to the internal callback when streaming or recording
                // is on and that callback is set; otherwise they go to the capture callback.
                boolean internal_mode = (mConfig.isStreaming() || mConfig.isRecording())? true:false;
                int video_width = mConfig.getVideoWidth();
                MediaCodec.BufferInfo audio_buffer_info = new MediaCodec.BufferInfo();
                try {
                    int ret = 0;
                    int input_buffer_index = -1;
                    while (!Thread.interrupted() && IsStarted()) {
                        // An input buffer index is held across passes and dequeued only when none
                        // is held, so a failed read is retried into the same codec buffer.
                        if (mMediaCodec != null && input_buffer_index < 0) {
                            // Waits up to 10 ms (10000 µs) for a free input buffer, then sleeps
                            // another 10 ms before retrying.
                            input_buffer_index = mMediaCodec.dequeueInputBuffer(10000);
                            if (input_buffer_index < 0) {
                                Thread.sleep(10);
                                continue;
                            }
                            mInBuffers[input_buffer_index].clear();
                            aBuffer = mInBuffers[input_buffer_index];
                        }
                        // ret is a byte count. On the two checked error codes the frame is skipped
                        // and the next read is tried, with a codec into the same input buffer.
                        ret = mAudioRecord.read(aBuffer, min_buffer_size);
                        if (ret == AudioRecord.ERROR_INVALID_OPERATION
                                || ret == AudioRecord.ERROR_BAD_VALUE) {
                            Log.e("An error occured with the AudioRecord API ! ret=" + (ret));
                            continue;
                        }
                        // When muted, the first ret bytes are overwritten with the zero-filled
                        // muteBuffer, so the frame keeps its size and timestamp but carries
                        // silence.
                        if(mConfig.isAudioMute()) {
                            muteBuffer.rewind();
                            muteBuffer.limit(ret);
                            aBuffer.rewind();
                            aBuffer.put(muteBuffer);
                        }
                        // Timestamps are in microseconds; if the clock did not advance, the
                        // previous stamp is pushed forward by elapsed realtime instead. Example:
                        // last_apts 5000000, new apts 4999000, elapsed delta 20000 µs gives
                        // 5020000.
                        long apts = System.nanoTime() / 1000L;
                        elapsed = SystemClock.elapsedRealtime() * 1000L;
                        if (last_apts >= apts) {
                            apts = last_apts + (elapsed - last_elapsed);
                            Log.e("audio last_apts=" + last_apts + " apts=" + apts);
                        }
                        last_apts = apts;
                        last_elapsed = elapsed;
                        if (VERBOSE) {
                            Log.v("audio raw size=" + ret +
                                    " bs: " + (aBuffer.capacity()) + " apts=" + apts);
                        }
                        if(mMediaCodec != null) {
                            //hardware encoder
                            mMediaCodec.queueInputBuffer(input_buffer_index, 0, ret, apts, 0);
                            input_buffer_index = -1;
                        } else {
                            //software encoder
                            aBuffer.rewind();
                            encBuffer.rewind();
                            if (g711 != null) {
                                for (int i = 0; i < ret/2; i++) {
                                    // Assembles a little-endian 16-bit sample: the low byte is
                                    // masked to 0..255 and the high byte is shifted up, so bytes
                                    // 0x34, 0x12 give 0x1234.
                                    short s = (short) (aBuffer.get() & 0xff | (aBuffer.get() << 8));
                                    byte a = 0;
                                    if (aformat.equals("audio/g711-alaw")) {
                                        if (g711 != null) a = g711.linear2alaw(s);
                                    } else {
                                        if (g711 != null) a = g711.linear2ulaw(s);
                                    }
                                    encBuffer.put(a);
                                    if (VERBOSE) {
                                        if (i == 0)
                                            Log.v(String.format("audio i=" + i + " int=%d short=%04x byte%d", (int) s, s, a));
                                    }
                                }
                                // Each two-byte PCM sample became one G.711 byte, so the delivered
                                // size is half the read size, for example 4096 to 2048.
                                ret = ret / 2;
                            } else {
                                // For raw PCM the bytes are copied as read, and ret stays the byte
                                // count of the read.
                                encBuffer.put(aBuffer);
                            }
                            if (VERBOSE) {
                                Log.v("audio enc size=" + ret +
                                        " aformat: " + aformat + " apts=" + apts);
                            }
                            encBuffer.rewind();
                            if (VERBOSE) {
                                String buf0 = String.format("%02x %02x %02x %02x %02x %02x %02x",
                                        encBuffer.get(0), encBuffer.get(1), encBuffer.get(2),
                                        encBuffer.get(3), encBuffer.get(4), encBuffer.get(5),
                                        encBuffer.get(6));
                                Log.v("audio enc buffer " + buf0);
                            }

                            if (internal_mode && mCallback_internal != null) {
                                // Every software-encoded frame is marked as a key frame; capture
                                // type 1 identifies it as audio to the callback.
                                audio_buffer_info.set(encBuffer.arrayOffset(), ret, apts,
                                        MediaCodec.BUFFER_FLAG_KEY_FRAME);
                                mCallback_internal.OnMediaCodecFrame(1,
                                        video_width, encBuffer, audio_buffer_info);
                            } else {
                                mCallback.OnCaptureReceiveData(encBuffer,
                                        1, ret, apts);
                            }
                        }
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mThEncoderStarted = false;
                Log.v("<=thread encoder");
            }
        });
        mThreadEncoder.start();

        // The drain thread runs only with a codec, since software frames are already delivered by
        // the encoder thread.
        if (mMediaCodec != null) {
            //muxer thread
            mThMuxerStarted = true;
            mThreadMuxer = new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.v("=>thread audio enc muxer");
                    long audio_last_pts = -1;
                    try {
                        while (!Thread.interrupted() && IsStarted()) {
                            // Blocks up to 100 ms (100000 µs) for an encoded frame or a status
                            // code.
                            mOutIndex = mMediaCodec.dequeueOutputBuffer(mOutBufferInfo, 100000L);
                            if (mOutIndex >= 0) {
                                if (VERBOSE) {
                                    Log.d("audio enc i: " + mOutIndex
                                            + " pts: " + (mOutBufferInfo.presentationTimeUs / 1000)
                                            + " size: " + mOutBufferInfo.size);
                                }
                                mOutBuffer = mOutBuffers[mOutIndex];
                                mOutBuffer.position(0);
                                // The first frame seeds audio_last_pts, and any frame not more
                                // than 1 ms after the previous one is moved to previous plus 10
                                // ms. Example: the first pts 1000000 is within 1000 of itself, so
                                // it becomes 1010000.
                                if(audio_last_pts == -1) {
                                    audio_last_pts = mOutBufferInfo.presentationTimeUs;
                                }
                                if(mOutBufferInfo.presentationTimeUs <= audio_last_pts + 1000) {
                                    mOutBufferInfo.presentationTimeUs = audio_last_pts + 10000;
                                    Log.w("correction of audio pts."
                                            + " audio enc i: " + mOutIndex
                                            + " pts: " + (mOutBufferInfo.presentationTimeUs / 1000)
                                            + " size: " + mOutBufferInfo.size);
                                }
                                audio_last_pts = mOutBufferInfo.presentationTimeUs;

                                // Below Lollipop the frame goes to the internal callback with
                                // position and limit set to the valid bytes; from Lollipop on it
                                // goes to each muxer with position 0 and the BufferInfo describing
                                // the range.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                    if(mCallback_internal != null) {
                                        mOutBuffer.position(mOutBufferInfo.offset);
                                        mOutBuffer.limit(mOutBufferInfo.offset + mOutBufferInfo.size);
                                        int captureType = 1;
                                        int width = mConfig.getVideoWidth();
                                        mCallback_internal.OnMediaCodecFrame(captureType, width,
                                                mOutBuffer, mOutBufferInfo);
                                    }
                                } else {
                                    for (VideoEncoderCore muxer : muxers) {
                                        muxer.putAudioFrame(mOutBuffer, mOutBufferInfo);
                                    }
                                }
                                // The buffer is returned to the codec right after the consumers
                                // return, so they can read its content only during their call.
                                mMediaCodec.releaseOutputBuffer(mOutIndex, false);
                            } else if (mOutIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                                mOutBuffers = mMediaCodec.getOutputBuffers();
                            } else if (mOutIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                                // Each muxer is given the codec output format when the codec
                                // reports it, which on the normal path comes before the first
                                // encoded frame.
                                mOutMediaFormat = mMediaCodec.getOutputFormat();
                                Log.i("audio enc. format=" + mOutMediaFormat.toString());
                                for (VideoEncoderCore muxer : muxers) {
                                    muxer.putAudioFormat(mOutMediaFormat);
                                }
                            } else if (mOutIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                                if (VERBOSE) Log.e("audio enc. No buffer available...");
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any other negative code is logged, then the thread backs off for
                                // 50 ms before polling again.
                                Log.e("Message: " + mOutIndex);
                                try {
                                    Thread.sleep(50);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                    mThMuxerStarted = false;
                    Log.v("<=thread audio enc muxer");
                }
            });
            mThreadMuxer.start();
        }
        Log.v("<=start");
        return 0;
    }

    /**
     * Only clears the started flag; both threads leave at their next loop check, while the codec
     * and recorder stay allocated until release().
     */
    public int stop() {
        is_started = false;
        Log.v("<=stop");
        return 0;
    }

    /**
     * Returns -1 when no recorder exists, either before start() or after a previous release();
     * otherwise stops the threads, then frees the codec and recorder.
     */
    public synchronized int release() {
        Log.v("=>release");
        if (mAudioRecord == null) {
            Log.v("<=release 0");
            return -1;
        }
        is_started = false;
        if (mThreadEncoder != null) {
            // The encoder thread is interrupted first, but the muxer thread is waited for before
            // the encoder thread.
            mThreadEncoder.interrupt();
            if (mThreadMuxer != null) {
                mThreadMuxer.interrupt();
                // Polls every 100 ms until the muxer thread clears its flag, which it does after
                // its current dequeue, up to 100 ms, returns.
                while(mThMuxerStarted) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.v("=release mThMuxer stopped");
            }
            while(mThEncoderStarted) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        Log.v("=release mThEncoder stopped");

        // Stopped and released only after both threads have left their loops, since both call
        // into the codec.
        if(mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
        }
        // The recorder is released after the encoder thread stops reading from it, and nulled so a
        // second release() returns -1.
        mAudioRecord.stop();
        mAudioRecord.release();
        mAudioRecord = null;
        // Muxers are dropped so that any later start() delivers only to muxers added again with
        // addMuxer().
        clearMuxers();
        Log.v("<=release");
        return 0;
    }
}
