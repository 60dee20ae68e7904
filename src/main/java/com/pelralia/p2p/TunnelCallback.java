/*
 * Receives the peer-to-peer tunnel library's callbacks and only writes them to the log: session
 * info changes give the session ID, connection mode, NAT type and remote IP and port, while status
 * changes give an error code and session ID. TutkTunnel creates one and passes it to its
 * P2PTunnelAPIs.
 */
package com.pelralia.p2p;

import com.pelralia.camera.AppUtils;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

final class TunnelCallback implements P2PTunnelAPIs.IP2PTunnelCallback {
    final TutkTunnel tunnel;

    TunnelCallback(TutkTunnel tunnel) {
        this.tunnel = tunnel;
    }

    @Override
    public final void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo info) {
        AppUtils.logSection("onTunnelSessionInfoChanged", "\nSID.....: " + String.valueOf(info.getSID()) + "\nMode....: " + String.valueOf(info.getMode()) + "\nNatType.: " + String.valueOf(info.getNatType()) + "\nRemoteIP: " + info.getRemoteIP() + ":" + String.valueOf(info.getRemotePort()));
    }

    /**
     * nErrorCode is logged as the error code for session nSID.
     */
    @Override
    public final void onTunnelStatusChanged(int nErrorCode, int nSID) {
        AppUtils.logSection("onTunnelStatusChanged", "\nErrCode: " + String.valueOf(nErrorCode) + "\nSID....:" + String.valueOf(nSID));
    }
}
