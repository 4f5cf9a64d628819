// Stand-in for jjmpeg's au.notzed.jjmpeg.AVFormatContext from the capture SDK vendor's native
// FFmpeg build and the RTSP server built into it: a muxer for "rtsp" (the server) or "flv" (RTMP
// publish). An "rtsp" context listens on its URL's port on this machine (rtsp://@:5540 listens on
// 5540 on every interface) and lists the clients connected to it; it speaks no RTSP to them. An
// "flv" context opens no connection. Every header and packet written is checked and counted per
// stream; the fps and bit rate it reports are measured from the packets written in the last
// second.
package au.notzed.jjmpeg;

import android.util.Log;

import au.notzed.jjmpeg.exception.AVIOException;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class AVFormatContext {

    private static final String TAG = "jjmpeg";

    /** AVERROR(EINVAL) and AVERROR(EIO). */
    private static final int AVERROR_EINVAL = -22;
    private static final int AVERROR_EIO = -5;

    /** The server sends the secondary video as its video stream's index plus this. */
    private static final int SECONDARY_INDEX = 10;

    private final String format;
    private final String url;
    private final ServerSocket server;
    private final List<Socket> clients = new CopyOnWriteArrayList<>();
    private final List<AVStream> streams = new ArrayList<>();
    private final Map<Integer, Count> counts = new TreeMap<>();
    private int headers = 0;
    private boolean disposed = false;

    /** What was written to one stream: totals, and the time and size of the last second's packets. */
    private static class Count {
        long packets = 0;
        long bytes = 0;
        final ArrayDeque<long[]> recent = new ArrayDeque<>();
    }

    private AVFormatContext(String format, String url, ServerSocket server) {
        this.format = format;
        this.url = url;
        this.server = server;
        if (server != null) {
            Thread t = new Thread(this::acceptClients, "RTSPServer:" + server.getLocalPort());
            t.setDaemon(true);
            t.start();
        }
    }

    /** The native build initialises its network layer here; the JVM's sockets need nothing. */
    public static void networkInit() {
    }

    /**
     * A muxer for fmt ("rtsp" or "flv") and url; null for another format, or when an "rtsp" URL
     * names no port or its port cannot be listened on.
     */
    public static AVFormatContext allocContext2(String fmt, String url) {
        if ("flv".equals(fmt))
            return new AVFormatContext(fmt, url, null);
        if (!"rtsp".equals(fmt)) {
            Log.e(TAG, "allocContext2: no muxer " + fmt);
            return null;
        }

        // rtsp://[user@]host:port/path; an empty host listens on every interface
        String s = url.substring(url.indexOf("://") + 3);
        if (s.indexOf('/') >= 0)
            s = s.substring(0, s.indexOf('/'));
        s = s.substring(s.lastIndexOf('@') + 1);
        int colon = s.lastIndexOf(':');
        int port;
        try {
            port = Integer.parseInt(s.substring(colon + 1));
        } catch (NumberFormatException e) {
            Log.e(TAG, "allocContext2: no port in " + url);
            return null;
        }
        String host = colon > 0 ? s.substring(0, colon) : "";

        ServerSocket server = null;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(host.isEmpty() ? new InetSocketAddress(port) : new InetSocketAddress(host, port));
        } catch (IOException e) {
            Log.e(TAG, "allocContext2: cannot listen on " + url + ": " + e);
            if (server != null) {
                try {
                    server.close();
                } catch (IOException e2) {
                }
            }
            return null;
        }
        Log.i(TAG, "RTSP server listening on " + server.getLocalSocketAddress());
        return new AVFormatContext(fmt, url, server);
    }

    private void acceptClients() {
        while (true) {
            Socket client;
            try {
                client = server.accept();
            } catch (IOException e) {
                break; // closed by dispose
            }
            clients.add(client);
            Log.i(TAG, "RTSP client connected " + name(client));
            Thread t = new Thread(() -> watchClient(client), "RTSPClient:" + name(client));
            t.setDaemon(true);
            t.start();
        }
    }

    // A client stays listed until it closes its connection; what it sends is not answered.
    private void watchClient(Socket client) {
        try {
            InputStream in = client.getInputStream();
            byte[] b = new byte[1024];
            while (in.read(b) >= 0) {
            }
        } catch (IOException e) {
        }
        clients.remove(client);
        try {
            client.close();
        } catch (IOException e) {
        }
        Log.i(TAG, "RTSP client disconnected " + name(client));
    }

    private static String name(Socket client) {
        return client.getInetAddress().getHostAddress() + ":" + client.getPort();
    }

    /**
     * The connected clients as "address:port". Every client is sent every stream, so the list
     * is the same for any stream index; an "flv" context has none.
     */
    public String[] getRTSPClients(int streamIndex) {
        List<String> names = new ArrayList<>();
        for (Socket c : clients)
            names.add(name(c));
        return names.toArray(new String[0]);
    }

    /** Packets written to the stream in the last second. */
    public synchronized int getRTSPFps(int streamIndex) {
        Count c = counts.get(streamIndex);
        if (c == null)
            return 0;
        trim(c);
        return c.recent.size();
    }

    /** Bits written to the stream in the last second. */
    public synchronized int getRTSPBitRate(int streamIndex) {
        Count c = counts.get(streamIndex);
        if (c == null)
            return 0;
        trim(c);
        long bits = 0;
        for (long[] p : c.recent)
            bits += p[1] * 8;
        return (int) bits;
    }

    private static void trim(Count c) {
        long now = System.nanoTime();
        while (!c.recent.isEmpty() && now - c.recent.peekFirst()[0] > 1000000000L)
            c.recent.pollFirst();
    }

    /** The stand-in sends no stream, so it only reports a multicast group. */
    public void setMulticast(boolean multicast, String ip, int ttl) {
        if (multicast)
            Log.i(TAG, "multicast to " + ip + " ttl " + ttl);
    }

    /** The stand-in speaks no RTSP, so it only reports secure streaming. */
    public void setSecureStreaming(boolean secure, String cert, String key) {
        if (secure)
            Log.i(TAG, "secure streaming, certificate " + cert + " key " + key);
    }

    /** A new stream, numbered from 0 in the order of the calls. */
    public synchronized AVStream newStream(AVCodec codec) {
        AVStream st = new AVStream(streams.size(), new AVCodecContext(codec));
        streams.add(st);
        return st;
    }

    /**
     * Writes the header of the streams added so far. It needs at least one stream, and a video or
     * AAC stream needs its extradata (SPS/PPS, AudioSpecificConfig). options are the native
     * muxer's; the stand-in has none to apply.
     */
    public synchronized void writeHeader(Map<String, String> options) throws AVIOException {
        if (disposed)
            throw new AVIOException("writeHeader: context disposed");
        if (streams.isEmpty())
            throw new AVIOException("writeHeader: no streams");
        for (AVStream st : streams) {
            AVCodecContext c = st.codec;
            boolean needsExtradata = c.codecType == AVMediaType.AVMEDIA_TYPE_VIDEO.toC() || c.codecID == 86018;
            if (needsExtradata && (c.extradata == null || c.extradata.length == 0))
                throw new AVIOException("writeHeader: stream " + st.index + " has no extradata");
        }
        headers++;
        for (AVStream st : streams) {
            AVCodecContext c = st.codec;
            Log.i(TAG, format + " " + url + " header " + headers + " stream " + st.index + " codec " + c.codecID
                    + (c.codecType == AVMediaType.AVMEDIA_TYPE_VIDEO.toC()
                        ? " video " + c.width + "x" + c.height + " bit_rate " + c.bitRate
                        : " audio " + c.sampleRate + " Hz " + c.channels + " ch")
                    + " extradata" + hex(c.extradata));
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        if (b != null)
            for (byte x : b)
                sb.append(String.format(" %02x", x));
        return sb.toString();
    }

    /**
     * Writes the packet; 0 when written, AVERROR(EINVAL) for a packet of no stream or with no
     * data, AVERROR(EIO) after dispose.
     */
    public int writeFrame(AVPacket pkt) {
        return write(pkt);
    }

    /**
     * Writes the packet as writeFrame does; the stand-in sends nothing on, so it holds no packets
     * back for interleaving.
     */
    public int interleavedWriteFrame(AVPacket pkt) throws AVIOException {
        if (disposed)
            throw new AVIOException("interleavedWriteFrame: context disposed");
        return write(pkt);
    }

    private synchronized int write(AVPacket pkt) {
        if (disposed)
            return AVERROR_EIO;

        int index = pkt.streamIndex;
        int base = index >= SECONDARY_INDEX ? index - SECONDARY_INDEX : index;
        boolean valid = base >= 0 && base < streams.size() && (index == base
                || streams.get(base).codec.codecType == AVMediaType.AVMEDIA_TYPE_VIDEO.toC());
        if (!valid) {
            Log.e(TAG, "write: no stream " + index);
            return AVERROR_EINVAL;
        }
        if (pkt.data == null || pkt.size <= 0 || pkt.size > pkt.data.capacity()) {
            Log.e(TAG, "write: stream " + index + " packet of " + pkt.size + " bytes");
            return AVERROR_EINVAL;
        }

        Count c = counts.get(index);
        if (c == null) {
            c = new Count();
            counts.put(index, c);
        }
        c.packets++;
        c.bytes += pkt.size;
        c.recent.addLast(new long[] { System.nanoTime(), pkt.size });
        trim(c);
        return 0;
    }

    /** Stops the server, drops its clients and frees the context. */
    public synchronized void dispose() {
        if (disposed)
            return;
        disposed = true;

        if (server != null) {
            try {
                server.close();
            } catch (IOException e) {
            }
            for (Socket c : clients) {
                try {
                    c.close();
                } catch (IOException e) {
                }
            }
            clients.clear();
        }
        for (Map.Entry<Integer, Count> e : counts.entrySet())
            Log.i(TAG, format + " " + url + " stream " + e.getKey() + ": " + e.getValue().packets + " packets, "
                    + e.getValue().bytes + " bytes");
        streams.clear();
    }
}
