/*
 * Stand-in for the VPN engine, a device service that the app's GlassVpn drives. It records the
 * server and credentials of a connect and a disconnect, and reports the state: off, connecting,
 * then connected once the engine has "started" (after three seconds). No tunnel is made.
 */
package vpnengine;

import android.os.Handler;
import android.os.Looper;

public final class VpnEngine {
    public static final int OFF = 0;
    public static final int CONNECTING = 1;
    public static final int CONNECTED = 2;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int state = OFF;
    private static String server;
    private static String config;
    private static String username;
    private static String password;

    public static synchronized void connect(String serverName, String ovpnConfig, String user, String pass) {
        server = serverName;
        config = ovpnConfig;
        username = user;
        password = pass;
        state = CONNECTING;
        MAIN.removeCallbacksAndMessages(null);
        MAIN.postDelayed(VpnEngine::started, 3000L);
    }

    private static synchronized void started() {
        if (state == CONNECTING) state = CONNECTED;
    }

    public static synchronized void disconnect() {
        MAIN.removeCallbacksAndMessages(null);
        state = OFF;
        server = null;
        config = null;
        username = null;
        password = null;
    }

    public static synchronized int state() {
        return state;
    }

    public static synchronized String server() {
        return server;
    }

    public static synchronized String username() {
        return username;
    }
}
