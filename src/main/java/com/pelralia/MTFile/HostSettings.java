/*
 * Holds one host's address, ports, login and device state, plus the file IO and controller built
 * for it. Every constructor starts from the same defaults: fixed ports and a host taken from a
 * system property with a built-in fallback, after which resetDefaults builds the URLs and sets the
 * guest login, the WebDAV path and protocol 5. setLogin stores credentials and rebuilds baseUrl.
 * connect releases any earlier connection, builds the file IO chosen by protocol and binds the
 * controller back to this object. isConnected reads only the status code.
 */
package com.pelralia.MTFile;

import android.content.Context;

import java.util.List;

import com.pelralia.camera.AppUtils;

public final class HostSettings {
    public String baseUrl;                // HTTP base URL for this host
    public int protocol;                  // selects the file IO created by connect()
    public FileManager fileIO;            // File IO instance for this host
    public HostController hostController; // Host communication controller
    public int hostId;
    public String macAddress;             // MAC address
    public String name;
    public String vendorId;
    public String uid;
    public String username;               // Login username
    public String password;               // Login password
    public String webdavUrl;              // WebDAV base URL
    public String guestUser;              // Guest username
    public String guestPassword;          // Guest password
    public String webdavPath;             // WebDAV path

    // Extended host fields
    public String host;
    /**
     * Port used in baseUrl; setLogin changes it only for a non-empty uid or an empty host.
     */
    public int port;
    /**
     * Host used in webdavUrl; setLogin copies host into it.
     */
    public String webdavHost;
    public int ftpPort;
    public int httpPort;
    /**
     * Port used in webdavUrl by updateUrls.
     */
    public int webdavPort;
    public int sleepTimeout;
    public int retryCount;
    public String language;
    public String firmwareVersion;
    public String serialNumber;
    public String deviceName;
    public boolean wifiPasswordRequired;
    /**
     * isConnected treats 2 and 3 as connected.
     */
    public int status;
    public String wifiSsid;
    public int apIndex;
    public boolean enabled;
    public int apCount;
    public int powerSaving;
    public int discoveryType;             // id of the discovery reply that found the host
    public int deviceType;
    public String productInfo;
    public String buildInfo;
    public int adminPort;
    public int servicePort;

    /**
     * Goes through the private constructor so every public constructor starts from the same
     * defaults.
     */
    public HostSettings() {
        this((byte) 0);
    }

    /**
     * The byte parameter only gives this private constructor its own signature.
     */
    private HostSettings(byte unused) {
        this.name = "";
        this.baseUrl = "";
        this.username = "";
        this.password = "";
        this.webdavUrl = "";
        this.guestUser = "";
        this.guestPassword = "";
        this.webdavPath = "";
        this.vendorId = "";
        this.macAddress = "";
        this.uid = "";
        this.protocol = 0;
        // fileIO and hostController are still null here, so release destroys nothing.
        this.release();
        this.host = "";
        this.port = 80;
        this.webdavHost = "";
        this.ftpPort = 21;
        this.httpPort = 80;
        this.webdavPort = 8080;
        this.sleepTimeout = 0;
        this.retryCount = 0;
        this.language = "";
        this.firmwareVersion = "";
        this.serialNumber = "";
        this.status = 0;
        this.deviceName = "";
        this.wifiPasswordRequired = false;
        this.wifiSsid = "";
        this.apIndex = -1;
        this.enabled = false;
        this.apCount = 0;
        this.powerSaving = 0;

        this.uid = "";
        if (this.uid.length() > 0) {
            this.host = "127.0.0.1";
            this.webdavHost = "127.0.0.1";
            this.port = 10080;
            this.ftpPort = 10021;
            this.httpPort = 10080;
            this.webdavPort = 18080;
        } else {
            // The host comes from a system property, with a fixed fallback when the property is
            // unset; webdavHost follows it.
            this.host = System.getProperty("airbox.device.host", "192.168.99.1");
            this.webdavHost = this.host;
        }
        this.resetDefaults();
    }

    /**
     * Starts from the defaults and overlays the fields that copyFrom copies; all other fields keep
     * their defaults.
     */
    public HostSettings(HostSettings settings) {
        this((byte) 0);
        copyFrom(settings);
    }

    /**
     * setLogin then rebuilds baseUrl from the host and port.
     */
    public HostSettings(String user, String pass) {
        this((byte) 0);
        this.setLogin(user, pass);
    }

    /**
     * The file IO is only dropped, while the controller is destroyed, which nulls its host,
     * interceptor and AP list.
     */
    public final void release() {
        if (this.fileIO != null) {
            this.fileIO = null;
        }
        if (this.hostController != null) {
            this.hostController.Destroy();
            this.hostController = null;
        }
    }

    /**
     * Copies configuration only: fileIO, hostController, deviceName, wifiSsid, AP fields, enabled
     * and powerSaving are left unchanged. Strings are shared, and baseUrl is copied as is rather
     * than rebuilt.
     */
    public final void copyFrom(HostSettings src) {
        this.hostId = src.hostId;
        this.name = src.name;
        this.baseUrl = src.baseUrl;
        this.username = src.username;
        this.password = src.password;
        this.webdavUrl = src.webdavUrl;
        this.guestUser = src.guestUser;
        this.guestPassword = src.guestPassword;
        this.webdavPath = src.webdavPath;
        this.vendorId = src.vendorId;
        this.macAddress = src.macAddress;
        this.uid = src.uid;
        this.protocol = src.protocol;
        this.host = src.host;
        this.port = src.port;
        this.webdavHost = src.webdavHost;
        this.ftpPort = src.ftpPort;
        this.httpPort = src.httpPort;
        this.webdavPort = src.webdavPort;
        this.sleepTimeout = src.sleepTimeout;
        this.retryCount = src.retryCount;
        this.language = src.language;
        this.firmwareVersion = src.firmwareVersion;
        this.serialNumber = src.serialNumber;
        this.status = src.status;
    }

    /**
     * A null argument keeps the current username or password.
     */
    public final void setLogin(String user, String pass) {
        if (user != null) {
            this.username = user;
        }
        if (pass != null) {
            this.password = pass;
        }
        // A non-empty uid switches to the fixed local ports (HTTP 10080, FTP 10021, WebDAV 18080);
        // otherwise defaults are restored only when host is empty, so a host that is already set
        // keeps its ports.
        if (this.uid.length() > 0) {
            this.host = "127.0.0.1";
            this.port = 10080;
            this.ftpPort = 10021;
            this.httpPort = 10080;
            this.webdavPort = 18080;
        } else if (this.host.length() == 0) {
            this.host = System.getProperty("airbox.device.host", "192.168.99.1");
            this.port = 80;
            this.ftpPort = 21;
            this.httpPort = 80;
            this.webdavPort = 8080;
        }
        this.baseUrl = "http://" + this.host + ":" + String.valueOf(this.port);
        this.webdavHost = this.host;
    }

    /**
     * Releases any previous connection first. Only protocols 3, 4 and 5 create a file IO. Any other
     * protocol returns false and does not store the controller.
     */
    public final boolean connect(Context ctx, HostController hostController, int timeout,
                                 String storage, String master, String backup,
                                 String pub, String transfers, String unknown,
                                 List extras, boolean defaults, boolean hideExtension) {
        // Releasing first destroys any previous controller before the new one is bound.
        this.release();
        switch (protocol) {
            case 3: {
                this.fileIO = new LocalFileStorage(ctx, storage,
                        AppUtils.removeTrailingSlash(AppUtils.appCachePath), master, backup,
                        transfers, unknown, extras, defaults, hideExtension);
                break;
            }
            case 4: {
                this.fileIO = new MTFileIOP2P(ctx, this, timeout, storage, master, backup,
                        pub, transfers, unknown, extras, defaults, hideExtension);
                // For protocol 4, the file IO reuses the P2P link of an MTHostIOP2P controller;
                // other controllers leave it unset.
                if (this.fileIO != null && hostController != null && hostController instanceof MTHostIOP2P) {
                    ((MTFileIOP2P) this.fileIO).SetP2P(((MTHostIOP2P) hostController).mtP2P);
                }
                break;
            }
            case 5: {
                this.fileIO = new WebDavFileSystem(ctx, this, timeout, storage, master, backup,
                        pub, transfers, unknown, extras, defaults, hideExtension);
                break;
            }
        }
        boolean connected = false;
        if (this.fileIO != null) {
            if (hostController != null) {
                // Pointing the controller's mt_Host at this object makes its requests and its
                // credentials interceptor use these settings.
                this.hostController = hostController;
                this.hostController.mt_Host = this;
            }
            // The result is whatever the new file IO's IsReady reports.
            connected = this.fileIO.IsReady(false, null);
        }
        return connected;
    }

    /**
     * Overwrites the guest login, WebDAV path and protocol, so call it only after host and
     * ports are final.
     */
    public final void resetDefaults() {
        // updateUrls runs first; the fields set after it are not part of any URL.
        updateUrls();
        this.guestUser = "guest";
        this.guestPassword = "";
        this.webdavPath = "/webdav/disk1";
        // Protocol 5 makes connect create a WebDavFileSystem.
        this.protocol = 5;
    }

    /**
     * Rebuilds baseUrl from host:port and webdavUrl from webdavHost:webdavPort.
     */
    public final void updateUrls() {
        this.baseUrl = "http://" + this.host + ":" + String.valueOf(this.port);
        this.webdavUrl = "http://" + this.webdavHost + ":" + String.valueOf(this.webdavPort);
    }

    public final boolean isConnected() {
        // The default status 0 counts as not connected.
        return this.status == 2 || this.status == 3;
    }
}
