package config;

/**
 * Fixed addresses of the app's services. Panel addresses go through UrlRewriter, which moves them
 * under the configured panel (PanelUrl._panelUrl).
 */
public final class Endpoints {
    /** The panel these endpoints were written for. */
    public static final String PANEL = "https://panel.example/vpn/";
    /** Playlist add and edit, one endpoint per app tab (LTVApp.tabIndex). */
    public static final String PLAYER_API = PANEL + "api/playlist/player_api.php";
    public static final String GET_PLAYLIST = PANEL + "api/playlist/get_playlist.php";
    public static final String ACCOUNT_INFO = PANEL + "api/playlist/account_info.php";
    /** Where the login token goes, per app variant (LTVApp.variant): the add form ... */
    public static final String OFF_VARIANT_0 = PLAYER_API;
    public static final String OFF_VARIANT_1 = GET_PLAYLIST;
    public static final String OFF_VARIANT_2 = ACCOUNT_INFO;
    /** ... and the recovery form, which adds by PIN. */
    public static final String ON_VARIANT_0 = PANEL + "api/device/pin_login.php";
    public static final String ON_VARIANT_1 = PANEL + "api/device/pin_login.php";
    public static final String ON_VARIANT_2 = PANEL + "api/device/pin_login.php";
    /** TMDB's API and its image base (w500 posters). */
    public static final String TMDB_API = "https://api.themoviedb.org/3/";
    public static final String IMAGE_BASE_URL = "https://image.tmdb.org/t/p/w500";
}
