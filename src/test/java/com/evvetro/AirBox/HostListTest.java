package com.evvetro.AirBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import com.android.internal.view.menu.MenuView;
import device.DeviceServer;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Connections: the host list with its status dots, the host editor, connecting from the list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HostListTest extends ScreenTestBase {
    private DeviceServer second;

    @After
    public void stopSecondDevice() {
        if (second != null)
            second.stop();
    }

    /** From the menu, Connections' add icon, the editor filled with the name, address and admin password, and OK. */
    private void addHost(String name, String address) throws InterruptedException {
        app.tap(app.main.getString(R.string._Connections));
        app.tap(app.menuIcon(1));
        app.type(0, name);
        app.type(2, address);
        app.type(3, "admin");
        app.tap(app.menuIcon(1));
    }

    @Test
    public void addsEditsConnectsToAndDeletesAHost() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.11", 30);
        second = DeviceServer.start("127.0.0.21", 30, folder.newFolder("second"), 0);
        addHost("Office", "127.0.0.21");
        assertTrue(app.texts().toString(), app.texts().contains("127.0.0.21"));

        app.tapDetails("Office");
        assertTrue(app.texts().toString(), app.texts().contains("127.0.0.21"));
        app.type(0, "Annex");
        app.tap(app.menuIcon(1));
        assertFalse(app.texts().toString(), app.texts().contains("Office"));

        // A tap on the host connects to it and goes back to the menu, named after it.
        app.tap("Annex");
        assertTrue(app.waitFor(() -> app.texts().contains(app.main.getString(R.string._Connected)) && app.texts().contains("Annex")));
        assertEquals("127.0.0.21", AppMain.fileService.currentHost.host);
        app.tap(app.main.getString(R.string._Connections));
        assertEquals(R.drawable.mt_016_ball_green, dot("Annex"));

        // The first host, unchanged in its editor, offers the trash icon; Yes deletes it.
        app.tapDetails("127.0.0.11");
        app.tap(app.menuIcon(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        app.idle();
        assertFalse(app.texts().toString(), app.texts().contains("127.0.0.11"));
        assertEquals(1, AppMain.fileService.getHostList().size());
    }

    @Test
    public void editorSavesOnlyANamedHostWithAnAddressAndAPassword() throws Exception {
        app = AppRun.start(folder.newFolder("device"), "127.0.0.11", 30);
        app.tap(app.main.getString(R.string._Connections));
        app.tap(app.menuIcon(1));
        app.type(2, "127.0.0.21");
        assertNull("no password", app.menuIcon(1));
        app.type(3, "admin");
        assertEquals(R.drawable.mt_032_ok_white, icon(1));
        // The keyboard is asked for text, as a password.
        EditText password = (EditText) ((ViewGroup) app.find(app.main.getString(R.string._Password)).getParent()).getChildAt(1);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        app.type(0, "");
        assertNull("no name", app.menuIcon(1));
        app.type(0, "Office");
        app.type(2, "");
        assertNull("no address", app.menuIcon(1));
        // A UID is an address too, and it turns the IP field off.
        app.type(1, "AIRBOX-0001");
        assertEquals(R.drawable.mt_032_ok_white, icon(1));
        assertFalse(ipField().isEnabled());

        // A known host can be saved only once something changed; till then the icon deletes.
        app.main.onBackPressed();
        app.idle();
        app.tapDetails("127.0.0.11");
        assertEquals(R.drawable.mt_032_trash_white, icon(1));
        app.type(3, "secret");
        assertEquals(R.drawable.mt_032_ok_white, icon(1));
    }

    @Test
    public void networkIconConnectsTheDefaultDevice() throws Exception {
        System.setProperty("airbox.discovery.host", "127.0.0.21");
        try {
            app = AppRun.start(folder.newFolder("device"), "127.0.0.11", 30);
            addHost("Nowhere", "127.0.0.21");
            // Nothing answers there: the connection fails and Connections stays.
            app.tap("Nowhere");
            assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();
            app.idle();
            assertEquals(R.drawable.mt_016_ball_silver, dot("Nowhere"));

            app.tap(app.menuIcon(2));
            assertTrue(app.waitForText(app.main.getString(R.string._Connected)));
            assertEquals("127.0.0.11", AppMain.fileService.currentHost.host);
        } finally {
            System.clearProperty("airbox.discovery.host");
        }
    }

    private int icon(int id) {
        return shadowOf(((MenuView.ItemView) app.menuIcon(id)).getItemData().getIcon()).getCreatedFromResId();
    }

    private View ipField() {
        return ((ViewGroup) app.find(app.main.getString(R.string._IP)).getParent()).getChildAt(1);
    }

    private int dot(String name) {
        ViewGroup row = (ViewGroup) app.find(name).getParent();
        return shadowOf(((ImageView) row.getChildAt(0)).getDrawable()).getCreatedFromResId();
    }
}
