package veg.mediacapture.sdk.recordmc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import veg.mediacapture.sdk.InternalDataCallback;
import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureCallback;
import veg.mediacapture.sdk.MediaCaptureConfig;

/**
 * Renders the camera's SurfaceTexture into the GLSurfaceView. While recording, every frame is
 * also drawn into the input surface of one H.264 encoder, or two when the secondary stream is
 * used, and an AudioEncoderCore hands its AAC frames to those encoders. All encoded output goes
 * to InternalDataCallback.OnMediaCodecFrame.
 *
 * The GL work runs on the GLSurfaceView's thread. startRecord() and stopRecord() may come from
 * any thread: encoders are started at the next drawn frame, while stopping takes effect at once
 * and only the EGL surfaces are left for the GL thread to destroy.
 */
public class CameraSurfaceRenderer implements GLSurfaceView.Renderer {
	public static final int LOG_LEVEL = 2;
	public static final String TAG = "CameraSurfaceRenderer";
	MLog Log = new MLog(TAG, LOG_LEVEL);

	private static final int EGL_RECORDABLE_ANDROID = 0x3142;

	private static final String VERTEX_SHADER =
			"uniform mat4 uTexMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"    gl_Position = aPosition;\n" +
			"    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	// A full-viewport quad as a triangle strip, with the texture coordinates of its corners.
	private static final float[] VERTICES = { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f };
	private static final float[] TEX_COORDS = { 0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f };

	private Context mContext;
	private MediaCaptureConfig mConfig;
	private InternalDataCallback mCallback_internal;
	private MediaCaptureCallback mCallback;

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTexCoordBuffer;
	private final float[] mSTMatrix = new float[16];
	private int mProgram;
	private int maPositionLoc;
	private int maTextureCoordLoc;
	private int muTexMatrixLoc;
	private int mTextureId;
	private SurfaceTexture mSurfaceTexture = null;

	private int mSurfaceWidth = 0;
	private int mSurfaceHeight = 0;
	private int mIncomingWidth = 0;
	private int mIncomingHeight = 0;

	private boolean mRecordingEnabled = false;
	// Same order in both lists: primary encoder first, then the secondary one.
	private ArrayList<VideoEncoderCore> mEncoders = new ArrayList<VideoEncoderCore>();
	private ArrayList<EGLSurface> mEncoderSurfaces = new ArrayList<EGLSurface>();
	private AudioEncoderCore mAudioEncoder = null;
	private EGLDisplay mEGLDisplay;
	private EGLContext mEGLContext;

	public CameraSurfaceRenderer(Context context, MediaCaptureConfig config,
								 InternalDataCallback callback_internal, MediaCaptureCallback callback) {
		Log.v("=>CameraSurfaceRenderer");
		mContext = context;
		mConfig = config;
		mCallback_internal = callback_internal;
		mCallback = callback;

		mVertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mVertexBuffer.put(VERTICES).position(0);
		mTexCoordBuffer = ByteBuffer.allocateDirect(TEX_COORDS.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		mTexCoordBuffer.put(TEX_COORDS).position(0);
	}

	/**
	 * Runs on the GL thread before the GLSurfaceView pauses. The texture and the encoder surfaces
	 * die with the EGL context, so a running recording ends here and OnRenderStateChanged(0) asks
	 * for it to be started again.
	 */
	public void notifyPausing() {
		Log.v("=>notifyPausing");
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		boolean was_recording;
		synchronized (this) {
			was_recording = !mEncoders.isEmpty() && mEncoders.get(0).isStarted();
			stopEncoders();
			releaseEncoderSurfaces();
		}
		if (was_recording)
			mCallback_internal.OnRenderStateChanged(0);
		Log.v("<=notifyPausing");
	}

	/**
	 * The size of the incoming camera frames, as the camera delivers them. The preview keeps its
	 * aspect, turned by the video orientation.
	 */
	public void setCameraPreviewSize(int width, int height) {
		Log.v("=setCameraPreviewSize " + width + "x" + height);
		mIncomingWidth = width;
		mIncomingHeight = height;
	}

	public synchronized void startRecord() {
		Log.v("=startRecord");
		mRecordingEnabled = true;
	}

	public synchronized void stopRecord() {
		Log.v("=>stopRecord");
		mRecordingEnabled = false;
		stopEncoders();
		Log.v("<=stopRecord");
	}

	/**
	 * The bitrate is in kbps. It reaches the running encoder of that stream; a later start reads
	 * it from the config.
	 */
	public synchronized void ApplyBitrate(int vbitrate, boolean is_sec) {
		int index = is_sec ? 1 : 0;
		Log.v("=ApplyBitrate " + vbitrate + " is_sec=" + is_sec);
		if (index < mEncoders.size() && mEncoders.get(index).isStarted())
			mEncoders.get(index).setBitrate(vbitrate);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, javax.microedition.khronos.egl.EGLConfig config) {
		Log.v("=>onSurfaceCreated");
		mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		maPositionLoc = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTextureCoordLoc = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muTexMatrixLoc = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		mTextureId = textures[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

		// The camera renders into this texture; MediaCapture hands it to the camera.
		mSurfaceTexture = new SurfaceTexture(mTextureId);
		mCallback_internal.OnCameraSurfaceReady(mSurfaceTexture);
		Log.v("<=onSurfaceCreated texture=" + mTextureId);
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		Log.v("=onSurfaceChanged " + width + "x" + height);
		mSurfaceWidth = width;
		mSurfaceHeight = height;
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		mSurfaceTexture.updateTexImage();
		mSurfaceTexture.getTransformMatrix(mSTMatrix);

		synchronized (this) {
			// Encoders stopped by stopRecord still own their EGL surfaces.
			if (!mEncoders.isEmpty() && !mEncoders.get(0).isStarted())
				releaseEncoderSurfaces();
			if (mRecordingEnabled && mEncoders.isEmpty())
				startEncoders();
			if (!mEncoders.isEmpty())
				drawToEncoders();
		}

		setPreviewViewport();
		drawFrame();
	}

	/**
	 * Letterboxes the preview to the aspect of the incoming frames, with width and height swapped
	 * for a turned orientation. Until that size is known the whole surface is used.
	 */
	private void setPreviewViewport() {
		int x = 0, y = 0, w = mSurfaceWidth, h = mSurfaceHeight;
		if (mIncomingWidth > 0 && mIncomingHeight > 0 && w > 0 && h > 0) {
			double aspect = mConfig.getVideoOrientation() == 0
					? (double) mIncomingWidth / mIncomingHeight : (double) mIncomingHeight / mIncomingWidth;
			if ((double) w / h > aspect) {
				w = (int) (h * aspect);
				x = (mSurfaceWidth - w) / 2;
			} else {
				h = (int) (w / aspect);
				y = (mSurfaceHeight - h) / 2;
			}
		}
		GLES20.glViewport(x, y, w, h);
	}

	private void drawFrame() {
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
		GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, mSTMatrix, 0);
		GLES20.glEnableVertexAttribArray(maPositionLoc);
		GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
		GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
		GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mTexCoordBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		GLES20.glDisableVertexAttribArray(maPositionLoc);
		GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
		GLES20.glUseProgram(0);
	}

	/**
	 * Runs on the GL thread. The encoder surfaces share the GLSurfaceView's context, with a config
	 * the encoder accepts. A failed start switches recording off until the next startRecord().
	 */
	private void startEncoders() {
		Log.v("=>startEncoders");
		mEGLDisplay = EGL14.eglGetCurrentDisplay();
		mEGLContext = EGL14.eglGetCurrentContext();
		int[] attribs = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL_RECORDABLE_ANDROID, 1,
				EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] num_configs = new int[1];
		EGL14.eglChooseConfig(mEGLDisplay, attribs, 0, configs, 0, 1, num_configs, 0);

		try {
			mEncoders.add(new VideoEncoderCore(mConfig.getVideoWidth(), mConfig.getVideoHeight(),
					mConfig.getVideoFramerate(), mConfig.getVideoBitrate(),
					mConfig.getVideoWidth(), mCallback_internal));
			if (mConfig.isUseSec()) {
				// The secondary stream is tagged with its width plus one.
				mEncoders.add(new VideoEncoderCore(mConfig.getSecVideoWidth(), mConfig.getSecVideoHeight(),
						mConfig.getSecVideoFramerate(), mConfig.getSecVideoBitrate(),
						mConfig.getSecVideoWidth() + 1, mCallback_internal));
			}
		} catch (IOException e) {
			Log.e("=startEncoders video encoder failed: " + e);
			mRecordingEnabled = false;
			stopEncoders();
			releaseEncoderSurfaces();
			return;
		}

		int[] surface_attribs = { EGL14.EGL_NONE };
		for (VideoEncoderCore encoder : mEncoders) {
			mEncoderSurfaces.add(EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0],
					encoder.getInputSurface(), surface_attribs, 0));
		}

		if (mConfig.isCaptureAudio()) {
			mAudioEncoder = new AudioEncoderCore(mContext, mConfig, mCallback_internal, mCallback);
			for (VideoEncoderCore encoder : mEncoders)
				mAudioEncoder.addMuxer(encoder);
			mAudioEncoder.start();
		}

		mCallback_internal.OnRenderStateChanged(1);
		Log.v("<=startEncoders encoders=" + mEncoders.size());
	}

	/**
	 * Draws the current frame into each encoder surface, stamped with the camera timestamp, and
	 * makes the GLSurfaceView's own surface current again.
	 */
	private void drawToEncoders() {
		EGLSurface draw_surface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
		EGLSurface read_surface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);
		long timestamp = mSurfaceTexture.getTimestamp();

		for (int i = 0; i < mEncoders.size(); i++) {
			VideoEncoderCore encoder = mEncoders.get(i);
			EGLSurface surface = mEncoderSurfaces.get(i);
			EGL14.eglMakeCurrent(mEGLDisplay, surface, surface, mEGLContext);
			GLES20.glViewport(0, 0, encoder.mWidth, encoder.mHeight);
			drawFrame();
			EGLExt.eglPresentationTimeANDROID(mEGLDisplay, surface, timestamp);
			EGL14.eglSwapBuffers(mEGLDisplay, surface);
		}

		EGL14.eglMakeCurrent(mEGLDisplay, draw_surface, read_surface, mEGLContext);
	}

	/**
	 * Stops audio first, since it feeds the video encoders, then the encoders. AudioEncoderCore's
	 * release() waits for its threads to end.
	 */
	private void stopEncoders() {
		if (mAudioEncoder != null) {
			mAudioEncoder.stop();
			mAudioEncoder.release();
			mAudioEncoder = null;
		}
		for (VideoEncoderCore encoder : mEncoders) {
			encoder.stop();
		}
	}

	/**
	 * GL thread only: destroys the EGL surfaces of stopped encoders, then their input surfaces.
	 */
	private void releaseEncoderSurfaces() {
		for (EGLSurface surface : mEncoderSurfaces)
			EGL14.eglDestroySurface(mEGLDisplay, surface);
		for (VideoEncoderCore encoder : mEncoders)
			encoder.getInputSurface().release();
		mEncoderSurfaces.clear();
		mEncoders.clear();
	}

	private int createProgram(String vertex_source, String fragment_source) {
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertex_source));
		GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragment_source));
		GLES20.glLinkProgram(program);
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if (status[0] != GLES20.GL_TRUE)
			Log.e("=createProgram link failed: " + GLES20.glGetProgramInfoLog(program));
		return program;
	}

	private int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if (status[0] == 0)
			Log.e("=loadShader type=" + type + " compile failed: " + GLES20.glGetShaderInfoLog(shader));
		return shader;
	}
}
