/*
 * Flips the camera screen between photo mode (0) and video mode (1) when the mode pill is tapped.
 * Flash is turned off first whenever a camera is open. Then the knob's gravity, the icon highlight
 * and the shutter image are changed together, so the pill and shutter always show the same mode
 * that CaptureClickListener reads on the next tap.
 */
package com.evvetro.AirBox;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The Class ModeClickListener.
 */
final class ModeClickListener implements View.OnClickListener {

	final CameraFragment owner;


	/**
	 * Instantiates a new mode click listener.
	 *
	 * @param fragment the fragment
	 */
	ModeClickListener(CameraFragment fragment) {

		this.owner = fragment;

	}


	@SuppressLint("InlinedApi")
	@Override
	public void onClick(View view) {

		// Flash is forced off on every switch. A failure is only logged, and the switch still
		// happens.
		if (this.owner.camera != null) {

			try {

				Camera.Parameters parameters = this.owner.camera.getParameters();

				parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				this.owner.camera.setParameters(parameters);

				this.owner.flashButton.setImageResource(R.drawable.mt_032_camera_flash_off_xwhite);

			} catch (RuntimeException e) {

				e.printStackTrace();

			}

		}

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.owner.modeToggle.getLayoutParams();

		int drawableId;
		int leftIconId;
		int rightIconId;

		// Photo to video moves the knob to the end, whitens the camcorder and sets the red record
		// icon. The other branch reverses each of these.
		if (this.owner.mode == 0) {

			this.owner.mode = 1;

			layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;

			drawableId = R.drawable.mt_032_ball_glow_red;
			leftIconId = R.drawable.mt_024_camera_xsilver;
			rightIconId = R.drawable.mt_024_camcorder_xwhite;

		} else {

			this.owner.mode = 0;

			layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;

			drawableId = R.drawable.mt_032_camera_glow_white;
			leftIconId = R.drawable.mt_024_camera_xwhite;
			rightIconId = R.drawable.mt_024_camcorder_xsilver;

		}

		// The gravity was changed on the existing params object, so a new layout pass is needed to
		// move the knob.
		this.owner.modeToggle.requestLayout();
		this.owner.modeIcon.setCompoundDrawablesWithIntrinsicBounds(leftIconId, 0, rightIconId, 0);
		this.owner.shutterButton.setImageResource(drawableId);

	}

}
