/*
 * Captures video either from the device camera, through the legacy Camera API and a MediaRecorder,
 * or from the screen, through a MediaProjection virtual display, choosing between them once from
 * the capture source in the session configuration. On the camera path, setCamera picks a camera
 * index, prepare_preview opens it and applies focus, rotation and preview size, and prepare
 * reconfigures it, unlocks it and hands it to the recorder before calling super.prepare. On the
 * screen path, setResultCodeData and setProjectionManager must come before prepare_preview, which
 * obtains a projection and creates a virtual display drawing into the Surface built by
 * setPreviewTexture. The quality setters only change mQuality, while the zoom and focus methods
 * act on the open camera.
 */
package veg.mediacapture.sdk.streaming.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import veg.mediacapture.sdk.MLog;
import veg.mediacapture.sdk.MediaCaptureConfig.CaptureSources;
import veg.mediacapture.sdk.streaming.MediaStream;
import veg.mediacapture.sdk.streaming.Session;
import veg.mediacapture.sdk.streaming.SessionBuilder;

/**
 * Base class for video streams captured either from the camera or from a virtual display.
 */
@SuppressLint("Override")
public abstract class VideoStream extends MediaStream {
	public static final int LOG_LEVEL = 2;
	protected final static String TAG = "VideoStream";
    static MLog Log = new MLog(TAG, LOG_LEVEL);
	/** Default video stream quality. */
	protected VideoQuality mQuality = VideoQuality.defaultVideoQualiy.clone();

	/**
	 * Kept so setPreviewDisplay can detach the callback from the old holder when a new holder is
	 * set.
	 */
	protected SurfaceHolder.Callback mSurfaceHolderCallback = null;
	protected SurfaceHolder mSurfaceHolder = null;
	protected SurfaceTexture mSurfaceTexture = null;
	/**
	 * Read only by prepare; true on a camera whose parameters report no flash mode makes prepare
	 * throw.
	 */
	protected boolean mFlashState = false;
	protected Camera mCamera;
	/**
	 * Set by the quality setters whenever a value really changes, and cleared only after prepare
	 * succeeds.
	 */
	protected boolean mQualityHasChanged = false;
	/**
	 * Index passed to Camera.open; stays 0 unless setCamera finds a camera facing the requested
	 * way.
	 */
	protected int mCameraId = 0;
	/**
	 * Facing and sensor orientation used by the rotation math in prepare_preview and prepare;
	 * setCamera leaves it non-null in camera mode.
	 */
	protected CameraInfo m_cameraInfo = null;
	/**
	 * Current zoom step, used as an index into getZoomRatios(); reset to 0 whenever a camera is
	 * opened.
	 */
	protected int mZoomVal = 0;
	/**
	 * Highest zoom step; 0 means it has not been read since the camera was opened, so prepare
	 * reads it once.
	 */
	protected int mZoomMax = 0;
	protected int mVideoEncoder;
	protected boolean isAutoFocusing = false;
	protected boolean isFocused = false;
	/**
	 * Set by check_device; switches the zoom methods to start/stop actions instead of zoom steps.
	 */
	protected boolean isSamsungS4Zoom = false;
	
	/**
	 * On the S4 Zoom path, true from the first start action until setZoomStop, so repeated zoom
	 * calls send only one start action.
	 */
	protected boolean isZoomStarted = false;
	protected boolean isSmoothZoom = false;
	
	/**
	 * Result of the screen capture permission request, stored by setResultCodeData and checked in
	 * prepare_preview.
	 */
	private int mResultCode = -1;
	private Intent mResultData = null;
	/**
	 * Wraps mSurfaceTexture in virtual display mode; the virtual display renders into it, and it
	 * is released when replaced or on release().
	 */
	private Surface mSurface = null;
	private MediaProjection mProjection = null;
	private MediaProjection.Callback mProjectionCallback;
	private MediaProjectionManager mProjectionManager = null;
	/**
	 * Snapshot of the quality resolution taken when the virtual display is created.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Filled from the default display in the constructor; only densityDpi is read, when creating
	 * the virtual display.
	 */
	private DisplayMetrics mMetrics = new DisplayMetrics();
	private DisplayManager mDisplayManager = null;
	private VirtualDisplay mVirtualDisplay = null;

	/**
	 * Tracks only the first display added while none is tracked, handling its first change and
	 * forgetting it on removal; registered only in virtual display mode.
	 */
	private final DisplayManager.DisplayListener mDisplayListener = new DisplayManager.DisplayListener() {
		private boolean mNewDisplayAdded = false;
		private int mCurrentDisplayId = -1;

		@Override
		public void onDisplayAdded(int id) {
			Log.d("onDisplayAdded id=" + id);
			// A second display added while one is tracked is ignored until the tracked one is
			// removed.
			if ((!mNewDisplayAdded) && (mCurrentDisplayId == -1)) {
				mNewDisplayAdded = true;
				mCurrentDisplayId = id;
			}
		}

		@Override
		public void onDisplayChanged(int id) {
			Log.d("onDisplayChanged id=" + id);
			// mNewDisplayAdded lets only the first change after the add through; later changes of
			// the same display do nothing here.
			if ((mCurrentDisplayId == id) && mNewDisplayAdded) {
				mNewDisplayAdded = false;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
					Display display = mDisplayManager.getDisplay(id);
				}
			}
		}

		@Override
		public void onDisplayRemoved(int id) {
			Log.d("onDisplayRemoved id=" + id);
			// Clearing the id lets the next added display be tracked.
			if (mCurrentDisplayId == id) {
				mNewDisplayAdded = false;
				mCurrentDisplayId = -1;
			}
		}
	};

	/**
	 * Don't use this class directly.
	 */
	public VideoStream(int camera, Context context) {
		super(context);
		// Runs before the config is read, so isSamsungS4Zoom is already set when the camera is
		// used.
		check_device();
		mConfig = SessionBuilder.getInstance().getConfig();

		// The capture source is read once here; camera mode picks the camera, virtual display mode
		// loads the display metrics and listens for displays, and any other source value does
		// neither.
		if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_CAMERA.val()) {
			setCamera(camera);
		} else if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
					mMetrics);
			mDisplayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			// registerDisplayListener only exists from API 17, so older devices get no display
			// events.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				mDisplayManager.registerDisplayListener(mDisplayListener, null);
			}
		}
	}

	public VideoStream(Context context) {
		// Defaults to the front-facing camera.
		this(CameraInfo.CAMERA_FACING_FRONT, context);
	}

	/**
	 * Sets the camera that will be used to capture video.
	 * You can call this method at any time and changes will take effect next time you start the stream.
	 * @param camera Can be either CameraInfo.CAMERA_FACING_BACK or CameraInfo.CAMERA_FACING_FRONT
	 */
	public void setCamera(int camera) {
		// One CameraInfo object is refilled for each index, so after a loop with no match it holds
		// the last enumerated camera.
		android.hardware.Camera.CameraInfo cameraInfo = new android.hardware.Camera.CameraInfo();
		int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
		for (int i = 0; i < numberOfCameras; i++) {
			android.hardware.Camera.getCameraInfo(i, cameraInfo);
			// The first camera that faces the requested way is picked. When none does, mCameraId
			// keeps its earlier value.
			if( cameraInfo.facing == camera ) {
				mCameraId = i;
				m_cameraInfo = cameraInfo;
				break;
			}
		}

		// With no match and no earlier info, this keeps the last enumerated camera's info, or an
		// unfilled CameraInfo when there are no cameras, so later orientation code always finds a
		// non-null value.
		if (m_cameraInfo == null) {
			m_cameraInfo = cameraInfo;
		}
	}

	/**
	 * This will set the SurfaceView receiving HW accelerated preview in burst mode. 
	 * Call this method before start().
	 */
	public void setPreviewDisplay(SurfaceHolder surfaceHolder) {
		// Passing null only detaches the old callback and leaves the old holder reference stored.
		if (mSurfaceHolderCallback != null && mSurfaceHolder != null) {
			mSurfaceHolder.removeCallback(mSurfaceHolderCallback);
		}

		if (surfaceHolder == null) {
			return;
		}

		mSurfaceHolderCallback = new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				// A destroyed surface is reported as a dead camera only while isStreaming() is
				// true; outside streaming it is ignored.
				if (isStreaming()) {
					Log.d("Surface destroyed: video streaming stopped.");
					if (media_callback != null) {
						media_callback.OnCameraDied();
					}
				}
			}
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
			}
		};

		mSurfaceHolder = surfaceHolder;
		mSurfaceHolder.addCallback(mSurfaceHolderCallback);
	}
	/**
	 * In camera mode the texture is only stored for prepare_preview; in virtual display mode it is
	 * also wrapped in a new Surface, releasing the previous one first.
	 */
	public void setPreviewTexture(SurfaceTexture surfaceTexture){
		mSurfaceTexture = surfaceTexture;
		Log.d("Set surfaceTexture " +mSurfaceTexture +" prevSurface: "+mSurface);
		if(mSurface!=null){
			mSurface.release();
		}
		if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
			Log.d("Wrap surface texture");
			// Sizes the texture buffer to the stream resolution, e.g. 1280x720, so it matches the
			// virtual display created with the same mQuality values.
			mSurfaceTexture.setDefaultBufferSize(mQuality.resX, mQuality.resY);
			mSurface = new Surface(mSurfaceTexture);
			// When no virtual display exists yet, createVirtualDisplay picks up this Surface
			// later; an existing one is retargeted only on API 20 and above.
			if(mVirtualDisplay!=null) {
				Log.d("Set surface " +mSurface);
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT_WATCH){
					mVirtualDisplay.setSurface(mSurface);
				}
			}
		}
	}
	/**
	 * Turns flash on or off if phone has one.
	 * You can call this method at any time and changes will take effect next time you start the stream.
	 * @param state
	 */
	public void setFlashState(boolean state) {
		this.mFlashState = state;
	}

	/**
	 * Modifies the resolution of the stream. You can call this method at any 
	 * time and changes will take effect next time you call {@link #start()}.
	 * @param width Width of the stream
	 * @param height Height of the stream
	 */
	public void setVideoSize(int width, int height) {
		// Changes mQuality in place; the flag is raised only when width or height really differs.
		if (mQuality.resX != width || mQuality.resY != height) {
			mQuality.resX = width;
			mQuality.resY = height;
			mQualityHasChanged = true;
		}
	}

	/**
	 * Modifies the framerate of the stream. You can call this method at any 
	 * time and changes will take effect next time you call {@link #start()}.
	 * @param rate Framerate of the stream
	 */
	public void setVideoFramerate(int rate) {
		if (mQuality.framerate != rate) {
			mQuality.framerate = rate;
			mQualityHasChanged = true;
		}
	}

	/**
	 * Modifies the bitrate of the stream. You can call this method at any 
	 * time and changes will take effect next time you call {@link #prepare(String)}.
	 * @param bitrate Bitrate of the stream
	 */
	public void setVideoEncodingBitrate(int bitrate) {
		if (mQuality.bitrate != bitrate) {
			mQuality.bitrate = bitrate;
			mQualityHasChanged = true;
		}
	}

	/**
	 * Modifies the quality of the stream. You can call this method at any 
	 * time and changes will take effect next time you call {@link #prepare(String)}.
	 * @param videoQuality Quality of the stream
	 */
	public void setVideoQuality(VideoQuality videoQuality) {
		// Stores the passed object itself, so later changes the caller makes to it also reach this
		// stream.
		if (!mQuality.equals(videoQuality)) {
			mQuality = videoQuality;
			mQualityHasChanged = true;
		}
	}
	/**
	 * Passed to MediaRecorder.setVideoEncoder in prepare.
	 */
	protected void setVideoEncoder(int videoEncoder) {
		this.mVideoEncoder = videoEncoder;
	}

	/**
	 * Leaves the camera open: it takes back the lock that prepare gave up, cancels any pending
	 * focus and stops the preview; stop_preview is what releases it.
	 */
	public synchronized void stop() {
        super.stop();
        if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_CAMERA.val()) {
        	Log.v("=>stop() mCamera=" + mCamera);
        	if (mCamera != null) {
        		try{
        			// A failed reconnect is only logged, so the focus cancel and stopPreview below
        			// still run.
        			mCamera.reconnect();
        		} catch (Exception e) {
        			String error_msg = e.getMessage();
        			Log.e(error_msg!=null?error_msg:"unknown error");
        		}
        		// The focus flag is cleared whether or not a focus was pending.
        		if (isAutoFocusing)
        			mCamera.cancelAutoFocus();
        		isAutoFocusing = false;
        		mCamera.stopPreview();
        	}
        	Log.v("<=stop() mCamera=" + mCamera);
        } else if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
        }
	}

	/**
	 * Releasing and clearing mCamera makes the next prepare_preview or prepare open the camera
	 * again; in other modes only the virtual display is destroyed and the projection is kept for
	 * reuse.
	 */
	public void stop_preview() {
		if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_CAMERA.val()) {
			if (mCamera != null) {
				Log.v("=stop_preview");
				try{
					mCamera.release();
				} catch (Exception e) {
					String error_msg = e.getMessage();
					Log.e(error_msg!=null?error_msg:"unknown error");
				}
				mCamera = null;
			}
		} else {
			stopScreenCapture();
		}		
	}

	/**
	 * Does nothing when no camera is open.
	 */
	public void take_picture(Camera.ShutterCallback shutter,Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
		if (mCamera == null)
			return;
		mCamera.takePicture(shutter, raw, jpeg);
	}

	/**
	 * Opens the camera if needed, applies focus mode, rotation and preview size, attaches the
	 * preview targets and starts the preview; in virtual display mode it starts screen capture
	 * instead.
	 */
	public void prepare_preview() throws IllegalStateException,IOException {
		Log.e("PREPARE_PREVIEW");
		
		if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_CAMERA.val()) {
			// A newly opened camera starts unzoomed, so both zoom fields are reset.
			if (mCamera == null) {
				Log.v("CameraID=" + mCameraId);
				mCamera = Camera.open(mCameraId);
				mCamera.setErrorCallback(new Camera.ErrorCallback() {
					@Override
					public void onError(int error, Camera camera) {
						// Unknown and server-died errors always report a dead camera; any other
						// code does so only while Session.GetClipin() is above 100, otherwise it
						// is just logged.
						if(error == Camera.CAMERA_ERROR_UNKNOWN){
							Log.e("Media server died ! error=" + error);
							if(media_callback!=null)
								media_callback.OnCameraDied();
						}
						else if(error == Camera.CAMERA_ERROR_SERVER_DIED){
							Log.e("Media server died ! error=" + Camera.CAMERA_ERROR_SERVER_DIED);
							if(media_callback!=null)
								media_callback.OnCameraDied();
						}
						else if (Session.GetClipin() > 100){
							Log.e("Error with the camera: " + error +" Media server died");
							if(media_callback!=null)
								media_callback.OnCameraDied();
						}
						else{
							Log.e("Error unknown with the camera: " + error);
						}
					}
				});
				mCamera.setZoomChangeListener(new Camera.OnZoomChangeListener() {
					@Override
					public void onZoomChange(int zoomValue, boolean stopped, Camera camera) {
						Log.v("onZoomChange zoomValue=" + zoomValue + " stopped=" + stopped + " camera=" + camera);
					}
				});
				mZoomVal = 0;
				mZoomMax = 0;
			}

			android.hardware.Camera.Parameters cparam;
			cparam = mCamera.getParameters();
			Log.e("camera parameters: " + cparam.flatten());
			
			int cam_preview_width = 0, cam_preview_height = 0;
			android.hardware.Camera.Parameters p = cparam;
			try {
				List<String> focusModes = p.getSupportedFocusModes();
				// Continuous video focus is used only when listed among supported modes; otherwise
				// the camera default stays.
				if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
					Log.v("=prepare_preview set Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO mode");
					mCamera.setParameters(p);
				} else {
					Log.v("=prepare_preview set Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO mode does not supported");
				}

				// Rotation is set up only when the stream orientation is 90; other values leave
				// the camera rotation unchanged.
				if (mQuality.orientation == 90) {
					int angle = 90;
					int cameraRotationOffset = m_cameraInfo.orientation;
					// newer platforms keep the default display orientation
					int rotate = 0, displayOrientation = angle;

					Log.v("CameraInfo orientation=" + cameraRotationOffset);
					Camera.Parameters params = mCamera.getParameters();
					// add support of all four rotations
					Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
					int rotation = display.getRotation();
					int degrees = 0;
					// An unrecognised rotation value leaves degrees at 0.
					switch (rotation) {
						case Surface.ROTATION_0:
							degrees = 0;
							break;
						case Surface.ROTATION_90:
							degrees = 90;
							break;
						case Surface.ROTATION_180:
							degrees = 180;
							break;
						case Surface.ROTATION_270:
							degrees = 270;
							break;
					}
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
						if (m_cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
							// Front camera with sensor offset 270 and display rotation 0:
							// (270+0)%360=270, then (360-270)%360=90, undoing the mirror. Back
							// camera with offset 90: (90-0+360)%360=90.
							displayOrientation = (cameraRotationOffset + degrees) % 360;
							displayOrientation = (360 - displayOrientation) % 360;
						} else {
							displayOrientation = (cameraRotationOffset - degrees + 360) % 360;
						}
					}
					mCamera.setDisplayOrientation(displayOrientation);
					if (m_cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
						// Rotation for captured pictures: front offset 270 at rotation 90 gives
						// (270+360+90)%360=0; back offset 90 at rotation 90 gives
						// (90+360-90)%360=0.
						rotate = (cameraRotationOffset + 360 + degrees) % 360;
					} else {
						rotate = (cameraRotationOffset + 360 - degrees) % 360;
					}
					Log.v("CameraInfo displayRotation=" + displayOrientation + " degrees=" + degrees + " cameraRotationOffset=" + cameraRotationOffset + " rotate=" + rotate);
					params.set("orientation", "portrait");
					params.setRotation(rotate);
					mCamera.setParameters(params);
					// Re-reading keeps the rotation settings when cparam is written back for the
					// preview size below; the older object would overwrite them.
					cparam = mCamera.getParameters();
				}

				List<Size> prev_cam_sizes = cparam.getSupportedPreviewSizes();
				if (prev_cam_sizes != null && prev_cam_sizes.size() > 0) {

					// Orientation 0 uses width/height, any other uses height/width; a 1280x720
					// config gives about 1.778 or 0.5625.
					double targetAspect = mConfig.getVideoOrientation() == 0 ? (double)mConfig.getVideoWidth() / (double)mConfig.getVideoHeight() : (double)mConfig.getVideoHeight() / (double)mConfig.getVideoWidth();

					String sizes = "getSupportedPreviewSizes=";
					Iterator<Size> iter = prev_cam_sizes.iterator(); 
					while (iter.hasNext()) {
						Size size = iter.next();
						sizes += " " + size.width + "x" + size.height + ";";


						int target = mConfig.getVideoOrientation() == 0 ? mConfig.getVideoWidth() : mConfig.getVideoHeight();

						double iterAspect = (double)size.width / (double)size.height;
						// take the first size that fits the target width or matches its aspect ratio
						if ((cam_preview_width == 0) && ((size.width <= target) || Math.abs(targetAspect - iterAspect) < 0.001)) {
							cam_preview_height = size.height;
							cam_preview_width = size.width;
						}
					}
					Log.v("=prepare_preview cam_preview_sizes=" + sizes);
					// When no size qualifies, the camera keeps its default preview size.
					if (cam_preview_width > 0) {
						Log.v("=prepare_preview surface aspect setPreviewSize=" + cam_preview_width + "x" + cam_preview_height + " aspect=" + targetAspect);
						cparam.setPreviewSize(cam_preview_width, cam_preview_height);
						mCamera.setParameters(cparam);
					}
				}
			
				// Supported video sizes are only logged; nothing is chosen from them.
				List<Camera.Size> sizes = cparam.getSupportedVideoSizes();
				if (sizes != null && sizes.size() > 0) {
					String s = "getSupportedVideoSizes=";
					for (Camera.Size sz: sizes) {
						s += " " + sz.width + "x" + sz.height + ";";
					}
	            	Log.v("=prepare_preview cam_video_sizes=" + s);
				}

				// Both targets may be set; the texture is applied after the holder.
				if (mSurfaceHolder != null) mCamera.setPreviewDisplay(mSurfaceHolder);
				if(mSurfaceTexture != null) mCamera.setPreviewTexture(mSurfaceTexture);
				mCamera.startPreview();
			} catch (RuntimeException e) {
				mCamera.release();
				mCamera = null;
				throw e;
			} catch (IOException e) {
				mCamera.release();
				mCamera = null;
				throw e;
			}
		} else if (mConfig.getCaptureSource() == CaptureSources.PP_MODE_VIRTUAL_DISPLAY.val()) {
			// Requires setResultCodeData to have stored RESULT_OK with non-null data; without that
			// call mResultData is still null and this throws.
			if (mResultCode != Activity.RESULT_OK || mResultData == null) {
				throw new RuntimeException("ResultCode != Activity.RESULT_OK, you have to ask permission first!");
			}
			startScreenCapture();
		}
	
	}

	@Override
	public void prepare(String path) throws IllegalStateException, IOException {
		// Resetting first lets the recorder be configured again from scratch on each prepare.
		mMediaRecorder.reset();

		if (mCamera == null) {
          mCamera = Camera.open(mCameraId);
          mCamera.setErrorCallback(new Camera.ErrorCallback() {
	          @Override
	          public void onError(int error, Camera camera) {
	              if(error == Camera.CAMERA_ERROR_UNKNOWN){
					  Log.e("Media server died !. error=" + error);
	                  if(media_callback!=null)
	                      media_callback.OnCameraDied();
	              }
	              else if(error == Camera.CAMERA_ERROR_SERVER_DIED){
					  Log.e("Media server died !. error=" + Camera.CAMERA_ERROR_SERVER_DIED);
	                  if(media_callback!=null)
	                      media_callback.OnCameraDied();
	              }
				  else if (Session.GetClipin() > 100){
					  Log.e("Error with the camera: " + error +" Media server died");
					  if(media_callback!=null)
						  media_callback.OnCameraDied();
				  }
	              else{
					  Log.e("Error unknown with the camera: " + error);
	                  
				  }
	          }
	     });
			mZoomVal = 0;
			mZoomMax = 0;
		}
		// Ranges are given in thousandths of a frame per second, so 30000 is logged as 30; they
		// are only logged.
		List<int[]> preview_rates = mCamera.getParameters().getSupportedPreviewFpsRange();
		for(int[] rate : preview_rates){
			StringBuffer buffer = new StringBuffer();
			buffer.append("supportedPreviewRate: ");
			for(int item : rate){
				buffer.append(item/1000 + ", ");
			}
			Log.d(buffer.toString());
		}
		// Profiles are only logged; none of their values feed the recorder.
		if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_TIME_LAPSE_720P)){
			CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_TIME_LAPSE_720P);
			Log.v("QUALITY_TIME_LAPSE_720P "+profile.toString() );
		} else {
			Log.v("NO PROFILE QUALITY_TIME_LAPSE_720P ");
		}
		if (CamcorderProfile.hasProfile(mCameraId, CamcorderProfile.QUALITY_720P)){
			CamcorderProfile profile = CamcorderProfile.get(mCameraId, CamcorderProfile.QUALITY_720P);
			Log.v("QUALITY_720P quality="+profile.quality+" bitrate=" + profile.videoBitRate +" fps="+profile.videoFrameRate+" x="+profile.videoFrameWidth+" y="+profile.videoFrameHeight );
		} else {
			Log.v("NO PROFILE QUALITY_720P ");
		}
		
		
		try {
			Camera.Parameters parameters = mCamera.getParameters();
			// Flash is touched only when requested, so the mode set is always torch; when false
			// the current flash mode is left as is.
			if (mFlashState) {
				if (parameters.getFlashMode() == null) {
					// The phone has no flash or the choosen camera can not toggle the flash
					throw new IllegalStateException("Can't turn the flash on !");
				} else {
					parameters.setFlashMode(mFlashState ? 
							Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(parameters);
				}
			}
			
			// If zoom is unsupported mZoomMax stays 0, and setZoomIn then never steps up on non-S4
			// devices.
			if (mZoomMax==0) { 
			if (parameters.isZoomSupported()) {
	            	mZoomMax=parameters.getMaxZoom();
	            	Log.v("Zoom supported! max_zoom=" + mZoomMax);
	            } else {
	            	Log.v("Zoom NOT supported :(");
	            }
			}
			
            if (parameters.isSmoothZoomSupported()) {
            	Log.v("Smooth Zoom supported! max_zoom=" + mZoomMax);
            } else {
            	Log.v("Smooth Zoom NOT supported :(");
            }
			
			// Same rotation math as prepare_preview, except the display orientation is computed on
			// every platform version here.
			if (mQuality.orientation == 90) {
				int cameraRotationOffset = m_cameraInfo.orientation;
				int rotate = 0, displayOrientation = 0;

				Log.v("CameraInfo orientation=" + cameraRotationOffset);
				// add support of all four rotations
				Display display = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				int rotation = display.getRotation();
				int degrees = 0;
				switch (rotation) {
					case Surface.ROTATION_0: degrees = 0; break;
					case Surface.ROTATION_90: degrees = 90; break;
					case Surface.ROTATION_180: degrees = 180; break;
					case Surface.ROTATION_270: degrees = 270; break;
				}
				if (m_cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					displayOrientation = (cameraRotationOffset + degrees) % 360;
					displayOrientation = (360 - displayOrientation) % 360;
				} else {
					displayOrientation = (cameraRotationOffset - degrees + 360) % 360;
				}
				
				mCamera.setDisplayOrientation(displayOrientation);
				if (m_cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
					rotate = (cameraRotationOffset + 360 + degrees) % 360;
				} else {
					rotate = (cameraRotationOffset + 360 - degrees) % 360;
				}
				Log.v("CameraInfo displayRotation=" + displayOrientation + " degrees=" + degrees + " cameraRotationOffset=" + cameraRotationOffset + " rotate=" + rotate);
				parameters.set("orientation", "portrait");
				parameters.setRotation(rotate);
				mCamera.setParameters(parameters);
			}

			// The preview is stopped and the camera unlocked so the MediaRecorder can take it;
			// stop() later reconnects.
			mCamera.stopPreview();
			mCamera.unlock();
			
			mMediaRecorder.setCamera(mCamera);
			// Source, then output format, then encoder and sizes: MediaRecorder accepts these only
			// in this order.
			mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder.setVideoEncoder(mVideoEncoder);
			mMediaRecorder.setVideoSize(mQuality.resX, mQuality.resY);
			Log.v("resX=" + mQuality.resX + " resY=" + mQuality.resY);
			mMediaRecorder.setVideoFrameRate(30);
			Log.v("HRV bitrate=" + mQuality.bitrate);
			mMediaRecorder.setVideoEncodingBitRate(mQuality.bitrate);
			// A nonzero orientation, e.g. 90, is written as a hint in the output so players rotate
			// it.
			if (mQuality.orientation != 0)
				mMediaRecorder.setOrientationHint(mQuality.orientation);
			
			if (mSurfaceHolder!=null)
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());

			// The change flag is cleared only after the parent prepare returns without throwing.
			super.prepare(path);
			mQualityHasChanged = false;
		} catch (RuntimeException e) {
			mCamera.release();
			mCamera = null;
			throw e;
		} catch (IOException e) {
			mCamera.release();
			mCamera = null;
			throw e;
		}
	}

	/**
	 * Matches manufacturer and model case-insensitively by substring.
	 */
	public void check_device() {
		Log.v("=VideoStream manufacturer="+Build.MANUFACTURER+" model="+Build.MODEL);
		if (Build.MANUFACTURER!=null && Build.MODEL!=null)
			if (Build.MANUFACTURER.toLowerCase().contains("samsung") &&
					Build.MODEL.toLowerCase().contains("sm-c101")
			) {
				Log.i("Samsung S4 Zoom!");
				isSamsungS4Zoom=true;
			}
	}


	public void release() {
		// Stops the stream first, then releases the camera or virtual display, then the display
		// listener, surface and projection, and finally the parent's resources.
		stop();
		stop_preview();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (mDisplayManager != null) {
				mDisplayManager.unregisterDisplayListener(mDisplayListener);
			}
		}

		if (mSurface != null) {
			mSurface.release();
			mSurface = null;
		}
		
		if (mProjection != null) {
			Log.v("Stop Virtual Display");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				// Unregistering before stop keeps the onStop callback from running during this
				// teardown.
				mProjection.unregisterCallback(mProjectionCallback);
				mProjection.stop();
				mProjection = null;
			}
		}
		if (mProjectionManager != null) {
			mProjectionManager = null;
		}

		super.release();
	}

	/**
	 * Must be called with the screen capture permission result before prepare_preview in virtual
	 * display mode.
	 */
	public void setResultCodeData(int resultCode, Intent data) {
		Log.d("SetResult " + resultCode + " " + data);
		mResultCode = resultCode;
		mResultData = data;
	}

	/**
	 * getProjection asks this manager for the projection, so it must be set before the first
	 * screen capture start.
	 */
	public void setProjectionManager(MediaProjectionManager projectionManager) {
		mProjectionManager = projectionManager;
	}

	/**
	 * Reuses a held projection or gets a new one from the stored result; either way
	 * createVirtualDisplay is a no-op when a display already exists.
	 */
	private void startScreenCapture() {
		if (mProjection != null) {
			android.util.Log.i(TAG, "The media projection is already gotten");

			//set up a VirtualDisplay
			createVirtualDisplay();
		}
		else {
			android.util.Log.i(TAG, "Get media projection with the existing permission");
			mProjection = getProjection();
			createVirtualDisplay();
		}
	}

	private void stopScreenCapture() {
		destroyVirtualDisplay();
	}

	/**
	 * Below API 21 this returns null and no display is created. The onStop callback drops the
	 * display and projection, so the next start asks again with the stored result.
	 */
	private MediaProjection getProjection() {
		MediaProjection projection = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			projection = mProjectionManager.getMediaProjection(mResultCode, mResultData);
			mProjectionCallback = new MediaProjection.Callback() {
				@Override
				public void onStop() {
					Log.d("MediaProjection.Callback onStop obj:" + this.toString());
					destroyVirtualDisplay();
					mProjection = null;
				}
			};
			projection.registerCallback(mProjectionCallback, null);
		}

		return projection;
	}

	private void createVirtualDisplay() {
		if (mProjection != null) {			
			if (mVirtualDisplay == null) {
				// The display size is taken from mQuality at creation; later quality changes do
				// not resize an existing display.
				mWidth = mQuality.resX;
				mHeight = mQuality.resY;

				Log.d("createVirtualDisplay WxH (px): " + mWidth + "x" + mHeight + ", dpi: " + mMetrics.densityDpi);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// mSurface may still be null here; setPreviewTexture attaches one later
					// through setSurface.
					mVirtualDisplay = mProjection.createVirtualDisplay(
						"MyVirtualDisplay",
						mWidth,
						mHeight,
						mMetrics.densityDpi,
						DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
						mSurface,
						null, //Callbacks
						null  //Handler
					);
				}
			}
		}
	}

	private void destroyVirtualDisplay() {
		Log.d("destroyVirtualDisplay");
		if (mVirtualDisplay != null) {
			Log.d("destroyVirtualDisplay release");
			// The reference is dropped on every version, but released only from API 19.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				mVirtualDisplay.release();
			}
			mVirtualDisplay = null;
		}
	}

	public abstract String generateSessionDescription() throws IllegalStateException, IOException;

	/**
	 * Returns 0 without a camera. Otherwise one zoom step per call up to mZoomMax, e.g. step 29 of
	 * 30 moves to 30 and the next call changes nothing; the S4 path sends a single start action
	 * instead. Zooming clears isFocused so setAutoFocus runs again.
	 */
	public int setZoomIn(int value) {
		if (mCamera == null)
			return 0;
		Camera.Parameters p = mCamera.getParameters();
		boolean setParams = false;
		if (isSamsungS4Zoom || mZoomVal<mZoomMax) {
			isFocused = false;
			if (!isSamsungS4Zoom) {
				mZoomVal++;
				p.setZoom(mZoomVal);
				setParams = true;
			} else {
			    if (!isZoomStarted) {
			    	setParams = true;
					p.set("mode", "smart-auto");
					p.set("zoom-action", "optical-tele-start");
			    }
			    isZoomStarted = true;
			}
		} else {
			return getZoomVal();
		}
		if (setParams) mCamera.setParameters(p);
		return getZoomVal();
	}

	/**
	 * Mirror of setZoomIn: one step down per call until step 0, or a single wide start action on
	 * the S4 path; returns the ratio from getZoomVal.
	 */
	public int setZoomOut(int value) {
		if (mCamera == null)
			return 0;
		Camera.Parameters p = mCamera.getParameters();
		boolean setParams = false;
		if (isSamsungS4Zoom || mZoomVal>0) {
			isFocused = false;
			if (!isSamsungS4Zoom) {
				mZoomVal--;
				p.setZoom(mZoomVal);
				setParams = true;
			} else {
			    if (!isZoomStarted) {
					setParams = true;
					p.set("mode", "smart-auto");
					p.set("zoom-action", "optical-wide-start");
			    }
			    isZoomStarted = true;
							
			}
		} else {
			return getZoomVal();
		}
		if (setParams) mCamera.setParameters(p);
		return getZoomVal();
	}

	public void setZoomStop() {
		if (mCamera == null)
			return;
		// isZoomStarted is set only on the S4 path, so elsewhere this returns early.
		if (!isZoomStarted)
			return;
		isZoomStarted = false;
		Camera.Parameters p = mCamera.getParameters();
		p.set("zoom-action", "zoom-stop");

		mCamera.setParameters(p);
		Log.v("<=setZoomStop");
	}

	/**
	 * Returns the zoom ratio in hundredths, where 100 is 1x: ratios [100, 110, ...] at step 1 give
	 * 110. Needs an open camera; the public zoom callers check that first.
	 */
	public int getZoomVal() {
		Camera.Parameters p = mCamera.getParameters();
		
		List<Integer> zoom_ratios = p.getZoomRatios();
		// A camera without zoom has no ratio list; it stays at 1x.
		if (zoom_ratios == null)
			return 100;
		
		int ret = 0;
		if (isSamsungS4Zoom) {
			// The S4 reports its own current level, which also resyncs mZoomVal.
			mZoomVal = p.getInt("curr_zoom_level");
			ret = zoom_ratios.get(mZoomVal);
		} else {
			ret = zoom_ratios.get(mZoomVal);
		}

		String flat = p.flatten();
		Log.v("all params1=" + flat);
		
		return ret;
	}

	/**
	 * Skipped while the last focus succeeded; a pending focus is cancelled before a new one
	 * starts, and the callback records success in isFocused.
	 */
	public void setAutoFocus() {
		if (mCamera == null)
			return;
		if (isFocused) return;
		if (isAutoFocusing) {
			mCamera.cancelAutoFocus();
			isAutoFocusing=false;
		}
        isAutoFocusing = true;
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
			@Override
			public void onAutoFocus(boolean success, Camera _camera) {
				Log.v("onAutoFocus success=" + success);
				isAutoFocusing = false;
				isFocused = success;
			}
		});

		return;
	}
}
