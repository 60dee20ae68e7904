/*
 * Moves the camera to the next flash mode on each click and sets the flash button's icon to match.
 * In mode 0 while not stopped the modes go off, auto, on; when stopped or in another mode, off
 * goes to torch.
 */
package com.pelralia.camera;

import android.hardware.Camera;
import android.view.View;

final class FlashToggleListener
  implements View.OnClickListener
{
  FlashToggleListener(CameraFragment frag)
  {
    this.fragment = frag;
  }
  
  final CameraFragment fragment;
  
  public void onClick(View v)
  {
    Camera cam = this.fragment.camera;
    // Camera.getParameters() and setParameters() throw RuntimeException on failure; it is printed
    // and the icon is left unchanged, because the icon is set only after the parameters are
    // applied.
    try
    {
      if (cam != null)
      {
        Camera.Parameters params = this.fragment.camera.getParameters();
        String flashMode = params.getFlashMode();
        if (flashMode != null)
        {
          String nextMode;
          String buttonImg;
          // Example: with mode 0 and not stopped, off goes to auto, auto to on, and on back to
          // off. When recording or stopped, off goes to torch, and torch falls into the last
          // branch and returns to off.
          if (flashMode.equals("off"))
          {
            if ((this.fragment.stopped) || (this.fragment.mode != 0))
            {
              nextMode = "torch";
              buttonImg = "mt_032_camera_flash_on_xwhite";
            }
            else
            {
              nextMode = "auto";
              buttonImg = "mt_032_camera_flash_auto_xwhite";
            }
          }
          else if (flashMode.equals("auto"))
          {
            nextMode = "on";
            buttonImg = "mt_032_camera_flash_on_xwhite";
          } else {
            nextMode = "off";
            buttonImg = "mt_032_camera_flash_off_xwhite";
          }
          
          params.setFlashMode(nextMode);
          this.fragment.camera.setParameters(params);
          this.fragment.flashButton.setImageResource(AppUtils.getResourceId(this.fragment.context, buttonImg, "drawable"));
          
        }
      }
    }
    catch (RuntimeException re)
    {
      re.printStackTrace();
    }
  }
}
