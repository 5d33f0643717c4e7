package com.telvito;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.fenvozo.livestore.models.AppInfoModel;

import java.util.ArrayList;
import java.util.List;

/** The server spinner of the playlist form: the panel's services by name, each with its URL. */
public final class SpinnerHelper {

    public static void bind(Context context, Spinner spinner, List<AppInfoModel.UrlModel> servers) {
        List<String> names = new ArrayList<>();
        if (servers != null) {
            for (AppInfoModel.UrlModel s : servers) names.add(s.getName() != null ? s.getName() : UrlDisplay.serviceNameOf(s.getUrl()));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    /** The selected server's URL without a trailing slash, or the fallback when none is selected. */
    public static String getSelectedUrl(Spinner spinner, List<AppInfoModel.UrlModel> servers, String fallback) {
        int i = spinner.getSelectedItemPosition();
        String url = servers != null && i >= 0 && i < servers.size() ? servers.get(i).getUrl() : fallback;
        return url == null ? "" : url.trim().replaceAll("/+$", "");
    }

    /** Selects the server whose URL the given playlist URL starts with. */
    public static void selectByUrl(Spinner spinner, List<AppInfoModel.UrlModel> servers, String url) {
        if (url == null) return;
        for (int i = 0; i < servers.size(); i++) {
            String server = servers.get(i).getUrl();
            if (server != null && !server.trim().isEmpty() && url.trim().startsWith(server.trim().replaceAll("/+$", ""))) {
                spinner.setSelection(i);
                return;
            }
        }
    }
}
