/*
 * Stand-in for the TUTK P2P SDK (com.tutk.IOTC) for runs and tests: the session information
 * handed to IP2PTunnelCallback.onTunnelSessionInfoChanged.
 */
package com.tutk.IOTC;

public class sP2PTunnelSessionInfo {
    private final int sid;
    private final int mode;
    private final int natType;
    private final String remoteIP;
    private final int remotePort;

    sP2PTunnelSessionInfo(int sid, int mode, int natType, String remoteIP, int remotePort) {
        this.sid = sid;
        this.mode = mode;
        this.natType = natType;
        this.remoteIP = remoteIP;
        this.remotePort = remotePort;
    }

    public int getSID() { return sid; }
    public int getMode() { return mode; }
    public int getNatType() { return natType; }
    public String getRemoteIP() { return remoteIP; }
    public int getRemotePort() { return remotePort; }
}
