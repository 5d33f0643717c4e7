package com.fenvozo.livestore.models;

import java.io.Serializable;

/** The provider account of the current playlist (Xtream user_info). */
public class LoginModel implements Serializable {
    public String username;
    public String password;
    public String status;
    public String exp_date;

    public String getExp_date() {
        return exp_date;
    }
}
