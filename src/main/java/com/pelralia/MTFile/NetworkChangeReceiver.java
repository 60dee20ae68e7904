/*
 * Reacts to connectivity broadcasts by updating the service's view of the Wi-Fi link, then
 * checking, reconnecting or dropping the current host. On connected Wi-Fi it records the SSID and
 * dotted IP address. If the expected SSID is reached through an access point whose BSSID does not
 * start with bssidFilter, it disconnects, removes saved networks of that name and clears the
 * stored SSID and password. lastBssid and lastOnWifi carry state from one broadcast to the next.
 */
package com.pelralia.MTFile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.pelralia.camera.AppUtils;

import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

final class NetworkChangeReceiver extends BroadcastReceiver {
    final MTFileService service;

    NetworkChangeReceiver(MTFileService monitor) {
        service = monitor;
    }

    @Override
    public final void onReceive(Context context, Intent i) {
        int n = 0;

        if (i != null && i.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager m = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = null;
            String info;
            String ssid;
            String bssid = "";
            int ipAddress;
            int count;
            // b first holds whether the active network is connected, then whether the host should
            // be checked. A false value at the end sends the event to the fallback steps.
            boolean b = false;
            boolean isWifi = false;
            WifiManager wm;
            WifiInfo wi;

            if (m != null) {
                network = m.getActiveNetworkInfo();

                if (network != null) {
                    // connectedSsid and wifiIpAddress are cleared only while a network is connected.
                    // Otherwise they keep earlier values.
                    b = (network.isAvailable() && network.isConnected());

                    if (b) {
                        service.connectedSsid = "";
                        service.wifiIpAddress = "";

                        // Mobile data leaves isWifi false and the BSSID empty, so the later host
                        // check depends only on the last event not being Wi-Fi.
                        if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                            //-- Do Nothing...
                        }
                        else
                        if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                            wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
                            isWifi = true;

                            if (wm != null) {
                                wi = wm.getConnectionInfo();

                                if (wi != null) {
                                    ssid = wi.getSSID();
                                    // getSSID returns names wrapped in double quotes. They are
                                    // stripped so connectedSsid compares directly with wifiSsid.
                                    service.connectedSsid = (ssid == null ? "" : ssid.replaceAll("\"", ""));
                                    info = wi.getBSSID();
                                    // Upper-cased with the default locale, while bssidFilter is
                                    // compared as stored, so the startsWith test below matches
                                    // only if the filter is upper case too.
                                    bssid = (info == null ? "" : info.toUpperCase(Locale.getDefault()));

                                    try {
                                        ipAddress = wi.getIpAddress();
                                        // getIpAddress keeps the first octet in its lowest byte,
                                        // so masking from the low end gives the address in order,
                                        // e.g. 0x0A01A8C0 becomes 192.168.1.10.
                                        service.wifiIpAddress = String.format("%d.%d.%d.%d",
                                                ipAddress & 0xff,
                                                (ipAddress >> 8) & 0xff,
                                                (ipAddress >> 16) & 0xff,
                                                (ipAddress >> 24) & 0xff);
                                    }
                                    catch (IllegalFormatException e) {
                                        e.printStackTrace();
                                    }

                                    //-- expected SSID reached through an access point with another BSSID
                                    if (service.wifiSsid != null && service.wifiSsid.compareTo(service.connectedSsid) == 0 &&
                                            service.bssidFilter != null && !bssid.startsWith(service.bssidFilter)) {
                                        info = "WifiAutoConnect Restricted:";
                                        info = info + "\n* BSSID: " + service.bssidFilter;
                                        info = info + "\n* SSID.: " + service.wifiSsid;
                                        AppUtils.logSection("rcvrNetworkMonitor:onReceive", info);

                                        try {
                                            wm.disconnect();
                                            // A null list removes nothing, but the SSID and
                                            // password are still cleared below.
                                            List<WifiConfiguration> l = wm.getConfiguredNetworks();
                                            WifiConfiguration wc;

                                            if (l != null) {
                                                // Saved network SSIDs carry double quotes, so
                                                // wifiSsid is wrapped before the comparison. It is
                                                // set to null after the loop either way.
                                                service.wifiSsid = "\"" + service.wifiSsid + "\"";
                                                count = l.size();

                                                // Walks the list from the end down to index 0 and
                                                // removes each saved network with that SSID.
                                                while (count-- > 0) {
                                                    wc = l.get(count);

                                                    if (wc != null && wc.SSID != null && wc.SSID.compareTo(service.wifiSsid) == 0)
                                                        wm.removeNetwork(wc.networkId);
                                                }
                                            }
                                        }
                                        catch (IndexOutOfBoundsException e) {
                                            e.printStackTrace();
                                        }
                                        catch (NullPointerException e) {
                                            e.printStackTrace();
                                        }

                                        service.wifiSsid = null;
                                        MTFileService.clearWifiPassword(service);
                                        AppUtils.showAlert(service.activity, AppUtils.getStringByName(service.activity, "_ConnectionFailed"), "Cannot identify the device");
                                        // Forcing b false skips the host check and sends this
                                        // event to the fallback steps below.
                                        b = false;
                                    }

                                    // The WifiInfo summary is logged even after a restricted
                                    // access point was refused.
                                    info = "WifiInfo:";
                                    info = info + "\n* BSSID....: " + bssid;
                                    info = info + "\n* SSID.....: " + service.connectedSsid;
                                    info = info + "\n* MAC......: " + wi.getMacAddress();
                                    info = info + "\n* IP.......: " + service.wifiIpAddress;
                                    info = info + "\n* LinkSpeed: " + String.valueOf(wi.getLinkSpeed());
                                    AppUtils.logSection("rcvrNetworkMonitor:onReceive", info);
                                }
                            }
                        }
                    }

                    if (b) {
                        // lastBssid and lastOnWifi still hold the previous event. On Wi-Fi
                        // the host is checked only if the last event was Wi-Fi too and either the
                        // BSSID is unchanged or the SSID is the expected one. On other networks it
                        // is checked only if the last event was not Wi-Fi.
                        if (isWifi)
                            b = (service.lastOnWifi &&
                                    (bssid.equalsIgnoreCase(service.lastBssid) ||
                                    (service.wifiSsid != null && service.wifiSsid.compareTo(service.connectedSsid) == 0)));
                        else
                            b = (!service.lastOnWifi);

                        // The check runs only while the service reports a live host connection. n
                        // is set to 1 even when execute throws, so no fallback runs for this
                        // event.
                        if (b && service.isConnected && service.currentHost != null) {
                            try {
                                new WifiCheckTask(this).execute(new Void[0]);
                                n = 1;
                            }
                            catch (IllegalStateException e) {
                                e.printStackTrace();
                                n = 1;
                            }
                        }
                    }

                    // Saved for the next event. lastBssid gets this BSSID (empty off Wi-Fi) and
                    // lastOnWifi records whether this event was Wi-Fi.
                    service.lastBssid = bssid;
                    service.lastOnWifi = isWifi;
                }
            }

            // network stays null when there is no ConnectivityManager or no active network, and
            // the log then reads No Connection.
            if (network == null)
                info = "No Connection";
            else {
                info = "NetworkInfo:";
                info = info + "\n* TypeName.: " + network.getTypeName();
                info = info + "\n* SubType..: " + network.getSubtypeName();
                info = info + "\n* ExtraInfo: " + network.getExtraInfo();
                info = info + "\n* Reason...: " + network.getReason();
            }

            AppUtils.logSection("rcvrNetworkMonitor:onReceive", info);

            // Fallback, only when no WifiCheckTask was started. If b is false and there is no
            // saved network id, the host is dropped. Otherwise the saved network is enabled with
            // the others disabled, reconnected, and the id is reset.
            if (n == 0) {
                if (b) {
                    // With no expected SSID, or when the expected one is connected,
                    // reconnectRunnable runs after 10 seconds.
                    if (service.wifiSsid == null ||
                    (service.wifiSsid.compareTo(service.connectedSsid) == 0 &&
                            service.handler != null)) { //-- Auto Reconnect!
                        service.handler.postDelayed(service.reconnectRunnable, 10000L);
                    }
                }
                else
                if (service.wifiNetworkId < 0)
                    service.disconnectHost((HostSettings)null);
                else {
                    wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);

                    if (wm != null && wm.enableNetwork(service.wifiNetworkId, true))
                        wm.reconnect();

                    MTFileService.resetWifiNetworkId(service);
                }
            }
        }
    }
}
