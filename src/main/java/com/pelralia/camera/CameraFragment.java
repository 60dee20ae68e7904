package com.pelralia.camera;

import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Timer;

/**
 * Camera screen base: a full-size preview with close, switch and flash buttons, and the cancel and
 * confirm buttons of a capture. Subclasses add the shutter, the mode layer, the timer text or a
 * thumbnail; every helper here checks those for null.
 * A photo goes: shutter (subclass) -> camera.takePicture -> the subclass's JPEG callback fills
 * frameBuffer -> confirm (CaptureClickListener) -> JpegProcessTask writes recordingFile ->
 * resetDisplay. Cancel (ControlsToggleListener) drops the capture and restarts the preview.
 */
public class CameraFragment extends BaseCameraFragment {
	public Camera camera;
	public View cancelButton;
	public View switchButton;
	public ImageView flashButton;
	public ImageView shutterButton;
	public ImageView thumbView;
	public FrameLayout animationLayer;
	public View cancelRecordButton;
	public View confirmButton;
	public TextView timerText;
	public View previewSurface;
	public SurfaceHolder previewHolder;
	public int cameraId;
	/** 0 photo, 1 video. */
	public int mode;
	/** The angle the controls are turned to, set by RotationListener. */
	public int orientation;
	public int elapsedSeconds;
	/** No still capture (set by the QR scanner): flash offers the torch, and resetDisplay leaves the preview alone. */
	public boolean stopped;
	/** The take was confirmed, so releaseRecorder(true) keeps its file. */
	public boolean saved;
	public boolean recording;
	/** The preview runs and nothing is being captured. */
	public boolean previewIdle;
	/** The JPEG of the last picture, waiting for confirm. */
	public byte[] frameBuffer;
	/** The file of the current capture. */
	public String recordingFile;
	/** Folders for photos and videos; filled in onCreateView when a subclass left them null. */
	public String photoPath;
	public String videoPath;
	public MediaRecorder recorder;
	public Timer timer;
	RotationListener orientationListener;
	/** The focus sound, made by AutoFocusSoundCallback on the first focus. */
	MediaActionSound focusSound;

	private final Runnable openCameraRunnable = new OpenCameraRunnable(this);
	private final Runnable enableRunnable = new EnableRunnable(this);
	private final SurfaceHolder.Callback surfaceCallback = new PreviewSurfaceCallback(this);

	/**
	 * Builds the preview and the base controls, and returns the FrameLayout holding them, which
	 * subclasses add their own views to.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		FrameLayout rootView = new FrameLayout(context);
		rootView.setBackgroundColor(0xFF000000);

		if (photoPath == null) photoPath = mediaFolder(AppUtils.publicPicturesPath, Environment.DIRECTORY_PICTURES);
		if (videoPath == null) videoPath = mediaFolder(AppUtils.publicMoviesPath, Environment.DIRECTORY_MOVIES);

		SurfaceView surfaceView = new SurfaceView(context);
		previewSurface = surfaceView;
		previewHolder = surfaceView.getHolder();
		previewHolder.addCallback(surfaceCallback);
		// A tap on the preview focuses; the sound plays when focusing ends.
		previewSurface.setOnClickListener(new FocusClickListener(this));
		rootView.addView(previewSurface, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));

		cancelButton = addButton(rootView, "mt_032_cancel_white", Gravity.TOP | Gravity.LEFT, new CloseClickListener(this));
		switchButton = addButton(rootView, "mt_032_reload_white", Gravity.BOTTOM | Gravity.LEFT, new SwitchClickListener(this));
		flashButton = addButton(rootView, "mt_032_camera_flash_off_xwhite", Gravity.TOP | Gravity.RIGHT, new FlashToggleListener(this));
		// These two take the corners of cancel and flash while a capture waits; RotationListener
		// moves them with the orientation.
		cancelRecordButton = addButton(rootView, "mt_032_cancel_circle_white", Gravity.TOP | Gravity.LEFT, new ControlsToggleListener(this));
		cancelRecordButton.setVisibility(View.INVISIBLE);
		confirmButton = addButton(rootView, "mt_032_check_circle_white", Gravity.TOP | Gravity.RIGHT, new CaptureClickListener(this));
		confirmButton.setVisibility(View.INVISIBLE);

		orientationListener = new RotationListener(this, context);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (BaseActivity.instance != null) BaseActivity.instance.setFullscreen(true, false);
		if (previewSurface != null) {
			previewSurface.post(openCameraRunnable);
			// Later than the first layout, so the first turn uses the laid-out sizes as pivots.
			previewSurface.postDelayed(enableRunnable, 250L);
		}
	}

	@Override
	public void onPause() {
		if (previewSurface != null) {
			previewSurface.removeCallbacks(openCameraRunnable);
			previewSurface.removeCallbacks(enableRunnable);
		}
		if (orientationListener != null) orientationListener.disable();
		// A take still running is kept as it is.
		if (recorder != null) releaseRecorder(false);
		recording = false;
		releaseCamera();
		if (BaseActivity.instance != null) BaseActivity.instance.setFullscreen(false, false);
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		if (previewHolder != null) previewHolder.removeCallback(surfaceCallback);
		if (recorder != null) releaseRecorder(false);
		releaseCamera();
		if (focusSound != null) focusSound.release();
		focusSound = null;
		super.onDestroyView();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The activity handles rotation itself, so the preview has to follow the display.
		if (camera != null) applyDisplayOrientation();
	}

	/**
	 * Opens camera id (or keeps it when it is already the open one), turns the flash off, and
	 * starts the preview on previewHolder.
	 */
	void openCamera(int id) {
		if (camera != null) {
			if (id == cameraId) {
				if (!recording) startPreview();
				return;
			}
			releaseCamera();
		}
		try {
			camera = Camera.open(id);
		} catch (RuntimeException e) {
			e.printStackTrace();
			camera = null;
		}
		if (camera == null) return;
		cameraId = id;
		applyDisplayOrientation();
		try {
			Camera.Parameters params = camera.getParameters();
			List<String> flashModes = params.getSupportedFlashModes();
			if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_OFF)) params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			List<String> focusModes = params.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			camera.setParameters(params);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		if (flashButton != null) flashButton.setImageResource(AppUtils.getResourceId(context, "mt_032_camera_flash_off_xwhite", "drawable"));
		startPreview();
	}

	/**
	 * Shows previewHolder on the camera and starts the preview. Returns false without a camera or
	 * when the camera refuses.
	 */
	protected boolean startPreview() {
		boolean started = false;
		if (camera != null && previewHolder != null) {
			try {
				camera.setPreviewDisplay(previewHolder);
				camera.startPreview();
				started = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
		previewIdle = started;
		return started;
	}

	/**
	 * Ends a capture (a photo written, a video confirmed, a code read): the capture state is
	 * cleared, the controls come back, and the preview restarts unless stopped is set. Subclasses
	 * read recordingFile before calling this.
	 */
	protected void resetDisplay() {
		if (BaseActivity.instance != null) BaseActivity.instance.hideMessage();
		if (recorder != null) releaseRecorder(false);
		frameBuffer = null;
		recordingFile = null;
		saved = false;
		elapsedSeconds = 0;
		showControls(true);
		if (!stopped) startPreview();
	}

	/**
	 * Stops the timer and the recorder, hands the camera back to the app and restarts its preview.
	 * With discard, an unsaved recordingFile is deleted. recording is left to the caller.
	 */
	public void releaseRecorder(boolean discard) {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (recorder != null) {
			try {
				// stop throws when nothing was recorded yet; the file is then unusable anyway.
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			recorder.reset();
			recorder.release();
			recorder = null;
			if (camera != null) {
				try {
					camera.lock();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				startPreview();
			}
		}
		if (discard && !saved && recordingFile != null) {
			new File(recordingFile).delete();
			recordingFile = null;
		}
	}

	public boolean isFrontCamera() {
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
		} catch (RuntimeException e) {
			// No information about this camera: taken as a back camera.
			return false;
		}
	}

	/**
	 * true brings back the capture controls (turned to the present orientation) and hides cancel,
	 * confirm and the timer. false hides close, switch, flash and the thumbnail for a take, leaving
	 * the shutter; a recorder still running is stopped first, so its file is complete.
	 */
	public void showControls(boolean visible) {
		if (!visible && recorder != null) releaseRecorder(false);
		boolean front = isFrontCamera();
		showControl(cancelButton, visible, front);
		showControl(switchButton, visible, front);
		showControl(flashButton, visible, front);
		showControl(thumbView, visible, front);
		if (visible) {
			showControl(shutterButton, true, front);
			if (animationLayer != null) {
				animationLayer.setVisibility(View.VISIBLE);
				rotateLayer(this, animationLayer, orientation, orientation, front);
			}
			showControl(cancelRecordButton, false, front);
			showControl(confirmButton, false, front);
			showControl(timerText, false, front);
		}
	}

	/**
	 * Shows the record clock at elapsedSeconds and cancels any earlier timer; the caller schedules
	 * the ticks on a new timer.
	 */
	public void startTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerText != null) {
			timerText.setText(AppUtils.formatMillis(elapsedSeconds * 1000L, "HH:mm:ss", null));
			timerText.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Turns a layer of controls as a whole, like the buttons, while the fragment has its view.
	 */
	static void rotateLayer(CameraFragment fragment, View layer, int fromDegrees, int toDegrees, boolean front) {
		if (fragment != null && layer != null && fragment.getView() != null) {
			AppUtils.rotateView(layer, fromDegrees, toDegrees, front, 500L);
		}
	}

	private void showControl(View view, boolean visible, boolean front) {
		if (view != null) {
			view.clearAnimation();
			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
			if (visible) AppUtils.rotateView(view, orientation, orientation, front, 500L);
		}
	}

	private ImageView addButton(FrameLayout rootView, String image, int gravity, View.OnClickListener listener) {
		float density = context.getResources().getDisplayMetrics().density;
		int size = (int) (40.0F * density);
		int margin = (int) (15.0F * density);
		GradientDrawable background = new GradientDrawable();
		background.setShape(GradientDrawable.OVAL);
		background.setColor(0x80000000);
		ImageView button = new ImageView(context);
		button.setBackgroundDrawable(background);
		button.setImageResource(AppUtils.getResourceId(context, image, "drawable"));
		button.setScaleType(ImageView.ScaleType.CENTER);
		button.setOnClickListener(listener);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, gravity);
		lp.setMargins(margin, margin, margin, margin);
		rootView.addView(button, lp);
		return button;
	}

	private static String mediaFolder(String path, String type) {
		try {
			if (path == null || path.length() == 0) path = Environment.getExternalStoragePublicDirectory(type).getAbsolutePath();
			File folder = new File(path);
			if (!folder.exists()) folder.mkdirs();
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		return path;
	}

	// Standard mapping from the display rotation and the sensor mount angle.
	private void applyDisplayOrientation() {
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			int degrees = 0;
			if (activity != null) {
				switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
					case Surface.ROTATION_90: degrees = 90; break;
					case Surface.ROTATION_180: degrees = 180; break;
					case Surface.ROTATION_270: degrees = 270; break;
					default: break;
				}
			}
			int result;
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				result = (360 - (info.orientation + degrees) % 360) % 360;
			} else {
				result = (info.orientation - degrees + 360) % 360;
			}
			camera.setDisplayOrientation(result);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
	}

	private void releaseCamera() {
		previewIdle = false;
		if (camera != null) {
			try {
				camera.stopPreview();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			camera.release();
			camera = null;
		}
	}

	/** Opens or restarts the preview when the surface exists, and lets the camera go with it. */
	static final class PreviewSurfaceCallback implements SurfaceHolder.Callback {
		final CameraFragment fragment;

		PreviewSurfaceCallback(CameraFragment frag) {
			this.fragment = frag;
		}

		public void surfaceCreated(SurfaceHolder holder) {
			if (fragment.camera == null) fragment.openCamera(fragment.cameraId);
			else if (!fragment.recording) fragment.startPreview();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			// A preview stopped for a picture waiting for confirm stays as it is.
			if (fragment.previewIdle && !fragment.recording) fragment.startPreview();
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			if (fragment.recorder != null) fragment.releaseRecorder(false);
			fragment.recording = false;
			fragment.releaseCamera();
		}
	}

	/** A tap on the preview: autofocus, answered by AutoFocusSoundCallback. */
	static final class FocusClickListener implements View.OnClickListener {
		final CameraFragment fragment;

		FocusClickListener(CameraFragment frag) {
			this.fragment = frag;
		}

		public void onClick(View v) {
			if (fragment.camera != null && fragment.previewIdle) {
				try {
					fragment.camera.autoFocus(new AutoFocusSoundCallback(fragment));
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** The close button leaves the camera screen. */
	static final class CloseClickListener implements View.OnClickListener {
		final CameraFragment fragment;

		CloseClickListener(CameraFragment frag) {
			this.fragment = frag;
		}

		public void onClick(View v) {
			if (BaseActivity.instance != null) BaseActivity.instance.popBackStack(1);
		}
	}

	/** The switch button opens the next camera; nothing happens while recording. */
	static final class SwitchClickListener implements View.OnClickListener {
		final CameraFragment fragment;

		SwitchClickListener(CameraFragment frag) {
			this.fragment = frag;
		}

		public void onClick(View v) {
			int count = Camera.getNumberOfCameras();
			if (!fragment.recording && count > 1) {
				fragment.releaseCamera();
				fragment.cameraId = (fragment.cameraId + 1) % count;
				fragment.openCamera(fragment.cameraId);
			}
		}
	}
}
