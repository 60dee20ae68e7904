/*
 * Handles the shutter button for both modes. In photo mode it names a timestamped IMG_ file, hides
 * the controls, shows cancel and confirm, and calls takePicture. In video mode each tap toggles
 * recording. A start names a VID_ file, sets up a MediaRecorder on the unlocked camera and
 * schedules RecordTimerTask once a second. A stop locks the camera and shows cancel and confirm.
 * The owner's recording flag tells the two taps apart, and any failed start is rolled back.
 */
package com.evvetro.AirBox;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.View;

import com.pelralia.camera.AppUtils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;

/**
 * The Class CaptureClickListener.
 */
final class CaptureClickListener implements View.OnClickListener {

	/**
	 * RecordTimerTask reaches the fragment through this field.
	 */
	final CameraFragment owner;


	/**
	 * Instantiates a new capture click listener.
	 *
	 * @param fragment the fragment
	 */
	CaptureClickListener(CameraFragment fragment) {

		this.owner = fragment;

	}


	@Override
	public void onClick(View view) {

		// With no open camera nothing happens, except the final log line.
		if (this.owner.camera != null) {

			int drawableId;

			boolean isFront = this.owner.isFrontCamera();

			if (this.owner.mode == 0) {

				// Captures photo.

				this.owner.recordingFile = new StringBuilder(String.valueOf(this.owner.photoPath)).append(File.separator).append("IMG_").append(AppUtils.formatDate((Date) null, "yyyyMMdd_HHmmss", (TimeZone) null)).append(".jpg").toString();

				AppUtils.logSection("hdlrCaptureOnClick:onClick", new StringBuilder("FilePath: ").append(this.owner.recordingFile).toString());

				// Hides the capture controls so only cancel and confirm remain while the photo is
				// reviewed.
				this.owner.switchButton.clearAnimation();
				this.owner.switchButton.setVisibility(View.INVISIBLE);

				this.owner.cancelButton.clearAnimation();
				this.owner.cancelButton.setVisibility(View.INVISIBLE);

				this.owner.shutterButton.clearAnimation();
				this.owner.shutterButton.setVisibility(View.INVISIBLE);

				this.owner.flashButton.clearAnimation();
				this.owner.flashButton.setVisibility(View.INVISIBLE);

				this.owner.animationLayer.clearAnimation();
				this.owner.animationLayer.setVisibility(View.INVISIBLE);

				this.owner.cancelRecordButton.setVisibility(View.VISIBLE);
				AppUtils.rotateView(this.owner.cancelRecordButton, this.owner.orientation, this.owner.orientation, isFront, 500);

				this.owner.confirmButton.setVisibility(View.VISIBLE);
				AppUtils.rotateView(this.owner.confirmButton, this.owner.orientation, this.owner.orientation, isFront, 500);

				// The third argument is the JPEG callback, so pictureCallback receives the
				// compressed image.
				this.owner.camera.takePicture(null, null, this.owner.pictureCallback);

			} else {

				try {

					// Controls hide before both branches. Only a failed start brings them back, in
					// the rollback below.
					this.owner.showControls(false);

					if (this.owner.recording) {

						// Stops recording.

						this.owner.shutterButton.clearAnimation();
						this.owner.shutterButton.setVisibility(View.INVISIBLE);

						this.owner.cancelRecordButton.setVisibility(View.VISIBLE);
						AppUtils.rotateView(this.owner.cancelRecordButton, this.owner.orientation, this.owner.orientation, isFront, 500);

						this.owner.confirmButton.setVisibility(View.VISIBLE);
						AppUtils.rotateView(this.owner.confirmButton, this.owner.orientation, this.owner.orientation, isFront, 500);

						// lock returns the camera from the recorder to this app; the shutter goes
						// back to the red record icon.
						this.owner.camera.lock();
						this.owner.recording = false;

						drawableId = R.drawable.mt_032_ball_glow_red;

					} else {

						// Starts recording.

						this.owner.recordingFile = new StringBuilder(String.valueOf(this.owner.videoPath)).append(File.separator).append("VID_").append(AppUtils.formatDate((Date) null, "yyyyMMdd_HHmmss", (TimeZone) null)).append(".mp4").toString();

						this.owner.switchButton.clearAnimation();
						this.owner.switchButton.setVisibility(View.INVISIBLE);

						this.owner.cancelButton.clearAnimation();
						this.owner.cancelButton.setVisibility(View.INVISIBLE);

						this.owner.flashButton.clearAnimation();
						this.owner.flashButton.setVisibility(View.INVISIBLE);

						this.owner.animationLayer.clearAnimation();
						this.owner.animationLayer.setVisibility(View.INVISIBLE);

						this.owner.timerText.setVisibility(View.VISIBLE);

						this.owner.recorder = new MediaRecorder();

						if (this.owner.recorder != null) {

							try {

								// unlock hands the camera to MediaRecorder. A failure is only
								// logged, and the later recorder calls then throw into the outer
								// catches.
								this.owner.camera.unlock();

							} catch (RuntimeException e) {

								e.printStackTrace();

							}

							// MediaRecorder needs this order: camera and sources, then profile,
							// output file and preview, then prepare and start. Any other order
							// throws IllegalStateException.
							this.owner.recorder.setCamera(this.owner.camera);
							this.owner.recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
							this.owner.recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
							this.owner.recorder.setOrientationHint(this.owner.orientation);

							// Uses the high-quality profile of the active camera and skips it when
							// none is returned.
							CamcorderProfile camcorderProfile = CamcorderProfile.get(this.owner.cameraId, CamcorderProfile.QUALITY_HIGH);

							if (camcorderProfile != null) {

								this.owner.recorder.setProfile(camcorderProfile);

							}

							this.owner.recorder.setOutputFile(this.owner.recordingFile);
							this.owner.recorder.setPreviewDisplay(this.owner.previewHolder.getSurface());
							this.owner.recorder.prepare();
							this.owner.recorder.start();

							// The count restarts at 0. Each tick adds one, so after three ticks
							// the timer shows three seconds.
							this.owner.elapsedSeconds = 0;
							this.owner.startTimer();

							this.owner.timer = new Timer();

							if (this.owner.timer != null) {

								try {

									// First tick after 1 ms, then one every 1000 ms.
									this.owner.timer.schedule(new RecordTimerTask(this), 1, 1000L);

								} catch (IllegalArgumentException e) {

									e.printStackTrace();

								} catch (IllegalStateException e) {

									e.printStackTrace();

								}

							}

						}

						// Reached only if start did not throw, so recording is true only for a
						// take that really started.
						this.owner.recording = true;
						this.owner.previewIdle = false;

						// The white square marks the shutter as the stop button.
						drawableId = R.drawable.mt_032_square_glow_white;

					}

					this.owner.shutterButton.setImageResource(drawableId);

				} catch (IllegalStateException e) {

					e.printStackTrace();

				} catch (IOException e) {

					e.printStackTrace();

				} catch (RuntimeException e) {

					e.printStackTrace();

				}

				// A take that failed to start hands the camera back and brings the controls back.
				if (!this.owner.recording && this.owner.recorder != null) {

					// Releases the recorder and restores the controls after a failed start.
					this.owner.releaseRecorder(true);
					this.owner.showControls(true);

				}

			}

		}

		// Logs the last path, even when no camera was open.
		AppUtils.logSection("hdlrCaptureOnClick:onClick", new StringBuilder("FilePath: ").append(this.owner.recordingFile).toString());

	}

}
