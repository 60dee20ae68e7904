package com.pelralia.MTFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import device.DeviceServer;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Reaching the device stand-in through the TUTK tunnel, through MTP2P, and by UDP discovery. */
@RunWith(RobolectricTestRunner.class)
public class RemoteConnectTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Saved before each test changes them and restored afterwards, so other test classes in the
     * same JVM see their earlier values.
     */
    private static final String[] PROPERTIES = {"airbox.device.host", "airbox.discovery.host", "airbox.mtp2p.port"};
    private final String[] savedProperties = new String[PROPERTIES.length];
    private DeviceServer device;
    private MTFileService service;

    private void startService(int p2pPort) throws Exception {
        startService(p2pPort, 30);
    }

    /**
     * The P2P port property is set only after the device has started, from the port the device
     * reports. The argument can be 0 or -1, as the tests pass it, so the real port is only known
     * at this point.
     */
    private void startService(int p2pPort, int family) throws Exception {
        for (int i = 0; i < PROPERTIES.length; i++)
            savedProperties[i] = System.getProperty(PROPERTIES[i]);
        System.setProperty("airbox.device.host", "127.0.0.2");
        System.setProperty("airbox.discovery.host", "127.0.0.2");
        device = DeviceServer.start("127.0.0.2", family, MTFileServiceTest.deviceData(folder), p2pPort);
        System.setProperty("airbox.mtp2p.port", String.valueOf(device.getP2pPort()));
        service = MTFileServiceTest.startConfiguredService();
    }

    /** Adds a host as the host list screen saves one (name, UID, address, login) and connects to it. */
    private void connect(String name, String uid, String address) throws InterruptedException {
        HostSettings host = new HostSettings();
        host.name = name;
        host.uid = uid;
        host.host = address;
        host.setLogin("admin", "admin");
        assertTrue(service.addHost(host));
        service.connectHost(host.hostId, false, 2);
        MTFileServiceTest.waitFor(() -> !service.isOpening());
    }

    /**
     * Lists the AirBox folder through whichever file IO the connection chose. A null list leaves
     * the result empty.
     */
    private List<FileItem> listAirBoxFolder() throws InterruptedException {
        final List<FileItem> listed = new ArrayList<>();
        final boolean[] done = {false};
        service.currentHost.fileIO.List(service.currentHost.webdavPath + "/AirBox", null, 0, false, false, 0, 40, null, list -> {
            if (list != null) listed.addAll(list);
            done[0] = true;
        });
        MTFileServiceTest.waitFor(() -> done[0]);
        return listed;
    }

    @After
    public void stopDevice() {
        // `setProperty` rejects a null value, so properties that were unset before the test are
        // cleared instead.
        if (service != null)
            service.disconnectHost(null);
        if (device != null)
            device.stop();
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (savedProperties[i] == null) System.clearProperty(PROPERTIES[i]);
            else System.setProperty(PROPERTIES[i], savedProperties[i]);
        }
    }

    @Test
    public void connectsThroughTheTutkTunnelAndListsAFolder() throws Exception {
        startService(0);
        connect("AirBox", "TUTKUID0000000000000", "");
        assertTrue(service.isConnectedToHost());
        assertTrue(service.currentHost.webdavUrl.startsWith("http://127.0.0.1:"));
        assertEquals("notes.txt", listAirBoxFolder().get(0).name);
    }

    @Test
    public void connectsThroughMtp2pReadsTheNameAndListsAFolder() throws Exception {
        // The name is left empty so the test can show it is filled in from the device. The file IO
        // must be the MTP2P one.
        startService(-1);
        device.set("name", "Den");
        connect("", device.get("uid"), "");
        assertTrue(service.isConnectedToHost());
        assertTrue(service.currentHost.fileIO instanceof MTFileIOP2P);
        assertEquals("Den", service.currentHost.name);
        assertEquals("notes.txt", listAirBoxFolder().get(0).name);
    }

    @Test
    public void aHostThatDoesNotAnswerIsFoundByDiscovery() throws Exception {
        startService(0);
        connect("AirBox", "", "127.0.0.3");
        assertTrue(service.isConnectedToHost());
        assertEquals("127.0.0.2", service.currentHost.host);
    }

    @Test
    public void discoveryReadsTheAdminPortOfAFamily21Device() throws Exception {
        startService(0, 21);
        connect("AirBox", "", "127.0.0.3");
        // A family 21 device must appear in the host list with its admin port 8080, read by
        // discovery.
        assertTrue(((List<HostSettings>) service.getHostList()).stream().anyMatch(host -> host.port == 8080 && host.host.equals("127.0.0.2")));
    }

    @Test
    public void discoveryTakesNoDeviceOfAnotherName() throws Exception {
        startService(0);
        // A name the device does not have, unlike the "AirBox" that the discovery tests before
        // match. Discovery takes no device, opening ends, and nothing is connected.
        connect("Kitchen", "", "127.0.0.3");
        assertFalse(service.isOpening());
        assertFalse(service.isConnectedToHost());
    }
}
