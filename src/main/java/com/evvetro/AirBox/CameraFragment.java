/*
 * Extends the base camera screen with a photo/video mode pill, a larger shutter button and a
 * recording timer, all added over the base root view. The shutter runs CaptureClickListener and
 * the pill runs ModeClickListener; both read and change the shared mode field, 0 for photo and 1
 * for video. During recording, RecordTimerTask posts recordTimeRefresher each second. When the
 * base code calls resetDisplay with a capture path set, the file is scanned into the media store,
 * MediaScanListener broadcasts the capture, and the file is queued at once for transfer to the
 * current host.
 */
package com.evvetro.AirBox;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelralia.MTFile.FileItem;
import com.pelralia.camera.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class CameraFragment.
 */
public final class CameraFragment extends com.pelralia.camera.CameraFragment {

	/**
	 * Handles the shutter: takes a photo or starts and stops a recording, depending on mode.
	 */
	private final View.OnClickListener captureListener = new CaptureClickListener(this);
	/**
	 * Handles taps on the mode pill by flipping mode and moving modeToggle.
	 */
	private final View.OnClickListener modeListener = new ModeClickListener(this);

	/**
	 * Receives the media scan result for the capture and broadcasts it with the current mode.
	 */
	private final MediaScannerConnection.OnScanCompletedListener scanListener = new MediaScanListener(this);

	/**
	 * White knob inside the pill; gravity START means photo and END means video. ModeClickListener
	 * moves it.
	 */
	FrameLayout modeToggle;
	/**
	 * Shows camera and camcorder icons at the pill's two ends; ModeClickListener makes the active
	 * one white.
	 */
	TextView modeIcon;

	/**
	 * Passed to takePicture by CaptureClickListener to receive the photo.
	 */
	final Camera.PictureCallback pictureCallback = new PictureCopyCallback(this);
	/**
	 * Run on the UI thread by RecordTimerTask after each one-second tick.
	 */
	final Runnable recordTimeRefresher = new ClockUpdater(this);


	@SuppressLint("InlinedApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		FrameLayout rootView = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);

		FrameLayout.LayoutParams layoutParams;

		// Sizes are in dp scaled by density. At density 2, this gives an 80 px button, 30 px
		// margins and a 4 px border.
		final int buttonSize = (int) (BaseActivity.instance.density * 40.0F);
		final int buttonMargin = (int) (BaseActivity.instance.density * 15.0F);
		final int buttonBorder = (int) (BaseActivity.instance.density * 2.0F);

		GradientDrawable shapeDrawable = new GradientDrawable();

		// Half-transparent black fill with a half-transparent white stroke. A corner radius equal
		// to the height rounds both ends fully.
		shapeDrawable.setColor(0x80000000);
		shapeDrawable.setCornerRadius(buttonSize);
		shapeDrawable.setShape(GradientDrawable.RECTANGLE);
		shapeDrawable.setStroke(buttonBorder, 0x80FFFFFF);

		this.animationLayer = new FrameLayout(context);
		this.animationLayer.setBackgroundDrawable(shapeDrawable);
		this.animationLayer.setOnClickListener(this.modeListener);
		// Padding of two borders insets the knob; at density 2 that is 8 px on each side.
		this.animationLayer.setPadding(buttonBorder * 2, buttonBorder * 2, buttonBorder * 2, buttonBorder * 2);

		// The pill is 1.8 times as wide as it is tall (144 x 80 px at density 2) and sits in the
		// bottom end corner.
		layoutParams = new FrameLayout.LayoutParams((int) (buttonSize * 1.8), buttonSize);
		layoutParams.gravity = Gravity.BOTTOM | Gravity.END;
		layoutParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
		rootView.addView(this.animationLayer, layoutParams);

		shapeDrawable = new GradientDrawable();

		shapeDrawable.setColor(0x80FFFFFF);
		shapeDrawable.setShape(GradientDrawable.OVAL);

		this.modeToggle = new FrameLayout(context);
		this.modeToggle.setBackgroundDrawable(shapeDrawable);

		// The knob is the height minus four borders, 80 - 16 = 64 px at density 2, so it fits
		// exactly inside the 8 px padding.
		layoutParams = new FrameLayout.LayoutParams(buttonSize - (buttonBorder * 4), buttonSize - (buttonBorder * 4));
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
		this.animationLayer.addView(this.modeToggle, layoutParams);

		this.modeIcon = new TextView(context);

		this.modeIcon.setCompoundDrawablePadding(0);
		// Both icons start silver; the first mode change sets one of them to white.
		this.modeIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mt_024_camera_xsilver, 0, R.drawable.mt_024_camcorder_xsilver, 0);
		this.modeIcon.setGravity(Gravity.CENTER);
		this.modeIcon.setPadding(buttonBorder * 2, 0, buttonBorder * 2, 0);

		// The icon view fills the pill, so its left and right drawables sit at the ends the knob
		// moves between.
		this.animationLayer.addView(this.modeIcon, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

		// Alternating white alphas in a sweep gradient shade the round shutter button.
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, new int[] { 0xA0FFFFFF, 0xCCFFFFFF, 0xA0FFFFFF, 0xCCFFFFFF, 0xA0FFFFFF, 0xCCFFFFFF, 0xA0FFFFFF, 0xCCFFFFFF, 0xA0FFFFFF });

		gradientDrawable.setCornerRadius(buttonSize);
		gradientDrawable.setGradientCenter(0.5f, 0.5f);
		gradientDrawable.setGradientRadius(buttonSize);
		gradientDrawable.setGradientType(GradientDrawable.SWEEP_GRADIENT);
		gradientDrawable.setStroke(buttonBorder * 2, 0x80333333);

		// Replaces the base shutter with a 70 dp button at the vertical center of the end edge.
		this.shutterButton = new ImageView(context);

		this.shutterButton.setBackgroundDrawable(gradientDrawable);
		this.shutterButton.setImageResource(R.drawable.mt_032_camera_glow_white);
		this.shutterButton.setOnClickListener(this.captureListener);
		this.shutterButton.setScaleType(ImageView.ScaleType.CENTER);

		final int shutterMargin = (int) (BaseActivity.instance.density * 5);

		layoutParams = new FrameLayout.LayoutParams((int) (BaseActivity.instance.density * 70), (int) (BaseActivity.instance.density * 70));
		layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
		layoutParams.setMargins(shutterMargin, shutterMargin, shutterMargin, shutterMargin);
		rootView.addView(this.shutterButton, layoutParams);

		// The timer starts hidden; CaptureClickListener shows it when recording starts.
		this.timerText = new RotatedTextView(this, context);

		final int textMargin = (int) (BaseActivity.instance.density * 5);

		this.timerText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
		this.timerText.setPadding(textMargin, textMargin, textMargin, textMargin);
		this.timerText.setSelected(true);
		this.timerText.setShadowLayer(BaseActivity.instance.density, 0, BaseActivity.instance.density, 0x80000000);
		this.timerText.setTextColor(0xCCFFFFFF);
		this.timerText.setTextSize(18);
		this.timerText.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
		this.timerText.setVisibility(View.INVISIBLE);

		// Fills the root, so top-center gravity places the time at the top of the screen.
		layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutParams.setMargins(shutterMargin, shutterMargin, shutterMargin, shutterMargin);
		rootView.addView(this.timerText, layoutParams);

		return rootView;

	}


	@Override
	protected void resetDisplay() {

		// Acts only when a capture path is set and not empty.
		if (this.recordingFile != null && this.recordingFile.length() > 0) {

			// The scan runs on its own; the transfer below does not wait for scanListener.
			MediaScannerConnection.scanFile(this.context, new String[] { this.recordingFile }, null, this.scanListener);

			List<FileItem> files = new ArrayList<FileItem>();

			try {

				// Wraps the capture path as a file item; type 3 is used in photo mode and 4 in
				// video mode.
				FileItem fileItem = new FileItem("", this.recordingFile, 0L, 0L, false, 0L, true);

				fileItem.type = (this.mode == 0 ? 3 : 4);
				files.add(fileItem);

				if (!files.isEmpty()) {

					try {

						// A null service, host or file access throws NullPointerException, which is
						// only logged, so the file is scanned but not sent.
						AppMain.fileService.startOperations(AppMain.fileService.browser, AppMain.fileService.currentHost.fileIO, files, 7, AppMain.fileService.currentHost.fileIO.IsOverwriteIfExists());

					} catch (NullPointerException e) {

						e.printStackTrace();

					}

				}

			} catch (UnsupportedOperationException e) {

				e.printStackTrace();

			}

		}

		// The base reset runs after the capture has been queued.
		super.resetDisplay();

	}

}
