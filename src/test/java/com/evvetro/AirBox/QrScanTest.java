package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pelralia.MTFile.HostSettings;
import com.pelralia.scan.QrScanFragment;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** QR codes held before the camera: a device UID in Connections, the device's Wi-Fi login from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = QrScanTest.JpegYuvImage.class, qualifiers = "h1200dp")
public class QrScanTest extends ScreenTestBase {

    /** Robolectric's YuvImage writes no JPEG; this one encodes the frame's brightness (the Y plane of NV21) as a grey JPEG. */
    @Implements(YuvImage.class)
    public static class JpegYuvImage {
        @RealObject private YuvImage image;

        @Implementation
        protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
            BufferedImage grey = new BufferedImage(rect.width(), rect.height(), BufferedImage.TYPE_BYTE_GRAY);
            byte[] yuv = image.getYuvData();
            for (int y = 0; y < rect.height(); y++)
                for (int x = 0; x < rect.width(); x++) {
                    int v = yuv[(rect.top + y) * image.getWidth() + rect.left + x] & 0xFF;
                    grey.setRGB(x, y, 0xFF000000 | v << 16 | v << 8 | v);
                }
            try {
                return ImageIO.write(grey, "jpg", stream);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    @Before
    public void startApp() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        app = AppRun.start(folder.newFolder("device"), "127.0.0.15", 30);
    }

    /** Waits for the scanner's preview and holds the code before it: the camera hands it an NV21 frame. */
    private void showCode(String text) throws Exception {
        QrScanFragment scanner = null;
        for (int i = 0; i < 50 && (scanner == null || scanner.camera == null); i++) {
            app.idle();
            for (Fragment f : app.main.getFragmentManager().getFragments())
                if (f instanceof QrScanFragment)
                    scanner = (QrScanFragment) f;
        }
        Camera.Size size = scanner.camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.height, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++)
            for (int x = 0; x < size.width; x++)
                frame[y * size.width + x] = x < code.getWidth() && code.get(x, y) ? 0 : (byte) 255;
        shadowOf(scanner.camera).invokePreviewCallback(frame);
        app.idle();
    }

    @Test
    public void aScannedUidConnectsToItsHostOrOpensTheEditorForANewOne() throws Exception {
        // A host known by its UID, as the host editor saves one; the TUTK tunnel reaches it.
        HostSettings den = new HostSettings();
        den.name = "Den";
        den.uid = "TUTKUID0000000000001";
        den.host = "";
        den.setLogin("admin", "admin");
        assertTrue(AppMain.fileService.addHost(den));
        app.tap(app.main.getString(R.string._Connections));
        shadowOf(app.main).clickMenuItem(3);
        showCode("TUTKUID0000000000001");
        // The scanner closes, the host list connects and goes back to the menu, named after the host.
        assertTrue(app.waitFor(() -> AppMain.fileService.getSelectedHostId() == den.hostId && AppMain.fileService.isConnectedToHost()));
        assertTrue(app.waitForText("Den"));

        // An unknown UID opens the host editor with it.
        app.tap(app.main.getString(R.string._Connections));
        shadowOf(app.main).clickMenuItem(3);
        showCode("NEWUID00000000000000");
        assertTrue(app.waitForText("NEWUID00000000000000"));
        assertTrue(app.texts().contains(app.main.getString(R.string._UID)));
    }

    @Test
    public void aScannedWifiLoginIsJoined() throws Exception {
        // Away from the device, the menu offers to join its Wi-Fi network by its QR code.
        app.device.stop();
        AppMain.fileService.disconnectHost(null);
        assertTrue(app.waitForText(app.main.getString(R.string._WiFiNetwork)));
        app.tap(app.main.getString(R.string._WiFiNetwork));
        showCode("S1:Box E1:WPA2 P1:secret ");
        // It asks whether to connect to the network read; yes joins it.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Box", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        app.idle();
        WifiManager wifi = (WifiManager) app.main.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration joined = wifi.getConfiguredNetworks().get(0);
        assertEquals("\"Box\"", joined.SSID);
        assertEquals("\"secret\"", joined.preSharedKey);
    }
}
