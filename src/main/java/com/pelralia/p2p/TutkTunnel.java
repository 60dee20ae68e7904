package com.pelralia.p2p;

import com.pelralia.camera.AppUtils;
import com.tutk.IOTC.P2PTunnelAPIs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TutkTunnel {
    public boolean initialized = false;
    public int maxConnection = 0;
    public P2PTunnelAPIs tunnelApi = null;
    public int sessionId = -1;
    private List portMappings = null;

    public TutkTunnel() {
        this.tunnelApi = new P2PTunnelAPIs(new TunnelCallback(this));
        this.portMappings = new ArrayList();
        AppUtils.logSection("MTTutkP2PTunnel", "MaxConnection: " + String.valueOf(this.maxConnection));
    }

    public final int mapPort(int localPort, int remotePort) {
        int portId = -1;
        if (this.tunnelApi != null && this.sessionId >= 0) {
            portId = this.tunnelApi.P2PTunnelAgent_PortMapping(this.sessionId, localPort, remotePort);
            if (portId >= 0) {
                try {
                    this.portMappings.add(Integer.valueOf(portId));
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }
        }
        AppUtils.logSection("MapPort", "[ " + String.valueOf(portId) + " ]\nLocalPort.: " + String.valueOf(localPort) + "\nRemotePort: " + String.valueOf(remotePort));
        return portId;
    }

    public final int connect(String did, String userName, String password) {
        if (this.tunnelApi != null) {
            if (this.sessionId >= 0) {
                disconnect();
            }
            if (!this.initialized) {
                int errorCode;
                if (this.maxConnection > 0) {
                    errorCode = this.tunnelApi.P2PTunnelServerInitialize(this.maxConnection);
                } else {
                    errorCode = this.tunnelApi.P2PTunnelAgentInitialize(10);
                }
                this.initialized = errorCode == 0;
            }
            if (this.initialized && this.maxConnection <= 0) {
                // user name and password are each padded with NUL characters to 64 chars
                String auth = userName;
                for (int i = 0; i < 64 - userName.length(); i++) {
                    auth = new StringBuilder(String.valueOf(auth)).append("\u0000").toString();
                }
                auth = new StringBuilder(String.valueOf(auth)).append(password).toString();
                for (int i = 0; i < 64 - password.length(); i++) {
                    auth = new StringBuilder(String.valueOf(auth)).append("\u0000").toString();
                }
                byte[] longAuth = auth.getBytes();
                int[] error = new int[1];
                this.sessionId = this.tunnelApi.P2PTunnelAgent_Connect(did, longAuth, longAuth.length, error);
                AppUtils.logSection("Connect", "\nUID: " + did + "\nUN.: " + userName + "\nPW.: ***" + "\nSID: " + String.valueOf(this.sessionId) + "\nErr: " + String.valueOf(error[0]));
            }
        }
        return this.sessionId;
    }

    public final void disconnect() {
        if (this.tunnelApi != null) {
            if (this.maxConnection > 0) {
                this.tunnelApi.P2PTunnelServer_Stop();
                this.tunnelApi.P2PTunnelServerDeInitialize();
                this.initialized = false;
            } else if (this.sessionId >= 0) {
                Iterator it = this.portMappings.iterator();
                while (it.hasNext()) {
                    Integer portId = (Integer) it.next();
                    this.tunnelApi.P2PTunnelAgent_StopPortMapping(portId.intValue());
                }
                try {
                    this.portMappings.clear();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
                this.tunnelApi.P2PTunnelAgent_Disconnect(this.sessionId);
                this.sessionId = -1;
                this.tunnelApi.P2PTunnelAgentDeInitialize();
                this.initialized = false;
            }
        }
        AppUtils.logSection("Disconnect", "SID: " + String.valueOf(this.sessionId));
    }
}
