/*
 * Stand-in for the TUTK P2P SDK (com.tutk.IOTC) for runs and tests: only IOTC_Session_Check,
 * which reports every session opened by P2PTunnelAPIs.P2PTunnelAgent_Connect as a LAN session.
 */
package com.tutk.IOTC;

public class IOTCAPIs {
    /** Mode reported for every session: 2 (LAN). */
    public static final byte MODE_LAN = 2;
    /** Returned for a session id that is not open. */
    public static final int IOTC_ER_INVALID_SID = -14;

    /** Fills info.Mode and returns 0 for an open session, a negative code otherwise. */
    public static int IOTC_Session_Check(int sid, St_SInfo info) {
        if (!P2PTunnelAPIs.isSessionOpen(sid)) {
            return IOTC_ER_INVALID_SID;
        }
        if (info != null) {
            info.Mode = MODE_LAN;
        }
        return 0;
    }
}
