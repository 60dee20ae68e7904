/*
 * Turns the fragment's orientation listener back on when run, so rotation events resume.
 */
package com.pelralia.camera;

final class EnableRunnable
  implements Runnable
{
  EnableRunnable(CameraFragment frag)
  {
    this.fragment = frag;
  }
  
  final CameraFragment fragment;
  
  public void run()
  {
    this.fragment.orientationListener.enable();
  }
}
