package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Device settings, opened from the main menu's Settings row, change the device stand-in and read
 * the changes back; a tall screen shows every row at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class DeviceSettingsTest extends ScreenTestBase {

    private String s(int id) {
        return app.main.getString(id);
    }

    private void openSettings() throws InterruptedException {
        assertTrue(app.waitForText(s(R.string._Settings)));
        app.tap(s(R.string._Settings));
    }

    /** Taps a row and waits for the page it opens to show the text. */
    private void open(String row, String shown) throws InterruptedException {
        app.tap(row);
        assertTrue(app.texts().toString(), app.waitForText(shown));
    }

    /** Types into the input row under the title. */
    private void enter(String title, String text) throws InterruptedException {
        EditText input = (EditText) ((ViewGroup) app.find(title).getParent()).getChildAt(1);
        input.requestFocus();
        input.setText(text);
        app.idle();
    }

    private void login(String password) throws InterruptedException {
        assertTrue(app.texts().toString(), app.waitForText("ID"));
        enter("ID", "admin");
        enter(s(R.string._Password), password);
        app.find(s(R.string._Login)).performClick();
    }

    private void ok() throws InterruptedException {
        shadowOf(app.main).clickMenuItem(1);
        app.idle();
    }

    /**
     * The restart message, then the 90 s the app gives the device once the command is sent: the
     * clock moves a second at a time, the main thread running as often as a phone's would while the
     * app sends the command and, after the wait, connects again in the background.
     */
    private void restartWait() throws InterruptedException {
        assertTrue(app.texts().toString(), app.waitForText(s(R.string._RestartingDevice)));
        for (int i = 0; i < 150; i++) {
            Thread.sleep(1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    /** The dialog shown, once one shows. */
    private AlertDialog dialog() throws InterruptedException {
        assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Answers the confirmation the row asks for with the button of the text. */
    private void confirm(String row, String button) throws InterruptedException {
        app.tap(row);
        AlertDialog dialog = dialog();
        int which = s(R.string._Cancel).equals(button) ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_POSITIVE;
        assertEquals(button, dialog.getButton(which).getText().toString());
        dialog.getButton(which).performClick();
        app.idle();
    }

    @Test
    public void routerSettingsReachTheDeviceAndReadBack() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.13", 25);
        app.device.addAccessPoint("Cafe", 6, "WPA2PSK", 70);
        openSettings();
        // The router's pages take the admin's login: the login page comes first.
        login("admin");
        assertTrue(app.waitForText(s(R.string._PowerSaving)));

        open(s(R.string._WiFiNetwork), s(R.string._WiFiRequirePassword));
        enter(s(R.string._WiFiNetworkName), "Box2");
        app.tap(s(R.string._WiFiRequirePassword));
        enter(s(R.string._WiFiPassword), "secret123");
        ok();
        restartWait();
        assertTrue(app.waitFor(() -> app.texts().contains(s(R.string._PowerSaving)) && app.texts().contains("Box2")));
        assertEquals("WPA2PSK", app.device.get("wifi_security"));
        assertEquals("secret123", app.device.get("wifi_password"));
        // The password turned off again sends none.
        open("Box2", s(R.string._WiFiRequirePassword));
        app.tap(s(R.string._WiFiRequirePassword));
        ok();
        restartWait();
        assertTrue(app.waitForText(s(R.string._PowerSaving)));
        assertEquals("Disable", app.device.get("wifi_security"));

        // The guest password needs no restart: a notice, then the main page.
        open(s(R.string._GuestPassword), s(R.string._GuestPasswordMessage));
        enter(s(R.string._PasswordLengthMessage), "guest2");
        ok();
        dialog().dismiss();
        assertEquals("guest2", app.device.get("guest"));

        open(s(R.string._PowerSaving), s(R.string._PowerSavingMessage));
        app.tap("10 minutes");
        ok();
        assertTrue(app.waitFor(() -> app.texts().contains(s(R.string._AdminPassword)) && app.texts().contains("10 minutes")));
        assertEquals("10", app.device.get("power_saving"));

        // Internet Access: turned on it scans, a network with security asks its password.
        app.tap(s(R.string._InternetAccess));
        assertTrue(app.waitFor(() -> !app.texts().contains(s(R.string._AdminPassword))));
        open(s(R.string._InternetAccess), "Cafe");
        open("Cafe", s(R.string._InternetAccessPasswordLengthMessage));
        enter(s(R.string._InternetAccessPasswordLengthMessage), "cafepass1");
        ok();
        restartWait();
        assertTrue(app.waitFor(() -> app.texts().contains(s(R.string._AdminPassword)) && app.texts().contains("Cafe")));
        assertEquals("cafepass1", app.device.get("bridge_password"));

        // A new admin password: after the wait the page asks for it, and it opens the page.
        open(s(R.string._AdminPassword), s(R.string._AdminPasswordMessage));
        enter(s(R.string._PasswordLengthMessage), "admin22");
        ok();
        restartWait();
        login("admin22");
        assertTrue(app.waitForText(s(R.string._PowerSaving)));

        confirm(s(R.string._Shutdown), s(R.string._Shutdown));
        assertTrue(app.waitFor(() -> "Shutdown".equals(app.device.get("last_action"))));
    }

    @Test
    public void apiSettingsReachTheDeviceAndReadBack() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.13", 30);
        openSettings();
        // Its firmware (".L") can only rename the device: no Internet Access, power saving or Shutdown.
        assertTrue(app.waitForText(s(R.string._AdminPassword)));
        List<String> texts = app.texts();
        assertFalse(texts.toString(), texts.contains(s(R.string._InternetAccess)) || texts.contains(s(R.string._PowerSaving))
                || texts.contains(s(R.string._Shutdown)));

        open(s(R.string._GuestPassword), s(R.string._GuestPasswordMessage));
        enter(s(R.string._PasswordLengthMessage), "guest2");
        ok();
        dialog().dismiss();
        assertEquals("guest2", app.device.get("guest"));

        // A rename waits for the restart, then connects again: the menu and the page show the new name.
        open(s(R.string._DeviceName), s(R.string._DeviceName));
        enter(s(R.string._DeviceName), "Box3");
        ok();
        restartWait();
        assertTrue(app.waitFor(() -> app.texts().contains("Box3") && app.texts().contains(s(R.string._Connected))));
        openSettings();
        assertTrue(app.waitFor(() -> app.texts().contains(s(R.string._AdminPassword)) && app.texts().contains("Box3")));

        open(s(R.string._AdminPassword), s(R.string._AdminPasswordMessage));
        enter(s(R.string._PasswordLengthMessage), "admin22");
        ok();
        assertTrue(app.waitForText(s(R.string._RestartingDevice)));
        assertEquals("admin22", app.device.get("admin"));
    }

    @Test
    public void restartAndResetAskFirstThenWaitAndReconnect() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.13", 30);
        openSettings();
        assertTrue(app.waitForText(s(R.string._Restart)));
        // Cancel sends nothing.
        confirm(s(R.string._Restart), s(R.string._Cancel));
        assertEquals("", app.device.get("last_action"));

        confirm(s(R.string._Restart), s(R.string._Restart));
        restartWait();
        assertEquals("Reboot", app.device.get("last_action"));
        assertTrue(app.waitForText(s(R.string._Connected)));

        app.device.set("name", "Other");
        openSettings();
        assertTrue(app.waitForText(s(R.string._ResetToDefaults)));
        confirm(s(R.string._ResetToDefaults), s(R.string._Reset));
        assertTrue(app.waitFor(() -> "AirBox".equals(app.device.get("name"))));
    }
}
