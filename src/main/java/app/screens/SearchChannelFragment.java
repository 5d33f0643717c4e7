/*
 * A channel search dialog lets the user add or remove channel names in selectedNames. On back or
 * confirm it writes that selection into the ChannelSelectFragment reached through host, which must
 * be a PickerSelectionHost, and persists it. Flags run parallel to a channel list and are
 * inverted: false marks a selected channel and true an unselected one, both here and in the
 * picker. channels and selectedFlags start empty here and are filled through the search handler.
 */
package app.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.fenvozo.livestore.models.WordModels;
import com.fenvozo.livestore.view.LiveVerticalGridView;
import com.pumatv.one.R;

import app.adapter.ChannelAdapter;
import app.common.ActionHandler;
import storage.AppStore;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * SearchChannelFragment
 * Kanal arama ve seçim dialog'u.
 */
public class SearchChannelFragment extends androidx.fragment.app.DialogFragment implements View.OnClickListener {
    // ── dış ref ──────────────────────────────────────────────────────────────
    public SelectionHost host;

    // ── views ─────────────────────────────────────────────────────────────────
    public LinearLayout          allButton;
    public LinearLayout          clearSelectionButton;
    public LinearLayout          completeButton;
    public ImageButton           clearButton;
    public EditText              searchField;
    public LiveVerticalGridView  channelList;
    public TextView              addLabel;
    public TextView              categoryLabel;
    public TextView              clearLabel;
    public TextView              completeLabel;

    // ── state ─────────────────────────────────────────────────────────────────
    public AbstractList<EPGChannel> channels = new ArrayList<>();
    public List<String>    selectedNames = new ArrayList<>();
    public Handler         handler       = new Handler();
    public int             pendingIndex;
    public boolean         isM3u         = false;
    public int             searchDelay   = 2;
    public List<CategoryModel> categories;
    /**
     * Parallel to channels, with false meaning selected. Its length must be at least
     * channels.size(), because select-all and clear-all index it in the same loop.
     */
    public boolean[]       selectedFlags;
    public ActionHandler pendingSearch;
    public ChannelAdapter  channelAdapter;
    public WordModels      words;

    // ── onCreate ─────────────────────────────────────────────────────────────
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    // ── onCreateView ─────────────────────────────────────────────────────────
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_channel, container, false);
        words = AppStore.getWords(requireContext());

        // Any read error, such as a non-boolean value under "is_m3u", falls back to false.
        SharedPreferences prefs = requireContext().getSharedPreferences("PREF", Context.MODE_PRIVATE);
        try {
            isM3u = prefs.getBoolean("is_m3u", false);
        } catch (Exception e) {
            isM3u = false;
        }

        // ── views ─────────────────────────────────────────────────────────────
        this.allButton            = root.findViewById(R.id.ly_all);
        this.clearSelectionButton = root.findViewById(R.id.ly_clear);
        this.completeButton       = root.findViewById(R.id.ly_complete);
        this.clearButton          = root.findViewById(R.id.btn_back);

        allButton.setOnClickListener(this);
        clearSelectionButton.setOnClickListener(this);
        completeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        this.searchField      = root.findViewById(R.id.et_search);
        this.channelList      = root.findViewById(R.id.channel_list);
        this.addLabel         = root.findViewById(R.id.txt_add);
        this.categoryLabel    = root.findViewById(R.id.txt_category);
        this.clearLabel       = root.findViewById(R.id.str_clear);
        this.completeLabel    = root.findViewById(R.id.str_complete);

        this.addLabel.setText(words.getSearch());
        this.categoryLabel.setText(words.getSelect_all());
        this.clearLabel.setText(words.getClear_all());
        this.completeLabel.setText(words.getStr_confirm());

        this.selectedFlags = new boolean[0];
        // The adapter starts with no channels and a zero-length flag array, so nothing shows until
        // the first search fills them.
        this.channelAdapter = new ChannelAdapter(requireContext(), new ArrayList<EPGChannel>(), selectedFlags, new ActionHandler(this, 14));
        this.channelList.setAdapter(channelAdapter);

        // On TV, a single-column grid starts at position 0 and keeps focus across relayouts. The
        // one-element array gives HolderSelectedListener a slot it can update. Other devices use a
        // plain vertical list.
        if (AppStore.isTv(requireContext())) {
            // TV: tek sütunlu grid
            channelList.setSelectedPosition(0);
            channelList.setNumColumns(1);
            channelList.setPreserveFocusAfterLayout(true);
            View[] foundView = new View[]{null};
            channelList.setOnChildViewHolderSelectedListener(new HolderSelectedListener(foundView));
        } else {
            channelList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        }

        searchField.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int a) {}
            public void onTextChanged(CharSequence s, int st, int b, int a) {}
            public void afterTextChanged(Editable s) {
                // Each edit cancels any search still posted on the handler. It then runs a new one
                // directly rather than posting it, so every keystroke searches at once.
                handler.removeCallbacks(pendingSearch);
                pendingSearch = new ActionHandler(SearchChannelFragment.this, 5);
                pendingSearch.run();
            }
        });

        // ── Arama alanına odaklan ─────────────────────────────────────────────
        searchField.requestFocus();

        getDialog().setOnKeyListener(new KeyListener(this, 1));
        return root;
    }

    // ── View.OnClickListener ──────────────────────────────────────────────────
    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Back and confirm both commit the selection. The picker is given this same list object,
        // its count is shown against 300, and the list is saved under the picker's preference key.
        // The picker's flags are then rebuilt over its full channel list, using true for names not
        // selected.
        if (id == R.id.btn_back || id == R.id.ly_complete) {
            // Seçilen kanal adlarını ana listeye aktar
            ChannelSelectFragment picker = ((PickerSelectionHost) host).picker;
            picker.selectedNames = selectedNames;
            picker.countText.setText(picker.selectedNames.size() + "/300");
            picker.selectedAdapter.setItems(picker.selectedNames);
            picker.preferences.saveList(picker.preferenceKey, picker.selectedNames);
            picker.channelFlags = new boolean[picker.channels.size()];
            for (int i = 0; i < picker.channels.size(); i++) {
                picker.channelFlags[i] = !picker.selectedNames.contains(picker.channels.get(i).getName());
            }
            picker.channelAdapter.setChannels(picker.channels, picker.channelFlags);
            dismiss();
        } else if (id == R.id.ly_all) {
            // Select-all covers only the channels currently listed. A name already in the
            // selection is not added again, so no duplicates build up.
            if (channels.size() > 0) {
                for (int i = 0; i < channels.size(); i++) {
                    selectedFlags[i] = false;
                    if (!selectedNames.contains(channels.get(i).getName())) {
                        selectedNames.add(channels.get(i).getName());
                    }
                }
                channelAdapter.setChannels(channels, selectedFlags);
            }
        } else if (id == R.id.ly_clear) {
            // Clear-all unmarks only the channels currently listed. Because select-all avoids
            // duplicates, removing the first match removes the name completely.
            if (channels.size() > 0) {
                for (int i = 0; i < channels.size(); i++) {
                    selectedFlags[i] = true;
                    selectedNames.remove(channels.get(i).getName());
                }
                channelAdapter.setChannels(channels, selectedFlags);
            }
        }
    }

    // ── Dış sınıf için callback interface'i ──────────────────────────────────
    public interface SelectionHost {}
}
