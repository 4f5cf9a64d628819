/*
 * Callback contract for media events: video frames, audio packets, codec buffers with track index
 * and buffer info, duration updates with a flag, render state codes, camera surface readiness and
 * camera death.
 */
package veg.mediacapture.sdk;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;

import java.nio.ByteBuffer;

import veg.mediacapture.sdk.streaming.mp4.AudioPacket;
import veg.mediacapture.sdk.streaming.mp4.VideoFrame;

public interface InternalDataCallback {
    void OnMediaFrameVideo(VideoFrame inVideoFrame);
    void OnMediaFrameAudio(AudioPacket inAudioPacket);
    void OnMediaCodecFrame(int inTrackIndex, int inWidth, ByteBuffer inputBuffer, MediaCodec.BufferInfo inBufferInfo);
    void OnUpdateDuration(long inDuration, boolean inSafe);

    void OnRenderStateChanged(int inState);

    void OnCameraSurfaceReady(SurfaceTexture surfaceTextureCamera);
    void OnCameraDied();
}
