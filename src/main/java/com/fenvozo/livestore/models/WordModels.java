/*
 * Holds the UI strings, each field preset to its English text when the object is built. Any field
 * that a deserializer or a direct assignment later leaves alone keeps that English value. Callers
 * read the words through the getters or the public fields.
 */
package com.fenvozo.livestore.models;

import java.io.Serializable;

/** Words of the UI, in English unless the panel sends others. */
public class WordModels implements Serializable {
    /**
     * These initializers run in the constructor, so an object built with new always starts with
     * the full English set.
     */
    public String add_playlist = "Add Playlist";
    public String xtreme_codes = "Xtream Codes";
    public String add_m3u = "M3U URL";
    public String mac_address = "MAC Address";
    public String playlist_name = "Playlist name";
    /**
     * The field is named port but holds the label "Server"; callers reach it through getPort, so
     * renaming either one changes which text the screen shows.
     */
    public String port = "Server";
    public String username = "Username";
    public String password = "Password";
    public String enter_m3u = "Enter M3U URL";
    public String put_username = "Please enter a username";
    public String put_password = "Please enter a password";
    /**
     * Shown as one message for a wrong username or password, so it does not say which of the two
     * failed.
     */
    public String user_incorrect = "Username or password is incorrect";
    public String check_internet = "Please check your internet connection";
    public String str_update_playlist = "Update Playlist";
    public String str_edit_playlist = "Edit Playlist";
    public String search = "Search";
    public String select_all = "Select all";
    public String clear_all = "Clear all";
    public String str_confirm = "Confirm";

    public String getAdd_playlist() {
        return add_playlist;
    }

    public String getXtreme_codes() {
        return xtreme_codes;
    }

    public String getAdd_m3u() {
        return add_m3u;
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getPlaylist_name() {
        return playlist_name;
    }

    public String getPort() {
        return port;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getEnter_m3u() {
        return enter_m3u;
    }

    public String getPut_username() {
        return put_username;
    }

    public String getPut_password() {
        return put_password;
    }

    public String getUser_incorrect() {
        return user_incorrect;
    }

    public String getCheck_internet() {
        return check_internet;
    }

    public String getStr_update_playlist() {
        return str_update_playlist;
    }

    public String getStr_edit_playlist() {
        return str_edit_playlist;
    }

    public String getSearch() {
        return search;
    }

    public String getSelect_all() {
        return select_all;
    }

    public String getClear_all() {
        return clear_all;
    }

    public String getStr_confirm() {
        return str_confirm;
    }
}
