/*
 * Holds the panel's answer for one device: its identity, playlists and portals, activation state
 * and the puma_ settings blocks. The fields are public, and the getters only return them.
 * getResult and setResult stand for the urls list. urls, portals and testing start as empty lists
 * and a default TestingModel, so none of them is null on a fresh instance.
 */
package com.fenvozo.livestore.models;

import com.fenvozo.glass.PumaAioConfig;
import com.fenvozo.glass.PumaExpiryConfig;
import com.fenvozo.glass.PumaHomeColorsConfig;
import com.fenvozo.glass.PumaLoginConfig;
import com.fenvozo.glass.PumaMonitoringConfig;
import com.fenvozo.glass.PumaPlaylistFlags;
import com.fenvozo.glass.PumaPolicyEnvelope;
import com.fenvozo.glass.PumaQrConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The panel's app info for this device: its playlists, activation state and settings. */
public class AppInfoModel implements Serializable {
    public String mac_address;
    public String device_key;
    /** "1" when playlists may be added by PIN. */
    public String pin_login;
    public String home_url1;
    public String expired_date;
    public String theme;
    /** The app's language code ("en", "ar"), as the panel set it for this device. */
    public String language;
    /**
     * getResult returns this same list, and setResult replaces it.
     */
    public List<UrlModel> urls = new ArrayList<>();
    public List<UrlModel> portals = new ArrayList<>();
    public TestingModel testing = new TestingModel();

    /**
     * pumaCanStart returns this unchanged, and pumaState, pumaActivationAllowed and pumaTrialDays
     * do the same for the next fields.
     */
    public boolean puma_can_start;
    /** "active", "trial", "expired", "locked" or "inactive". */
    public String puma_state;
    public boolean puma_activation_allowed;
    public int puma_trial_days;

    public PumaLoginConfig puma_login;
    public PumaQrConfig puma_qr;
    public PumaPlaylistFlags puma_playlist;
    public PumaPolicyEnvelope puma_policy;
    public PumaHomeColorsConfig[] puma_home_colors;
    public PumaExpiryConfig puma_expiry;
    public PumaMonitoringConfig puma_monitoring;
    public PumaAioConfig puma_aio_config;
    public String puma_promo_url;
    public String puma_promo_logo;
    public boolean puma_theme_locked;
    public int puma_vod_columns_movies;
    public int puma_vod_columns_series;
    public int puma_vod_columns_mobile_movies;
    public int puma_vod_columns_mobile_series;

    /** Whether this device is a testing (demo) device. */
    public static class TestingModel implements Serializable {
        /**
         * False unless set.
         */
        public boolean is_ibo;

        public boolean isIs_ibo() {
            return is_ibo;
        }
    }

    /** One playlist of the device. */
    public static class UrlModel implements Serializable {
        public String id;
        public String name;
        public String url;
        public String expiry;
        /** "xc" (Xtream Codes) or "m3u". */
        public String type;
        /** "1" for a playlist the device may not edit or delete. */
        public String is_protected = "0";
        /**
         * Per-playlist flags, of the same type as the device-level puma_playlist.
         */
        public PumaPlaylistFlags puma_playlist;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getExpiry() {
            return expiry;
        }

        public void setExpiry(String expiry) {
            this.expiry = expiry;
        }

        public String getType() {
            return type;
        }

        public String getIs_protected() {
            return is_protected;
        }
    }

    public String getMac_address() {
        return mac_address;
    }

    public String getDevice_key() {
        return device_key;
    }

    /**
     * Returns urls itself, not a copy, so changes to the returned list change this model.
     */
    public List<UrlModel> getResult() {
        return urls;
    }

    public void setResult(List<UrlModel> urls) {
        this.urls = urls;
    }

    public List<UrlModel> getPortals() {
        return portals;
    }

    public String getPin_login() {
        return pin_login;
    }

    public String getHome_url1() {
        return home_url1;
    }

    /**
     * Returns the expired_date string as stored, without parsing it.
     */
    public String getExpiredDate() {
        return expired_date;
    }

    public TestingModel getTestingModel() {
        return testing;
    }

    public String getTheme() {
        return theme;
    }

    public boolean pumaCanStart() {
        return puma_can_start;
    }

    public String pumaState() {
        return puma_state;
    }

    public boolean pumaActivationAllowed() {
        return puma_activation_allowed;
    }

    public int pumaTrialDays() {
        return puma_trial_days;
    }
}
