/*
 * Stand-in for the TUTK P2P SDK (com.tutk.IOTC) for runs and tests: session information filled
 * by IOTCAPIs.IOTC_Session_Check. Only the field the app reads is kept.
 */
package com.tutk.IOTC;

public class St_SInfo {
    /** Connection mode: 0 P2P, 1 Relay, 2 LAN. */
    public byte Mode;
}
