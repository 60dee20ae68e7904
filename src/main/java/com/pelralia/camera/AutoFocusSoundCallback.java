package com.pelralia.camera;

import android.annotation.SuppressLint;
import android.hardware.Camera;
import android.media.MediaActionSound;
import android.os.Build;

/**
 * success is ignored, so the sound also plays after a failed focus.
 */
final class AutoFocusSoundCallback
  implements Camera.AutoFocusCallback
{
  AutoFocusSoundCallback(CameraFragment frag)
  {
    this.fragment = frag;
  }
  
  final CameraFragment fragment;

  @SuppressLint("NewApi")
  public void onAutoFocus(boolean success, Camera camera)
  {
    // MediaActionSound exists only from API 16; older devices stay silent.
    if (Build.VERSION.SDK_INT >= 16)
    {
      // One instance per fragment, as play() loads the sound first and plays it once loaded; the
      // fragment releases it with its view.
      if (fragment.focusSound == null) fragment.focusSound = new MediaActionSound();
      fragment.focusSound.play(MediaActionSound.FOCUS_COMPLETE);
    }
  }
}
