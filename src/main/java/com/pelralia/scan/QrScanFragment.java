/*
 * Camera screen that scans QR codes: it extends the shared camera fragment with a decode loop, a
 * tap-to-toggle corner guide and a success callback. startPreview registers a one-shot preview
 * callback; PreviewFrameListener decodes that frame with decodeFrame and then either reports the
 * text and closes the screen through resetDisplay, or posts RetryPreviewRunnable to ask for
 * another frame after 500 ms. setCallback should be called before frames arrive, because the sound
 * name and handler are read when a code is found.
 */
package com.pelralia.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelralia.camera.AppUtils;
import com.pelralia.camera.BaseActivity;
import com.pelralia.camera.CameraFragment;
import com.pelralia.camera.ResultCallback;

import java.io.ByteArrayOutputStream;

public final class QrScanFragment extends CameraFragment {
    View guideOverlay;
    String soundName;
    ResultCallback resultHandler;
    private final View.OnClickListener guideClickListener = new GuideClickListener(this);
    final Camera.PreviewCallback previewCallback = new PreviewFrameListener(this);
    final Runnable retryPreviewRunnable = new RetryPreviewRunnable(this);

    /**
     * Returns the QR text or null. The frame goes from NV21 to JPEG at quality 80, then to a
     * Bitmap and to ARGB pixels, which ZXing binarizes and decodes; a frame with no code ends in
     * NotFoundException and null, as do checksum, format and out-of-memory failures.
     */
    String decodeFrame(byte[] frame) {
        String str = null;
        try {
            // preview frame (NV21) -> JPEG -> bitmap
            Camera.Size size = this.camera.getParameters().getPreviewSize();
            // The preview size must match the frame's layout, or YuvImage
            // throws IllegalArgumentException, which is caught below and gives null.
            YuvImage image = new YuvImage(frame, ImageFormat.NV21, size.width, size.height, null);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            image.compressToJpeg(new Rect(0, 0, size.width, size.height), 80, stream);
            byte[] jpegData = stream.toByteArray();
            Bitmap bitmap = null;
            try {
                bitmap = BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
            if (bitmap != null) {
                try {
                    int height = bitmap.getHeight();
                    int width = bitmap.getWidth();
                    if (bitmap != null) {
                        // One int per pixel, so a 640x480 preview needs 307200 entries, about 1.2
                        // MB.
                        int[] px = new int[(width * height)];
                        bitmap.getPixels(px, 0, width, 0, 0, width, height);
                        RGBLuminanceSource luminanceSource = new RGBLuminanceSource(width, height, px);
                        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));
                        Result result = new QRCodeReader().decode(binaryBitmap);
                        if (result != null) {
                            str = result.getText();
                        }
                        AppUtils.logSection("QRDecode", str);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
                // The bitmap's pixel memory is released right away because a new bitmap is built
                // for every retried frame.
                bitmap.recycle();
                System.gc();
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
            return str;
        } catch (ChecksumException e) {
            e.printStackTrace();
            return str;
        } catch (FormatException e) {
            e.printStackTrace();
            return str;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return str;
        } catch (NotFoundException e) {
            e.printStackTrace();
            return str;
        }
        return str;
    }

    @Override
    protected final boolean startPreview() {
        // The callback is attached only when the base preview started; it fires for a single
        // frame, which starts the decode loop.
        boolean success = super.startPreview();
        if (success) {
            this.camera.setOneShotPreviewCallback(this.previewCallback);
        }
        return success;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout.LayoutParams lp;
        FrameLayout page = (FrameLayout) super.onCreateView(inflater, container, savedInstanceState);
        this.stopped = true;
        // Sizes are dp scaled by density: at density 2 the icon is 80 px square with 30 px
        // margins.
        int iconSize = (int) (40.0f * BaseActivity.instance.density);
        int iconMargin = (int) (15.0f * BaseActivity.instance.density);
        this.thumbView = new ImageView(this.context);
        this.thumbView.setImageResource(AppUtils.getResourceId(this.context, "mt_032_camera_guide_xwhite", "drawable"));
        // Tapping the icon shows or hides the guide overlay.
        this.thumbView.setOnClickListener(this.guideClickListener);
        this.thumbView.setScaleType(ImageView.ScaleType.CENTER);
        lp = new FrameLayout.LayoutParams(iconSize, iconSize);
        // The icon sits in the bottom-right corner.
        lp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        lp.setMargins(iconMargin, iconMargin, iconMargin, iconMargin);
        page.addView(this.thumbView, lp);
        this.guideOverlay = new GuideOverlayView(this, this.context);
        // The division comes before the multiplication, so the guide is seven eighths of the
        // shorter screen side rounded down; for a side of 1080 that is 135 * 7 = 945 px, centered.
        int guideDim = (Math.min(BaseActivity.instance.screenHeight, BaseActivity.instance.screenWidth) / 8) * 7;
        this.guideOverlay.setBackgroundColor(Color.TRANSPARENT);
        page.addView(this.guideOverlay, new FrameLayout.LayoutParams(guideDim, guideDim, Gravity.CENTER));
        return page;
    }

    /**
     * Ends the scan after a read (PreviewFrameListener): the scanner closes, so the screen that
     * opened it shows what the result started (the host editor, a connect, the Wi-Fi question).
     */
    @Override
    protected final void resetDisplay() {
        super.resetDisplay();
        BaseActivity.instance.popBackStack(1);
    }

    /**
     * Stores the raw resource name of the sound played on a successful read, where null or empty
     * means no sound, and the handler that receives the decoded text; a null handler leaves the
     * result unreported.
     */
    public final void setCallback(String successSoundName, ResultCallback handler) {
        this.soundName = successSoundName;
        this.resultHandler = handler;
    }
}
