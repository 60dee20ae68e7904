/*
 * Stand-in for the TUTK P2P SDK (com.tutk.IOTC) for runs and tests: the tunnel agent answers a
 * session for any UID, and a port mapping forwards 127.0.0.1:local to the device at the remote
 * port. The device address is the Java system property "airbox.device.host" (default
 * 192.168.99.1, the app's default device). Server mode is not supported.
 */
package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class P2PTunnelAPIs {

    /** Tunnel events; this stand-in reports the session info once, when a session opens. */
    public interface IP2PTunnelCallback {
        void onTunnelStatusChanged(int nErrorCode, int nSID);

        void onTunnelSessionInfoChanged(sP2PTunnelSessionInfo object);
    }

    public static final int TUNNEL_ER_NOT_INITIALIZED = -30001;
    public static final int TUNNEL_ER_INVALID_SID = -30002;
    public static final int TUNNEL_ER_BIND_LOCAL_SERVICE = -30003;
    public static final int TUNNEL_ER_NOT_SUPPORTED = -30004;

    // The SDK keeps one global state; so does the stand-in.
    private static final Object LOCK = new Object();
    private static boolean agentInitialized = false;
    private static int nextSid = 0;
    private static int nextMapping = 0;
    private static final Set<Integer> sessions = new HashSet<Integer>();
    private static final Map<Integer, Mapping> mappings = new HashMap<Integer, Mapping>();

    private final IP2PTunnelCallback callback;

    public P2PTunnelAPIs(IP2PTunnelCallback callback) {
        this.callback = callback;
    }

    static boolean isSessionOpen(int sid) {
        synchronized (LOCK) {
            return sessions.contains(Integer.valueOf(sid));
        }
    }

    /**
     * maxSessions is ignored, so any number of sessions may open, whereas the SDK caps the agent
     * at that many.
     */
    public int P2PTunnelAgentInitialize(int maxSessions) {
        synchronized (LOCK) {
            agentInitialized = true;
        }
        return 0;
    }

    public int P2PTunnelAgentDeInitialize() {
        closeMappings(null);
        synchronized (LOCK) {
            sessions.clear();
            agentInitialized = false;
        }
        return 0;
    }

    /** Any UID gets a new session id (>= 0); error[0] is set to 0. */
    public int P2PTunnelAgent_Connect(String uid, byte[] auth, int authLength, int[] error) {
        // auth and authLength are ignored, and error[0] only ever gets 0 or the not-initialized
        // code. In the SDK the device checks the auth data, and its answer comes back in error[0].
        int sid;
        synchronized (LOCK) {
            if (!agentInitialized) {
                if (error != null && error.length > 0) error[0] = TUNNEL_ER_NOT_INITIALIZED;
                return TUNNEL_ER_NOT_INITIALIZED;
            }
            sid = nextSid++;
            sessions.add(Integer.valueOf(sid));
        }
        if (error != null && error.length > 0) error[0] = 0;
        if (callback != null) {
            try {
                callback.onTunnelSessionInfoChanged(
                        new sP2PTunnelSessionInfo(sid, IOTCAPIs.MODE_LAN, 0, deviceHost(), 0));
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return sid;
    }

    public int P2PTunnelAgent_Disconnect(int sid) {
        closeMappings(Integer.valueOf(sid));
        synchronized (LOCK) {
            return sessions.remove(Integer.valueOf(sid)) ? 0 : TUNNEL_ER_INVALID_SID;
        }
    }

    /**
     * Listens on 127.0.0.1:localPort and forwards every connection to the device at remotePort.
     * Returns a mapping index >= 0, or a negative code when the session is unknown or the local
     * port can't be bound.
     */
    public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
        if (!isSessionOpen(sid)) {
            return TUNNEL_ER_INVALID_SID;
        }
        ServerSocket server = null;
        try {
            server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), localPort));
        } catch (IOException e) {
            closeQuietly(server);
            return TUNNEL_ER_BIND_LOCAL_SERVICE;
        }
        Mapping mapping;
        synchronized (LOCK) {
            mapping = new Mapping(nextMapping++, sid, server, deviceHost(), remotePort);
            mappings.put(Integer.valueOf(mapping.index), mapping);
        }
        mapping.start();
        return mapping.index;
    }

    public void P2PTunnelAgent_StopPortMapping(int index) {
        Mapping mapping;
        synchronized (LOCK) {
            mapping = mappings.remove(Integer.valueOf(index));
        }
        if (mapping != null) {
            mapping.close();
        }
    }

    // Server mode (the phone as the tunnel's server side) is not part of this stand-in.
    public int P2PTunnelServerInitialize(int maxConnections) {
        return TUNNEL_ER_NOT_SUPPORTED;
    }

    public int P2PTunnelServerDeInitialize() {
        return 0;
    }

    public void P2PTunnelServer_Stop() {
    }

    private static String deviceHost() {
        return System.getProperty("airbox.device.host", "192.168.99.1");
    }

    /** Closes the mappings of one session, or all of them when sid is null. */
    private static void closeMappings(Integer sid) {
        List<Mapping> closing = new ArrayList<Mapping>();
        synchronized (LOCK) {
            for (Mapping m : new ArrayList<Mapping>(mappings.values())) {
                if (sid == null || m.sid == sid.intValue()) {
                    mappings.remove(Integer.valueOf(m.index));
                    closing.add(m);
                }
            }
        }
        for (Mapping m : closing) {
            m.close();
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** One listening port and the connections it has forwarded. */
    private static final class Mapping implements Runnable {
        final int index;
        final int sid;
        final ServerSocket server;
        final String host;
        final int remotePort;
        private final Set<Socket> open = new HashSet<Socket>();
        private boolean closed = false;

        Mapping(int index, int sid, ServerSocket server, String host, int remotePort) {
            this.index = index;
            this.sid = sid;
            this.server = server;
            this.host = host;
            this.remotePort = remotePort;
        }

        void start() {
            Thread t = new Thread(this, "tutk-map-" + index);
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void run() {
            while (true) {
                Socket client;
                try {
                    client = server.accept();
                } catch (IOException e) {
                    return; // closed
                }
                Socket remote = new Socket();
                try {
                    remote.connect(new InetSocketAddress(host, remotePort), 10000);
                } catch (IOException e) {
                    closeQuietly(client);
                    closeQuietly(remote);
                    continue;
                }
                if (!track(client, remote)) {
                    return;
                }
                Pair pair = new Pair(this, client, remote);
                pump(pair, client, remote, "up");
                pump(pair, remote, client, "down");
            }
        }

        private synchronized boolean track(Socket a, Socket b) {
            if (closed) {
                closeQuietly(a);
                closeQuietly(b);
                return false;
            }
            open.add(a);
            open.add(b);
            return true;
        }

        synchronized void untrack(Socket a, Socket b) {
            open.remove(a);
            open.remove(b);
        }

        void close() {
            List<Socket> sockets;
            synchronized (this) {
                closed = true;
                sockets = new ArrayList<Socket>(open);
                open.clear();
            }
            closeQuietly(server);
            for (Socket s : sockets) {
                closeQuietly(s);
            }
        }

        private void pump(final Pair pair, final Socket from, final Socket to, String dir) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[16384];
                    boolean ok = true;
                    try {
                        InputStream in = from.getInputStream();
                        OutputStream out = to.getOutputStream();
                        int n;
                        while ((n = in.read(buf)) >= 0) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                        try {
                            to.shutdownOutput(); // pass the end of stream on
                        } catch (IOException ignored) {
                        }
                    } catch (IOException e) {
                        ok = false;
                    }
                    pair.done(ok);
                }
            }, "tutk-map-" + index + "-" + dir);
            t.setDaemon(true);
            t.start();
        }
    }

    /** Closes both sockets once both directions have ended (or at once on an error). */
    private static final class Pair {
        private final Mapping owner;
        private final Socket a;
        private final Socket b;
        private int finished = 0;

        Pair(Mapping owner, Socket a, Socket b) {
            this.owner = owner;
            this.a = a;
            this.b = b;
        }

        synchronized void done(boolean ok) {
            finished++;
            if (!ok || finished >= 2) {
                closeQuietly(a);
                closeQuietly(b);
                owner.untrack(a, b);
            }
        }
    }
}
