package com;

import android.app.Activity;

import vpnengine.VpnEngine;

/** The app's VPN: connects the VPN engine to a panel server and reports its state. */
public final class GlassVpn {

    /** 0 off, 1 connecting, 2 connected. */
    public static int status(Activity activity) {
        return VpnEngine.state();
    }

    /** The connected server's name. */
    public static String label() {
        String server = VpnEngine.server();
        return server != null ? server : "VPN";
    }

    public static void connect(Activity activity, String name, String ovpn, String username, String password) {
        VpnEngine.connect(name, ovpn, username, password);
    }

    public static void disconnect(Activity activity) {
        VpnEngine.disconnect();
    }
}
