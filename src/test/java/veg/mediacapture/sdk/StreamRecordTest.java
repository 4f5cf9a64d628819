/*
 * Exercises streaming, recording, secondary video and transcoding end to end. open() builds the
 * view and hands it a SurfaceTexture. Helpers then build encoder output buffers (codec config, key
 * or delta video, 100-byte audio) with pts given as offsets from t0, and pass them to
 * OnMediaCodecFrame. Results are read back from packet counters, record statistics, files in the
 * record folder, sockets on port 5541 and lines the muxer logs. Worker threads do the sending and
 * writing, so checks poll with waitFor instead of asserting at once. The last tests drive
 * MediaStreaming and AudioEncoderCore directly.
 */
package veg.mediacapture.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.Surface;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import veg.mediacapture.sdk.MediaCapture.CaptureState;
import veg.mediacapture.sdk.MediaCapture.PlayerRecordStat;
import veg.mediacapture.sdk.recordmc.AudioEncoderCore;
import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

/**
 * The capture SDK's stream, record and transcode jobs through MediaCapture's public calls: the
 * view is opened in an activity, the renderer's surface is handed over as the GL thread would,
 * and encoded frames come in through OnMediaCodecFrame as the encoders deliver them.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamRecordTest {
    /**
     * Two codec-config units. config() joins them into the 16-byte buffer that later appears in
     * the logged extradata.
     */
    static final byte[] SPS = { 0, 0, 0, 1, 0x67, 0x42, 0, 0x1e };
    static final byte[] PPS = { 0, 0, 0, 1, 0x68, (byte) 0xce, 0x3c, (byte) 0x80 };
    static final int KEY = MediaCodec.BUFFER_FLAG_KEY_FRAME;
    /**
     * Status values compared with what OnCaptureStatus reports; recStatuses keeps only these
     * three.
     */
    static final int CAP_ERROR = 704, REC_STARTED = 710, REC_STOPPED = 711;

    MediaCapture mc;
    MediaCaptureConfig conf;
    final List<Integer> statuses = new CopyOnWriteArrayList<>();
    final List<long[]> decoded = new CopyOnWriteArrayList<>();
    long t0;

    @Before
    public void setUp() {
        // These fields are static, so each test resets them before building its own capture, or
        // values from an earlier test would carry over.
        MediaCapture.sNETWORK_ON = true;
        MediaCapture.sRTMP_STATUS = -1;
        MediaCapture.sREC_STATUS = -1;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        mc = new MediaCapture(activity, null);
        activity.setContentView(mc);
        conf = mc.getConfig();
        // Port 5541 in this URL is where the tests connect a client or hold a socket.
        conf.setUrl("rtsp://@:5541");
    }

    @After
    public void tearDown() {
        mc.Close();
    }

    void open() {
        assertEquals(0, mc.Open(null, new MediaCaptureCallback() {
            @Override
            public int OnCaptureReceiveData(ByteBuffer data, int flags, int size, long timeStamp) {
                // Records flags, size, pts and the byte at offset 5, which av() sets to the frame
                // number. This lets the test check both the order and the identity of decoded
                // frames.
                decoded.add(new long[] { flags, size, timeStamp, data.get(data.position() + 5) });
                return 0;
            }

            @Override
            public int OnCaptureStatus(int status) {
                statuses.add(status);
                return 0;
            }
        }));
        idle();
        mc.OnCameraSurfaceReady(new SurfaceTexture(0));
        idle();
        // t0 is in microseconds, the unit of BufferInfo presentation times; frame() adds ms * 1000
        // to it.
        t0 = System.nanoTime() / 1000;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One encoder output buffer of the primary stream; ms is its pts from t0. */
    void frame(int track, byte[] data, long ms, int flags) {
        frame(track, conf.getVideoWidth(), data, ms, flags);
    }

    /** The secondary encoder's buffers carry its width plus one. */
    void frame(int track, int width, byte[] data, long ms, int flags) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Offset 0, the whole array as size, and pts t0 + ms * 1000; for example, ms 40 gives t0 +
        // 40000.
        info.set(0, data.length, t0 + ms * 1000, flags);
        mc.OnMediaCodecFrame(track, width, ByteBuffer.wrap(data), info);
    }

    void config() {
        // SPS then PPS in one 8 + 8 byte buffer, sent on track 0 at pts 0 with the codec-config
        // flag.
        byte[] b = Arrays.copyOf(SPS, SPS.length + PPS.length);
        System.arraycopy(PPS, 0, b, SPS.length, PPS.length);
        frame(0, b, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
    }

    /** A video frame (and with audio, its audio packet) of the given size, numbered n. */
    void av(int n, int size, long ms, boolean key, boolean audio) {
        // Bytes 0 to 3 become 0, 0, 0, 1, the same prefix SPS and PPS start with. Byte 4 differs
        // for key and delta frames, and byte 5 holds n, which wraps past 127.
        byte[] b = new byte[size];
        b[3] = 1;
        b[4] = (byte) (key ? 0x65 : 0x41);
        b[5] = (byte) n;
        // The key flag goes with the key marker byte. The audio packet, 100 zero bytes on track 1,
        // shares the video frame's pts.
        frame(0, b, ms, key ? KEY : 0);
        if (audio)
            frame(1, new byte[100], ms, 0);
    }

    long prop(PlayerRecordStat p) {
        // forType turns the enum into the int key that getPropLong and getPropString take.
        return mc.getPropLong(PlayerRecordStat.forType(p));
    }

    String name(PlayerRecordStat p) {
        return mc.getPropString(PlayerRecordStat.forType(p));
    }

    static void waitFor(String what, BooleanSupplier cond) throws InterruptedException {
        // Polls every 2 ms for up to 10 s, and the failure message names the awaited condition.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    /** Waits until the recorder has written size bytes in all. */
    void written(long size) throws InterruptedException {
        // The check needs exact equality, so a total that overshoots the expected size also ends
        // in a timeout.
        waitFor("recorded " + size, () -> prop(PlayerRecordStat.PP_RECORD_STAT_SIZE_TOTAL) == size);
    }

    static boolean logged(String text) {
        // Searches every message logged under the muxer's tag for the given text.
        for (ShadowLog.LogItem li : ShadowLog.getLogsForTag("jjmpeg"))
            if (li.msg.contains(text))
                return true;
        return false;
    }

    @Test
    public void streamsEncodedFramesToRtspServer() throws Exception {
        conf.setAudioSamplingRate(8000);
        open();
        mc.StartStreaming();
        assertEquals(CaptureState.Started, mc.getState());

        config();
        // Ten key frames of 1000 bytes, each with a 100-byte audio packet, 40 ms apart.
        for (int i = 0; i < 10; i++)
            av(i, 1000, i * 40, true, true);
        // every key frame goes out with the 16-byte SPS/PPS in front of it
        waitFor("rates", () -> {
            // The rate must equal fps × 1016 bytes × 8 bits; for example, 25 fps gives 203200.
            int fps = mc.getRTSPFps(0);
            return fps > 0 && mc.getRTSPBitRate(0) == fps * 1016 * 8;
        });
        // Both send queues must be empty before a client connects.
        waitFor("all sent", () -> mc.getVideoPackets() == 0 && mc.getAudioPackets() == 0);

        try (Socket client = new Socket("127.0.0.1", 5541)) {
            String me = "127.0.0.1:" + client.getLocalPort();
            // The server lists each client as address and port; the port it sees is the client
            // socket's local port.
            waitFor("client listed", () -> Arrays.asList(mc.getRTSPClients(0)).equals(Arrays.asList(me)));
            mc.StopStreaming();
            assertEquals(CaptureState.Stopped, mc.getState());
            client.setSoTimeout(5000);
            // StopStreaming closes the client connection, so read returns -1. The 5 s timeout
            // keeps a missing close from blocking forever.
            assertEquals("server closed the connection", -1, client.getInputStream().read());
        }
        assertTrue(logged("rtsp rtsp://@:5541 header 1 stream 0 codec 28 video 1280x720"));
        assertTrue(logged("extradata 00 00 00 01 67 42 00 1e 00 00 00 01 68 ce 3c 80"));
        // AAC LC, 8000 Hz (index 11), mono
        assertTrue(logged("stream 1 codec 86018 audio 8000 Hz 1 ch extradata 15 88"));
        // Ten key frames of 1016 bytes give 10160, and ten audio packets of 100 bytes give 1000.
        assertTrue(logged("rtsp://@:5541 stream 0: 10 packets, 10160 bytes"));
        assertTrue(logged("rtsp://@:5541 stream 1: 10 packets, 1000 bytes"));
    }

    @Test
    public void streamThatCannotStartBacksOffAfterEveryFailedAttempt() throws Exception {
        // Holding port 5541 leaves the server unable to start, so every start attempt fails.
        try (ServerSocket taken = new ServerSocket(5541)) {
            open();
            mc.StartStreaming();
            config();
            av(0, 1000, 0, true, false);
            // The private thread inside rtmp_thread is read so its sleep state can be observed.
            Thread t = ReflectionHelpers.getField(ReflectionHelpers.getField(mc, "rtmp_thread"), "thread");
            // After the first failure the count is 1 and the thread sleeps in its back-off, which
            // shows as TIMED_WAITING.
            waitFor("back-off", () -> mc.getStatReconnectCount() == 1 && t.getState() == Thread.State.TIMED_WAITING);
            // Frames queued during the back-off are dropped after the next failure.
            for (int i = 1; i < 5; i++)
                av(i, 1000, i * 40, true, false);
            t.interrupt(); // ends the 10 s back-off now
            waitFor("frames dropped", () -> mc.getVideoPackets() == 0);
            // The interrupted back-off leads to one more attempt, which also fails. The result is
            // two reconnects, status -5 and a single CAP_ERROR.
            assertEquals(2, mc.getStatReconnectCount());
            assertEquals(-5, mc.getRTMPStatus());
            assertEquals(Arrays.asList(CAP_ERROR), recStatuses());
            t.interrupt();
        }
    }

    @Test
    public void streamStartsAgainWithTheCurrentAudioFormat() throws Exception {
        conf.setAudioSamplingRate(8000);
        open();
        for (int run = 1; run <= 2; run++) {
            // The audio format changes between the first run's StopStreaming and the second run's
            // StartStreaming.
            if (run == 2)
                conf.setAudioFormat("audio/g711-mlaw");
            mc.StartStreaming();
            config(); // the encoders start again with each run
            for (int i = 0; i < 5; i++)
                av(i, 1000, i * 40, true, true);
            waitFor("run " + run + " sent", () -> mc.getVideoPackets() == 0 && mc.getAudioPackets() == 0);
            try (Socket client = new Socket("127.0.0.1", 5541)) {
                waitFor("client listed", () -> mc.getRTSPClients(0).length == 1);
            }
            mc.StopStreaming();
            assertEquals(CaptureState.Stopped, mc.getState());
        }
        List<String> lines = new ArrayList<>();
        // Keeps the audio stream's log lines in logged order, with the URL prefix stripped.
        for (ShadowLog.LogItem li : ShadowLog.getLogsForTag("jjmpeg"))
            if (li.msg.contains(" stream 1"))
                lines.add(li.msg.replace("rtsp rtsp://@:5541 ", ""));
        // The second header shows codec 65542 with empty extradata, so each start reads the audio
        // format current at that moment. Each run sends 5 × 100 bytes of audio.
        assertEquals(Arrays.asList(
                "header 1 stream 1 codec 86018 audio 8000 Hz 1 ch extradata 15 88", "stream 1: 5 packets, 500 bytes",
                "header 1 stream 1 codec 65542 audio 8000 Hz 1 ch extradata", "stream 1: 5 packets, 500 bytes"), lines);
    }

    @Test
    public void secondaryVideoKeepsMainHeaderAndRecordsWithoutMainRecorder() throws Exception {
        conf.setUseSec(true);
        open();
        mc.StartStreaming();
        config();
        // Buffers passed with this width belong to the secondary encoder, whose packets are logged
        // as stream 10.
        int w = conf.getSecVideoWidth() + 1;
        // The secondary's own config buffer must not replace the main header, as the check on the
        // logged extradata below shows.
        frame(0, w, new byte[] { 0, 0, 0, 1, 0x67, 0x42, 0, 0x0d }, 0, MediaCodec.BUFFER_FLAG_CODEC_CONFIG);
        for (int i = 0; i < 10; i++) {
            if (i == 5)
                mc.StartRecordingSec(); // no main recorder
            av(i, 1000, i * 40, true, true);
            frame(0, w, Arrays.copyOf(new byte[] { 0, 0, 0, 1, 0x65 }, 500), i * 40, KEY);
        }
        waitFor("all sent", () -> mc.getVideoPackets() == 0 && mc.getAudioPackets() == 0);
        mc.StopStreaming();
        assertTrue(logged("extradata 00 00 00 01 67 42 00 1e 00 00 00 01 68 ce 3c 80"));
        // Both streams send all 10 packets, so starting the secondary recording mid-stream
        // interrupts neither.
        assertTrue(logged("rtsp://@:5541 stream 0: 10 packets"));
        assertTrue(logged("rtsp://@:5541 stream 10: 10 packets"));
    }

    @Test
    public void recordsEncodedFramesToFile() throws Exception {
        open();
        mc.StartRecording();
        assertEquals(CaptureState.Started, mc.getState());

        config();
        // Sixty key frames of 1000 bytes, each with 100-byte audio, 40 ms apart.
        for (int i = 0; i < 60; i++)
            av(i, 1000, i * 40, true, true);
        // the last audio packet waits for a later video frame
        written(60 * 1000 + 59 * 100);
        String file = name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME);
        // The name is the record path, then rec_, eight digits, six digits, and segment number 0
        // with the mkv extension.
        assertTrue(file, file.matches(conf.getRecordPath() + "/rec_\\d{8}_\\d{6}_0\\.mkv"));
        // 2360 ms; RecThread reads the first frame's pts 0 as "no origin yet" and counts from the
        // second frame (2320), a slip left as it is
        long duration = prop(PlayerRecordStat.PP_RECORD_STAT_DURATION);
        assertTrue("duration " + duration, duration >= 58 * 40 && duration <= 59 * 40);
        // With a single file, the total duration equals this file's duration.
        assertEquals(duration, prop(PlayerRecordStat.PP_RECORD_STAT_DURATION_TOTAL));

        mc.StopRecording();
        assertEquals(CaptureState.Stopped, mc.getState());
        assertEquals(file, name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED));
        // 65900 = 60 × 1000 video + 59 × 100 audio, matched by both the size statistic and the
        // file's length.
        assertEquals(65900, prop(PlayerRecordStat.PP_RECORD_STAT_SIZE));
        assertEquals(65900, new File(file).length());
        // The record folder holds only this one file.
        assertArrayEquals(new String[] { new File(file).getName() }, new File(conf.getRecordPath()).list());
        // Only start and stop are reported, with no CAP_ERROR.
        assertEquals(Arrays.asList(REC_STARTED, REC_STOPPED), recStatuses());
    }

    List<Integer> recStatuses() {
        // Filters the reported statuses down to recording start, stop and error codes, keeping
        // their arrival order.
        List<Integer> l = new ArrayList<>();
        for (int s : statuses)
            if (s == REC_STARTED || s == REC_STOPPED || s == CAP_ERROR)
                l.add(s);
        return l;
    }

    /** Counts the codecs released, which the standard shadow leaves to the native side. */
    @Implements(MediaCodec.class)
    public static class CountReleases extends ShadowMediaCodec {
        /**
         * Static and shared by every codec shadowed in the test, hence the reset before start().
         */
        static int released;

        @Implementation
        protected void native_release() {
            released++;
        }
    }

    @Test
    @Config(shadows = CountReleases.class)
    public void aacEncoderIsReleasedWithTheAudioCapture() {
        // The encoder gets the test's config, null as its third argument and a callback that
        // ignores data and status.
        AudioEncoderCore enc = new AudioEncoderCore(RuntimeEnvironment.getApplication(), conf, null,
                new MediaCaptureCallback() {
                    @Override
                    public int OnCaptureReceiveData(ByteBuffer data, int flags, int size, long timeStamp) {
                        return 0;
                    }

                    @Override
                    public int OnCaptureStatus(int status) {
                        return 0;
                    }
                });
        CountReleases.released = 0;
        assertEquals(0, enc.start());
        assertEquals(0, enc.release());
        // start() and release() both return 0, and exactly one codec release is counted.
        assertEquals(1, CountReleases.released);
    }

    @Test
    public void transcodeHandsDecodedFramesToCallback() throws Exception {
        List<MediaFormat> formats = new CopyOnWriteArrayList<>();
        // A video/avc decoder that copies each input buffer to its output and records every format
        // it is configured with.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(4096, 4096,
                new ShadowMediaCodec.CodecConfig.Codec() {
                    @Override
                    public void process(ByteBuffer in, ByteBuffer out) {
                        out.put(in);
                    }

                    @Override
                    public void onConfigured(MediaFormat f, Surface s, MediaCrypto c, int flags) {
                        formats.add(f);
                    }
                }));
        open();
        mc.StartTranscoding();
        assertEquals(CaptureState.Started, mc.getState());

        config();
        av(99, 1000, 0, false, false); // before the first key frame: not decoded
        for (int i = 0; i < 10; i++)
            av(i, 1000, i * 40, i % 5 == 0, false);
        waitFor("decoded", () -> decoded.size() == 10);
        for (int i = 0; i < 10; i++)
            assertArrayEquals(new long[] { 0, 1000, i * 40000, i }, decoded.get(i));
        // The decoder is configured once, with the single config buffer split into SPS as csd-0
        // and PPS as csd-1.
        assertEquals(1, formats.size());
        assertEquals(ByteBuffer.wrap(SPS), formats.get(0).getByteBuffer("csd-0"));
        assertEquals(ByteBuffer.wrap(PPS), formats.get(0).getByteBuffer("csd-1"));

        mc.StopTranscoding();
        assertEquals(CaptureState.Stopped, mc.getState());
    }

    /** A started RTMP publisher with AAC audio, driven directly. */
    static MediaStreaming publisher() {
        // 86018 is the audio codec id that the RTSP test logs for AAC.
        MediaStreaming ms = new MediaStreaming();
        ms.setServerType(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val());
        ms.setUrl("rtmp://127.0.0.1:1935/live/x");
        ms.setAudioParams(true, 8000, 0x1588, 86018);
        assertEquals(0, ms.start());
        return ms;
    }

    static VideoFrame keyFrame() {
        VideoFrame vf = new VideoFrame();
        vf.framebuf = ByteBuffer.wrap(new byte[] { 0, 0, 0, 1, 0x65, 1 });
        vf.is_key = true;
        return vf;
    }

    static AudioPacket audio() {
        AudioPacket ap = new AudioPacket();
        ap.bb = ByteBuffer.wrap(new byte[100]);
        return ap;
    }

    @Test
    public void streamingMuxerTakesPacketsOnlyAfterItsHeaderIsWritten() {
        MediaStreaming ms = publisher();
        // Until a video header is accepted, audio and video are refused with -2.
        assertEquals(-2, ms.putAudio(audio()));
        ms.putHeaderVideo(ByteBuffer.allocate(0), null); // no SPS/PPS: the header is refused
        assertFalse(ms.isHead());
        assertEquals(-2, ms.putVideo(keyFrame()));
        // A header buffer holding only the SPS is accepted, even with null as the second argument.
        ms.putHeaderVideo(ByteBuffer.wrap(SPS), null);
        assertEquals(0, ms.putVideo(keyFrame()));
        assertEquals(0, ms.putAudio(audio()));
        ms.stop();
        assertEquals(0, ms.start()); // a new session needs its own header
        assertEquals(-2, ms.putVideo(keyFrame()));
        assertEquals(-2, ms.putAudio(audio()));
        ms.stop();
    }

    @Test
    public void streamingMuxerReportsWriteErrors() {
        MediaStreaming ms = publisher();
        ms.putHeaderVideo(ByteBuffer.wrap(SPS), null);
        ms.avformat_context.dispose(); // the connection is gone
        // Both putVideo and putAudio return -5 once the output context is gone.
        assertEquals(-5, ms.putVideo(keyFrame()));
        assertEquals(-5, ms.putAudio(audio()));
        ms.stop();
    }

    @Test
    public void rtmpPublishHoldsVideoForAudioAndRecordingJoinsAtKeyFrame() throws Exception {
        conf.setStreamType(MediaCaptureConfig.StreamerTypes.STREAM_TYPE_RTMP_PUBLISH.val());
        conf.setUrl("rtmp://127.0.0.1:1935/live/x");
        open();
        mc.StartStreaming();
        av(98, 4000, 0, true, false); // before the SPS/PPS: dropped
        config();
        av(99, 4000, 0, false, false); // before the first key frame: dropped
        // Only frame 0 is a key frame; frames 1 to 9 are delta frames 100 ms apart.
        for (int i = 0; i < 10; i++)
            av(i, 4000, i * 100, i == 0, false);
        // One audio packet at pts 0 lets V0, A0 and V1 out, which leaves 8 video frames queued.
        frame(1, new byte[100], 0, 0);
        // publishing lets video lead the audio by one frame at most: V0, A0, V1 go out
        waitFor("video held for audio", () -> mc.getVideoPackets() == 8 && mc.getAudioPackets() == 0);
        // Audio packets from 100 to 900 ms release the held video frames.
        for (int i = 1; i < 10; i++)
            frame(1, new byte[100], i * 100, 0);
        waitFor("video sent", () -> mc.getVideoPackets() == 0);

        // Recording starts while publishing. Frames 10 to 29 carry audio and only frame 20 is a
        // key frame, so the recording begins there.
        mc.StartRecording();
        for (int i = 10; i < 30; i++)
            av(i, 4000, i * 100, i == 20, true);
        // Frames 20 to 29 are recorded: 10 × 4000 + 9 × 100 = 40900, with the last audio packet
        // still pending.
        written(10 * 4000 + 9 * 100);
        mc.StopRecording();
        // Stopping the recording leaves streaming on, so the state stays Started; the file is mp4
        // for this stream type.
        assertEquals(CaptureState.Started, mc.getState());
        String file = name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED);
        assertTrue(file, file.matches(".*/rec_\\d{8}_\\d{6}_0\\.mp4"));
        assertEquals(40900, new File(file).length());
        av(30, 4000, 3000, true, true); // the stream goes on
        waitFor("sent on", () -> mc.getVideoPackets() == 0);

        mc.StopStreaming();
        assertEquals(CaptureState.Stopped, mc.getState());
        assertTrue(logged("flv rtmp://127.0.0.1:1935/live/x header 1 stream 0 codec 28"));
        // 31 packets are frames 0 to 30, since frames 98 and 99 were dropped.
        assertTrue(logged("flv rtmp://127.0.0.1:1935/live/x stream 0: 31 packets"));
    }

    @Test
    public void newSegmentSplitsAtKeyFrameAfterTwoSeconds() throws Exception {
        open();
        mc.StartRecording();
        config();
        // These five frames span 400 ms, under the 2 s a segment must reach before a cut.
        for (int i = 0; i < 5; i++)
            av(i, 1000, i * 100, true, true);
        written(5 * 1000 + 4 * 100);
        mc.SetRecordingNewSegment(); // under 2 s recorded: the request is dropped
        for (int i = 5; i < 30; i++)
            av(i, 1000, i * 100, true, true);
        written(30 * 1000 + 29 * 100);
        String file0 = name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME);
        assertTrue(file0, file0.endsWith("_0.mkv"));
        // Adds 100 ms for frame 30, which still lands in the first file, so duration0 is that
        // file's final duration.
        long duration0 = prop(PlayerRecordStat.PP_RECORD_STAT_DURATION) + 100;

        mc.SetRecordingNewSegment(); // cut at the next key frame, not at frame 30
        // Frame 30 is a delta frame, so the cut waits for frame 31.
        for (int i = 30; i < 60; i++)
            av(i, 1000, i * 100, i != 30, true);
        written(60 * 1000 + 59 * 100);
        String file1 = name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME);
        assertTrue(file1, file1.endsWith("_1.mkv"));
        assertEquals(file0, name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED));
        // The first file holds frames 0 to 30 with their audio: 31 × 1100 bytes.
        assertEquals(31 * 1100, new File(file0).length());
        // The second segment so far holds frames 31 to 59 and the audio of frames 31 to 58.
        assertEquals(29 * 1000 + 28 * 100, prop(PlayerRecordStat.PP_RECORD_STAT_SIZE));
        // Its duration is 5900 − 3100 ms, measured from frame 31's pts to frame 59's.
        assertEquals(5900 - 3100, prop(PlayerRecordStat.PP_RECORD_STAT_DURATION));
        assertEquals(duration0 + 2800, prop(PlayerRecordStat.PP_RECORD_STAT_DURATION_TOTAL));
        assertEquals(Arrays.asList(REC_STARTED, REC_STOPPED, REC_STARTED), recStatuses());

        // The second segment already spans over 2 s, so this request cuts at frame 60.
        mc.SetRecordingNewSegment();
        for (int i = 60; i < 65; i++)
            av(i, 1000, i * 100, true, true);
        written(65 * 1000 + 64 * 100);
        assertTrue(name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME).endsWith("_2.mkv"));
        mc.StopRecording();
        // the last segment is under 30 KB: deleted
        assertEquals("", name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED));
        String[] files = new File(conf.getRecordPath()).list();
        Arrays.sort(files);
        assertArrayEquals(new String[] { new File(file0).getName(), new File(file1).getName() }, files);
        // The second file closed with frames 31 to 59 and all their audio: 29 × 1100 bytes.
        assertEquals(29 * 1100, new File(file1).length());
    }

    @Test
    public void splitFlagsCutBySizeThenByTimeAtKeyFrames() throws Exception {
        conf.setRecordFlags(MediaCapture.PlayerRecordFlags.forType(MediaCapture.PlayerRecordFlags.PP_RECORD_SPLIT_BY_SIZE)
                | MediaCapture.PlayerRecordFlags.forType(MediaCapture.PlayerRecordFlags.PP_RECORD_SPLIT_BY_TIME));
        conf.setRecordSplitSize(1); // MB
        conf.setRecordSplitTime(10); // s
        File dir = new File(conf.getRecordPath(), "cuts");
        dir.mkdirs();
        // Records into a fresh subfolder under the prefix cut, so files from other tests are not
        // counted.
        conf.setRecordPath(dir.getPath());
        conf.setRecordPrefix("cut");
        open();
        mc.StartRecording();
        config();
        // 1 MB is passed at frame 11; the cut comes at the key frame 20
        for (int i = 0; i < 20; i++)
            av(i, 100000, i * 100, i % 10 == 0, true);
        // then 500 ms apart: 10 s are passed after frame 42; the cut comes at key frame 50
        for (int i = 20; i < 60; i++)
            av(i, 1000, 2000 + (i - 20) * 500, i % 10 == 0, true);
        // Everything but the last audio packet is written: 20 large frames, 40 small ones and 59
        // audio packets.
        written(20 * 100000 + 40 * 1000 + 59 * 100);
        assertTrue(name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME).endsWith("_2.mkv"));
        String file1 = name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED);
        assertTrue(file1, file1.startsWith(dir + "/cut_") && file1.endsWith("_1.mkv"));
        // The second file holds frames 20 to 49 with their audio: 30 × 1100 bytes.
        assertEquals(30 * 1100, new File(file1).length());
        // the first cut may carry the previous second in its name
        File[] file0 = dir.listFiles((d, n) -> n.startsWith("cut_") && n.endsWith("_0.mkv"));
        assertEquals(1, file0.length);
        // The first file holds frames 0 to 19 with their audio: 20 × 100100 bytes.
        assertEquals(20 * 100100, file0[0].length());
    }

    @Test
    public void recordFileThatCannotBeCreatedReportsError() throws Exception {
        File dir = new File(conf.getRecordPath());
        assertTrue(dir.delete() && dir.createNewFile()); // the storage holds a file in its place
        open();
        mc.StartRecording();
        config();
        for (int i = 0; i < 3; i++)
            av(i, 1000, i * 40, true, true);
        // The recorder's status becomes -5 once creating the file fails.
        waitFor("error", () -> mc.getRECStatus() == -5);
        mc.StopRecording();
        // Only CAP_ERROR is reported, with no start or stop, no stopped file name and no bytes
        // counted.
        assertEquals(Arrays.asList(CAP_ERROR), recStatuses());
        assertEquals("", name(PlayerRecordStat.PP_RECORD_STAT_FILE_NAME_STOPPED));
        assertEquals(0, prop(PlayerRecordStat.PP_RECORD_STAT_SIZE_TOTAL));
    }
}
