/*
 * A full-screen dialog form adds a new playlist or edits an existing one, either as Xtream
 * credentials against a server picked in a spinner or as a plain M3U URL. onCreateView loads the
 * word set and playlist lists, fills the fields from portals[selectedIndex] in edit mode, and
 * calls setupLayout to show the fields for the current isXtream mode. The add button runs
 * savePlaylist, which checks policy, builds the playlist URL and a JSON body, encodes it with a
 * random salt and split point, and sends it with six hashes through ApiRequest. onResponse then
 * refreshes the login, shows the server message, or opens a no-connection dialog. hostContext is
 * never assigned here, so whoever creates the dialog has to set it, and selectedIndex for edit
 * mode, before the view is built.
 */
package app.screens;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.PanelUrl;
import com.fenvozo.glass.LoginEpg;
import com.fenvozo.glass.PumaPlaylistLogin;
import com.fenvozo.glass.PumaPlaylistPolicy;
import com.fenvozo.livestore.activities.ChangePlaylistActivity;
import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.models.WordModels;
import com.telvito.SpinnerHelper;
import com.pumatv.one.R;

import app.util.TextMixer;
import app.common.ActionHandler;
import config.Endpoints;
import storage.AppInfoLoader;
import storage.AppStore;
import app.net.ApiRequest;
import util.DeviceId;
import app.codec.StringCodec;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;

/**
 * AddPlaylistFragment
 * =======================
 * Add / edit playlist form.
 */
public class AddPlaylistFragment extends androidx.fragment.app.DialogFragment
        implements View.OnClickListener, ApiRequest.ApiCallback
{

    public interface CompleteListener {
        void onComplete();
    }

    // ── Callback ──────────────────────────────────────────────────────────────
    public CompleteListener listener;

    // ── Host context (Activity) ───────────────────────────────────────────────
    public Context     hostContext;

    // ── State ─────────────────────────────────────────────────────────────────
    public WordModels     strings           = new WordModels();
    public AppInfoModel   appInfo;
    public AppInfoLoader  deviceInfo;
    /**
     * The user's playlists. selectedIndex, the spinner fallback and the edit-mode fill all read
     * from this list.
     */
    public List<AppInfoModel.UrlModel> portals = new ArrayList<>();
    /**
     * -1 means add mode. Any other value must be a valid index into portals, because onCreateView
     * calls portals.get with it without a bounds check.
     */
    public int    selectedIndex   = -1;  // edit mode: seçili playlist index
    public String playlistName    = "";
    /**
     * savePlaylist resets this to "general" on every call and never sets another value.
     */
    public String playlistType    = "general";
    public String username        = "";
    public String password        = "";
    /**
     * Stays empty in add mode. In edit mode it is copied from the playlist, and onClick passes it
     * to savePlaylist as the playlist_id.
     */
    public String playlistId      = "";
    public String playlistUrl     = "";
    /**
     * true shows the credentials form with the server spinner, and false shows the M3U URL form.
     * The two toggle buttons set it, and setupLayout and savePlaylist read it.
     */
    public boolean isXtream       = true;

    // ── Views ──────────────────────────────────────────────────────────────────
    public ImageButton backButton;
    public TextView    titleText;
    public Button      xtreamButton;   // "Add Xtream Codes" toggle
    public Button      m3uButton;      // "Add M3U URL" toggle
    public TextView    macText;
    public TextView    macLabel;
    public TextView    listNameLabel;
    public TextView    urlLabel;
    public EditText    nameInput;
    public EditText    urlInput;
    public TextView    usernameLabel;
    public EditText    usernameInput;
    public TextView    labelPassword;
    public EditText    passwordInput;
    public Button      addButton;
    public Spinner     glassSpinner;

    // ── onCreate ──────────────────────────────────────────────────────────────
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme with no title bar, so the dialog covers the whole host screen.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    // ── onCreateView ──────────────────────────────────────────────────────────
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_add_playlist, container, false);

        // deviceInfo ve portals
        deviceInfo = new AppInfoLoader(requireContext());
        strings    = AppStore.getWords(requireContext());
        appInfo    = deviceInfo.getAppInfoModel();
        if (appInfo != null) portals = appInfo.getResult();
        // When the host is ChangePlaylistActivity, its already loaded model and list replace the
        // ones read from AppInfoLoader, so selectedIndex refers to the activity's list.
        if (hostContext instanceof ChangePlaylistActivity) {
            ChangePlaylistActivity a = (ChangePlaylistActivity) hostContext;
            appInfo = a.appInfoModel;
            portals = a.urlModels;
        }

        glassSpinner = root.findViewById(R.id.hax_servicespinner);
        // Panel listesi yoksa playlist listesi kullanılır
        List<AppInfoModel.UrlModel> panelPortals;
        // The spinner lists the panel portals when appInfo has a non-empty list, and otherwise
        // falls back to the user's playlists. savePlaylist repeats this same choice, so the
        // selected spinner position maps to the same entry.
        if (appInfo == null || (panelPortals = appInfo.getPortals()) == null || panelPortals.size() <= 0) {
            panelPortals = portals;
        }
        SpinnerHelper.bind(requireContext(), glassSpinner, panelPortals);
        // In edit mode this preselects the spinner entry whose URL matches the edited playlist,
        // unless the policy hides the fields.
        if (!PumaPlaylistPolicy.hide(appInfo)) glassFixServiceSpinner();

        backButton    = root.findViewById(R.id.btn_back);
        titleText     = root.findViewById(R.id.txt_name);
        xtreamButton  = root.findViewById(R.id.txt_add_xc);
        m3uButton     = root.findViewById(R.id.txt_add_m3u);
        macText       = root.findViewById(R.id.txt_mac_address);
        macLabel      = root.findViewById(R.id.str_mac_address);
        listNameLabel = root.findViewById(R.id.str_list_name);
        urlLabel      = root.findViewById(R.id.str_url);
        usernameLabel = root.findViewById(R.id.str_username);
        labelPassword = root.findViewById(R.id.str_password);
        nameInput     = root.findViewById(R.id.et_name);
        urlInput      = root.findViewById(R.id.et_url);
        usernameInput = root.findViewById(R.id.et_username);
        passwordInput = root.findViewById(R.id.et_password);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addButton     = root.findViewById(R.id.btn_add);

        LoginEpg.attach(root);

        backButton.setOnClickListener(this);
        xtreamButton.setOnClickListener(this);
        m3uButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Static text labels
        titleText.setText(strings.getAdd_playlist());
        xtreamButton.setText(strings.getXtreme_codes());
        m3uButton.setText(strings.getAdd_m3u());
        addButton.setText(strings.getAdd_playlist());
        macText.setText(deviceInfo.getMacAddress());
        macLabel.setText(strings.getMac_address());
        listNameLabel.setText(strings.getPlaylist_name());

        // Edit modu: selectedIndex != -1 ise önceki playlistten doldur
        if (selectedIndex != -1) {
            String type = portals.get(selectedIndex).getType();
            if ("xc".equalsIgnoreCase(type) || "xtream".equalsIgnoreCase(type)) {
                isXtream = true;
                // Xtream URL'den host, kullanıcı adı ve şifreyi ayıkla
                String hostUrl = portals.get(selectedIndex).getUrl().replaceAll(" ", "");
                String hostValue = "";
                try {
                    URL parsed = new URL(hostUrl.trim());
                    hostValue = parsed.getProtocol() + "://" + parsed.getAuthority();
                } catch (Exception e) { /* ignored */ }
                urlInput.setText(hostValue);
                String userUrl = portals.get(selectedIndex).getUrl().replaceAll(" ", "");
                String userValue = "";
                try {
                    // The username is the value of the first query parameter and the password the
                    // value of the second, matching the order savePlaylist writes them. For
                    // example, the query "username=a&password=b&output=ts" split on "&" gives
                    // "username=a" at index 0, and splitting that on "=" gives "a". Any failure
                    // leaves the field empty.
                    userValue = Uri.decode(new URL(userUrl.trim()).getQuery().split("&")[0].split("=")[1]);
                } catch (Exception e) { /* ignored */ }
                usernameInput.setText(userValue);
                String passUrl = portals.get(selectedIndex).getUrl().replaceAll(" ", "");
                String passValue = "";
                try {
                    passValue = Uri.decode(new URL(passUrl.trim()).getQuery().split("&")[1].split("=")[1]);
                } catch (Exception e) { /* ignored */ }
                passwordInput.setText(passValue);
            } else {
                isXtream = false;
                // For an M3U playlist, the stored URL is shown unchanged in the URL field.
                urlInput.setText(portals.get(selectedIndex).getUrl());
            }
            nameInput.setText(portals.get(selectedIndex).getName());
            playlistId = portals.get(selectedIndex).getId();
            addButton.setText(strings.getStr_update_playlist());
            titleText.setText(strings.getStr_edit_playlist());
        }

        // Policy alanları temizleyebilir; ardından layout kurulumu (xtream/m3u toggle)
        if (PumaPlaylistPolicy.hide(appInfo)) {
            urlInput.setText("");
            usernameInput.setText("");
            passwordInput.setText("");
        }
        setupLayout();

        // Dialog tuş dinleyicisi
        getDialog().setOnKeyListener(new DialogKeyListener(this, 0));

        return root;
    }

    // ── setupLayout — Xtream vs M3U görünürlük ──────────────────────────────
    public final void setupLayout() {
        // In Xtream mode the spinner takes the place of the URL field for choosing the server, so
        // urlInput is hidden and its label shows the port word. The focus chain is set to run name
        // → username and password → add button.
        if (isXtream) {
            glassSpinner.setVisibility(View.VISIBLE);
            urlInput.setVisibility(View.GONE);
            urlLabel.setText(strings.getPort());
            usernameLabel.setText(strings.getUsername());
            labelPassword.setText(strings.getPassword());
            usernameLabel.setVisibility(View.VISIBLE);
            labelPassword.setVisibility(View.VISIBLE);
            usernameInput.setVisibility(View.VISIBLE);
            passwordInput.setVisibility(View.VISIBLE);
            nameInput.setNextFocusDownId(R.id.et_username);
            urlInput.setNextFocusDownId(R.id.et_password);
            addButton.setNextFocusUpId(R.id.et_username);
            glassSpinner.requestFocus();
        } else {
            // M3U mode hides the spinner and both credential fields and shows the URL input. The
            // focus chain skips straight to the add button.
            glassSpinner.setVisibility(View.GONE);
            urlInput.setVisibility(View.VISIBLE);
            urlLabel.setText(strings.getEnter_m3u());
            usernameLabel.setVisibility(View.GONE);
            labelPassword.setVisibility(View.GONE);
            usernameInput.setVisibility(View.GONE);
            passwordInput.setVisibility(View.GONE);
            nameInput.setNextFocusDownId(R.id.btn_add);
            urlInput.setNextFocusDownId(R.id.btn_add);
            addButton.setNextFocusUpId(R.id.et_name);
            urlInput.requestFocus();
        }
    }

    // ── savePlaylist ──────────────────────────────────────────────────────────

    public final void savePlaylist(String id) {
        // Policy: playlist ekleme/edit kapalı olabilir.
        if (selectedIndex == -1 ? !PumaPlaylistPolicy.add(appInfo) : !PumaPlaylistPolicy.at(appInfo, portals, selectedIndex)) { PumaPlaylistPolicy.denied(hostContext); return; }
        // M3U playlists need their own permission on top of the add/edit check.
        if (!isXtream && !PumaPlaylistPolicy.m3u(appInfo)) { PumaPlaylistPolicy.denied(hostContext); return; }

        // These are reset on every call so values from an earlier attempt cannot leak into this
        // request. In M3U mode username and password stay empty, and that also feeds into h2 and
        // h3.
        playlistType = "general";
        username     = "";
        password     = "";

        // An empty name defaults to the trimmed username and is written back into the field. In
        // M3U mode the username field is hidden, so the name can stay empty.
        if (nameInput.getText().toString().isEmpty()) {
            playlistName = usernameInput.getText().toString().trim();
            nameInput.setText(playlistName);
        }
        playlistName = nameInput.getText().toString();

        // URL oluştur
        String panelUrl = PanelUrl._panelUrl;
        List<AppInfoModel.UrlModel> panelPortals;
        // This repeats the list choice from onCreateView so the spinner's selected position
        // indexes the same list.
        if (appInfo == null || (panelPortals = appInfo.getPortals()) == null || panelPortals.size() <= 0) {
            panelPortals = portals;
        }
        playlistUrl = SpinnerHelper.getSelectedUrl(
                        glassSpinner, panelPortals, panelUrl);

        if (isXtream) {
            playlistType = "general";
            // Credentials are checked only after the base URL is resolved. A missing username or
            // password shows a toast and sends nothing.
            if (usernameInput.getText().toString().isEmpty()) {
                Toast.makeText(hostContext, strings.getPut_username(), Toast.LENGTH_SHORT).show();
                return;
            }
            if (passwordInput.getText().toString().isEmpty()) {
                Toast.makeText(hostContext, strings.getPut_password(), Toast.LENGTH_SHORT).show();
                return;
            }
            username = usernameInput.getText().toString().trim();
            password = passwordInput.getText().toString().trim();
            playlistUrl = (playlistUrl + "/get.php?username=" + Uri.encode(username)
                           + "&password=" + Uri.encode(password) + "&output=ts&type=m3u_plus")
                          .trim();
        } else {
            playlistUrl = urlInput.getText().toString().trim();
        }

        // JSON body hazırla
        String macAddress   = deviceInfo.getMacAddress().toLowerCase();
        String appType      = deviceInfo.getAppType();

        JSONObject body = new JSONObject();
        try {
            body.put("mac_address",   macAddress);
            body.put("playlist_id",   id);
            body.put("playlist_name", playlistName);
            body.put("playlist_url",  playlistUrl);
            body.put("playlist_type", playlistType);
            body.put("app_type",      appType);
            body.put("version",       LTVApp.version);
        } catch (Exception e) { /* ignored */ }

        // Şifreli payload oluştur
        PumaPlaylistPolicy.attach(hostContext, body, false);

        String plain      = body.toString();
        byte[] plainBytes = plain.getBytes(StandardCharsets.UTF_8);
        // Base64.DEFAULT inserts line breaks. trim only strips the trailing ones.
        String base64Str  = new String(
                android.util.Base64.encode(plainBytes, android.util.Base64.DEFAULT)).trim();

        // n1 is in 0..19 and selects the salt. n2 is a random split point in the Base64 text,
        // capped at 42. For example, a 100-character string with a draw of 70 gets the salt
        // inserted at index 42. The body is never empty ("{}" at minimum), so nextInt gets a
        // positive bound.
        int    n1     = new Random().nextInt(20);
        int    n2     = new Random().nextInt(base64Str.length());
        if (n2 > 42) n2 = 42;

        String  salt  = StringCodec.salt(n1);
        StringBuilder mixed = TextMixer.mix(
                (base64Str.substring(0, n2) + salt + base64Str.substring(n2)));
        // The split point n2 and then the salt index n1 are appended after the mixed text, in that
        // order.
        String  encoded = mixed
                .append(StringCodec.encodeIndex(n2))
                .append(StringCodec.encodeIndex(n1))
                .toString();

        // hash değerleri
        long   now = System.currentTimeMillis();
        // Every hash is built from the device id, with line breaks stripped. h1 appends the time
        // and twice the time as decimal text; for example, now=1000 gives id+"10002000". h2 and h3
        // include the password, which is empty in M3U mode.
        String h1  = StringCodec.hashText(
                DeviceId.get(requireContext()) + now + (now * 2))
                        .replaceAll("[\\n\\r]", "");
        String h2  = StringCodec.hashText(
                DeviceId.get(requireContext()) + "___" + password)
                        .replaceAll("[\\n\\r]", "");
        String h3  = StringCodec.hashText(
                DeviceId.get(requireContext()) + "___" + password + "__" + now)
                        .replaceAll("[\\n\\r]", "");
        String h4  = StringCodec.hashText(DeviceId.get(requireContext()) + now)
                        .replaceAll("[\\n\\r]", "");
        String h5  = StringCodec.hashText(DeviceId.get(requireContext()))
                        .replaceAll("[\\n\\r]", "");
        String h6  = StringCodec.hashBytes(DeviceId.get(requireContext()))
                        .replaceAll("[\\n\\r]", "");

        // API isteği
        ApiRequest req = new ApiRequest(requireContext(), 1000);
        JSONObject decoded = StringCodec.parseJson(encoded);
        List<String> epPool = new ArrayList<>();
        epPool.add(Endpoints.PLAYER_API);
        epPool.add(Endpoints.GET_PLAYLIST);
        epPool.add(Endpoints.ACCOUNT_INFO);
        // The endpoint is picked by LTVApp.tabIndex from a three-entry list, so tabIndex must be
        // 0, 1 or 2. The callback is set to this so that onResponse receives the result.
        req.send(decoded, epPool.get(LTVApp.tabIndex), h1, h2, h3, h4, h5, h6);
        req.callback = this;
    }

    // ── ApiRequest.ApiCallback ────────────────────────────────────────────────

    @Override
    public final void onResponse(JSONObject json, int statusCode) {
        // A null json is treated as no connection. An existing "no_connection" fragment is shown
        // again instead of adding a second one.
        if (json != null) {
            try {
                // success == 1 refreshes the login through hostContext, which must be an Activity.
                // Otherwise the server's message is shown, or the user_incorrect word when the
                // message is missing or empty.
                if (json.optInt("success", 0) == 1) {
                    PumaPlaylistLogin.refresh((Activity) hostContext);
                } else {
                    String msg = json.optString("message", "");
                    if (msg.length() == 0) msg = strings.getUser_incorrect();
                    Toast.makeText(requireContext(), msg, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) { /* ignored */ }
        } else {
            androidx.fragment.app.FragmentManager fm = getFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            androidx.fragment.app.Fragment prev = fm.findFragmentByTag("no_connection");
            if (prev != null) TextMixer.showFragment(ft, prev);
            else {
                ConfirmDialog dlg = ConfirmDialog.newInstance(requireContext(), strings.getCheck_internet());
                dlg.listener = new ActionHandler(this, 12);
                dlg.show(fm, "no_connection");
            }
        }
    }

    // ── Edit modu: seçili playlist URL'ine göre spinner'ı eşleştir ───────────
    public void glassFixServiceSpinner() {
        // Each step is guarded, so nothing happens in add mode, with an out-of-range index, a null
        // model, a null appInfo or no panel portals. Unlike onCreateView, it does not fall back to
        // the user's playlists.
        if (selectedIndex >= 0) {
            if (portals != null && selectedIndex < portals.size()) {
                AppInfoModel.UrlModel model = portals.get(selectedIndex);
                if (model != null) {
                    String url = model.getUrl();
                    if (appInfo != null) {
                        List<AppInfoModel.UrlModel> panelPortals = appInfo.getPortals();
                        if (panelPortals != null && glassSpinner != null) {
                            SpinnerHelper.selectByUrl(glassSpinner, panelPortals, url);
                        }
                    }
                }
            }
        }
    }

    // ── onClick ───────────────────────────────────────────────────────────────
    @Override
    public final void onClick(View v) {
        // Back dismisses the dialog, and the two toggles switch the mode and rebuild the layout.
        // Add saves LoginEpg state first and then savePlaylist with playlistId, which is empty in
        // add mode. Any other id is ignored.
        int id = v.getId();
        if (id == R.id.btn_back) {
            dismiss();
            return;
        }
        if (id != R.id.txt_add_xc) {
            if (id == R.id.txt_add_m3u) {
                isXtream = false;
                setupLayout();
                return;
            }
            if (id == R.id.btn_add) {
                LoginEpg.save();
                savePlaylist(playlistId);
            }
            return;
        }
        isXtream = true;
        setupLayout();
    }
}
