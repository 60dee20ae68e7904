/*
 * Tracks device rotation and turns it into a right-angle orientation relative to the current
 * camera sensor. When that value changes, it re-orients the fragment's overlay controls. Each
 * rotation animates from the fragment's stored orientation to the new one, so the stored value is
 * updated only at the end. The record-cancel and confirm buttons are also moved between screen
 * corners through layout gravity, and the timer text is re-aligned.
 */
package com.pelralia.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.FrameLayout;

final class RotationListener extends OrientationEventListener
{
  RotationListener(CameraFragment frag, Context context)
  {
    super(context);
    this.fragment = frag;
  }
  
  final CameraFragment fragment;

  @Override
  public void onOrientationChanged(int orientation)
  {
    // ORIENTATION_UNKNOWN, reported when the device lies close to flat, is ignored and the last
    // orientation is kept.
    if (orientation != ORIENTATION_UNKNOWN) 
    {
      Camera.CameraInfo info = new Camera.CameraInfo();
      // Camera info is read on every event, so a change of cameraId takes effect on the next
      // reading.
      Camera.getCameraInfo(this.fragment.cameraId, info);
      boolean front = (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT);
      // Rounds to the nearest multiple of 90: 44 gives 0, 50 gives 90, and 359 gives 360, which
      // the modulo below folds back to 0.
      orientation = (orientation + 45) / 90 * 90;
      // Front cameras subtract and back cameras add, and +360 keeps the front result non-negative.
      // Example: back sensor 90 with device 270 gives (90+270)%360 = 0; front sensor 270 with
      // device 90 gives (270-90+360)%360 = 180.
      orientation = (front ? (info.orientation - orientation + 360) : (info.orientation + orientation)) % 360;
      if (orientation != this.fragment.orientation)
      {
        BaseActivity.instance.slideMessageBox(this.fragment.orientation, orientation);
        // Cancel, switch and the animation layer turn only while the cancel button is showing;
        // otherwise ControlsToggleListener orients them when it shows them.
        if (this.fragment.cancelButton.getVisibility() == View.VISIBLE) 
        {
          AppUtils.rotateView(this.fragment.cancelButton, this.fragment.orientation, orientation, front, 500L);
          AppUtils.rotateView(this.fragment.switchButton, this.fragment.orientation, orientation, front, 500L);
          if (this.fragment.animationLayer != null) 
            CameraFragment.rotateLayer(this.fragment, this.fragment.animationLayer, this.fragment.orientation, orientation, front);
        }
        if (this.fragment.shutterButton != null) AppUtils.rotateView(this.fragment.shutterButton, this.fragment.orientation, orientation, front, 500L);
        if (this.fragment.thumbView != null) AppUtils.rotateView(this.fragment.thumbView, this.fragment.orientation, orientation, front, 500L);
        AppUtils.rotateView(this.fragment.flashButton, this.fragment.orientation, orientation, front, 500L);
        // For the front camera 90 and 270 swap so corner placement follows the mirrored image; 0
        // and 180 are unchanged.
        int cornerOrientation = front ? (orientation == 90 ? 270 : (orientation == 270 ? 90 : orientation)) : orientation;
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)this.fragment.cancelRecordButton.getLayoutParams();
        if (lp != null)
        {
          // The two buttons always take adjacent corners: at 0, cancel is top-left and confirm
          // top-right; at 90, bottom-left and top-left; at 180, bottom-right and bottom-left; at
          // 270, top-right and bottom-right.
          switch (cornerOrientation)
          {
            case 90:
              lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
              break;
            case 180:
              lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
              break;
            case 270:
              lp.gravity = Gravity.TOP | Gravity.RIGHT;
              break;
            default:
              lp.gravity = Gravity.TOP | Gravity.LEFT;
              break;
          }
          // Gravity is changed on the existing params object, so a layout pass must be requested
          // for it to take effect.
          this.fragment.cancelRecordButton.requestLayout();
        }
        AppUtils.rotateView(this.fragment.cancelRecordButton, this.fragment.orientation, orientation, front, 500L);
        lp = (FrameLayout.LayoutParams)this.fragment.confirmButton.getLayoutParams();
        if (lp != null)
        {
          switch (cornerOrientation)
          {
            case 90:
              lp.gravity = Gravity.TOP | Gravity.LEFT;
              break;
            case 180:
              lp.gravity = Gravity.BOTTOM | Gravity.LEFT;
              break;
            case 270:
              lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
              break;
            default:
              lp.gravity = Gravity.TOP | Gravity.RIGHT;
              break;
          }
          this.fragment.confirmButton.requestLayout();
        }
        AppUtils.rotateView(this.fragment.confirmButton, this.fragment.orientation, orientation, front, 500L);
        if ((this.fragment.shutterButton != null) && (this.fragment.timerText != null))
        {
          // At 270 with the shutter visible the timer moves to the bottom; every other case keeps
          // it at the top.
          int timerGravity = (orientation == 270) && (this.fragment.shutterButton.getVisibility() == View.VISIBLE) ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.TOP | Gravity.CENTER_HORIZONTAL;
          this.fragment.timerText.setGravity(timerGravity);
          this.fragment.timerText.invalidate();
        }
        // Stored last because every rotation above uses the old value as its start angle.
        this.fragment.orientation = orientation;
      }
    }
  }
}
