/*
 * Brings the camera screen back from its review state to the capture controls. It stops a
 * recording when in mode 1, then shows and orients the cancel, switch, shutter, flash and
 * animation views. It hides the record-cancel, confirm and timer views, and restarts the preview
 * when in mode 0.
 */
package com.pelralia.camera;

import android.view.View;

final class ControlsToggleListener
  implements View.OnClickListener
{
  ControlsToggleListener(CameraFragment frag)
  {
    this.fragment = frag;
  }
  
  final CameraFragment fragment;
  
  public void onClick(View v)
  {
    // A recording in mode 1 is released before the capture controls come back.
    if (this.fragment.mode == 1) this.fragment.releaseRecorder(true);
    int currentOrientation = this.fragment.orientation;
    boolean isFrontFacingCamera = this.fragment.isFrontCamera();
    this.fragment.cancelButton.setVisibility(View.VISIBLE);
    // The current orientation is passed as both start and end, together with the camera facing;
    // the shutter button and animation layer are optional and skipped when null.
    AppUtils.rotateView(this.fragment.cancelButton, currentOrientation, currentOrientation, isFrontFacingCamera, 500L);
    this.fragment.switchButton.setVisibility(View.VISIBLE);
    AppUtils.rotateView(this.fragment.switchButton, currentOrientation, currentOrientation, isFrontFacingCamera, 500L);
    if (this.fragment.shutterButton != null)
    {
      this.fragment.shutterButton.setVisibility(View.VISIBLE);
      AppUtils.rotateView(this.fragment.shutterButton, currentOrientation, currentOrientation, isFrontFacingCamera, 500L);
    }
    this.fragment.flashButton.setVisibility(View.VISIBLE);
    AppUtils.rotateView(this.fragment.flashButton, currentOrientation, currentOrientation, isFrontFacingCamera, 500L);
    if (this.fragment.animationLayer != null)
    {
      this.fragment.animationLayer.setVisibility(View.VISIBLE);
      CameraFragment.rotateLayer(this.fragment, this.fragment.animationLayer, currentOrientation, currentOrientation, isFrontFacingCamera);
    }
    // Animations are cleared before hiding, since a view that still holds an animation can keep
    // being drawn by it after being made invisible.
    this.fragment.cancelRecordButton.clearAnimation();
    this.fragment.cancelRecordButton.setVisibility(View.INVISIBLE);
    this.fragment.confirmButton.clearAnimation();
    this.fragment.confirmButton.setVisibility(View.INVISIBLE);
    if (this.fragment.timerText != null)
    {
      this.fragment.timerText.clearAnimation();
      this.fragment.timerText.setVisibility(View.INVISIBLE);
    }
    // Only mode 0 restarts the preview here.
    if (this.fragment.mode == 0) this.fragment.startPreview();
    AppUtils.logSection("hdlrCancelOnClick", "");
  }
}
