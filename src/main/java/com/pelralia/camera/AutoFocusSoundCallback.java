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
      // A new instance per callback is released right after play.
      MediaActionSound sound = new MediaActionSound();
      sound.play(MediaActionSound.FOCUS_COMPLETE);
      sound.release();
    }
  }
}
