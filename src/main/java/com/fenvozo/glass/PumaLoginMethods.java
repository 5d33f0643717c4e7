/*
 * Gson-bound flags saying which login methods the panel allows.
 */
package com.fenvozo.glass;

public final class PumaLoginMethods {
    public boolean credentials_login;
    public boolean mac_login;
    public boolean pin_login;
}
