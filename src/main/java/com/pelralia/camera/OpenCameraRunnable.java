/*
 * Opens the fragment's currently selected camera, by its cameraId, when run.
 */
package com.pelralia.camera;

final class OpenCameraRunnable
  implements Runnable
{
  OpenCameraRunnable(CameraFragment frag)
  {
    this.fragment = frag;
  }
  
  final CameraFragment fragment;
  
  public void run()
  {
    this.fragment.openCamera(this.fragment.cameraId);
  }
}
