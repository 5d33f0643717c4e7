/*
 * Builds a full-screen dialog that creates or edits a named channel group. When the view is
 * created it loads every live channel and, if groupName is set, reads the group's stored names,
 * then derives an inverted flag per channel for ChannelAdapter. Clicking a channel toggles it once
 * a name is given, and saves the list under "group_" plus the name. The search button opens
 * SearchChannelFragment with a copy of the current names. Done dismisses the dialog, then runs
 * onClosed.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.pumatv.one.R;

import app.adapter.ChannelAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import storage.AppInfoLoader;
import storage.RealmController;

/**
 * Makes or edits one of the user's channel groups: the chosen channel names (at most 300) with
 * their count, every channel with its check state, and a search that picks channels by name.
 * Each change is saved at once under the group's key.
 */
public class ChannelSelectFragment extends DialogFragment implements Function3<EPGChannel, Integer, Boolean, Unit> {
    /**
     * Cap on selected names, also shown as the count's denominator, e.g. "12/300".
     */
    public static final int MAX = 300;

    /** Called when the picker closes, so the host can show the group. */
    public Runnable onClosed;
    public String groupName = "";
    /**
     * Null for an unnamed group until nameGiven stores a name, so any save relies on nameGiven
     * having passed first.
     */
    public String preferenceKey;
    public AppInfoLoader preferences;
    public List<String> selectedNames = new ArrayList<>();
    public List<EPGChannel> channels = new ArrayList<>();
    /** Inverted flags, as ChannelAdapter reads them: true means not selected. */
    public boolean[] channelFlags = new boolean[0];
    public ChannelAdapter channelAdapter;
    public NamesAdapter selectedAdapter;
    public TextView countText;
    public EditText nameField;

    /** The chosen names under the count. */
    public static final class NamesAdapter extends ArrayAdapter<String> {
        public NamesAdapter(Context context) {
            super(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
        }

        /**
         * Replaces the whole contents; ArrayAdapter's clear and addAll notify the list by default.
         */
        public void setItems(List<String> items) {
            clear();
            addAll(items);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channel_select, container, false);
        // Created before the group's stored names are read below, since that read uses it.
        preferences = new AppInfoLoader(requireContext());
        nameField = root.findViewById(R.id.et_group_name);
        nameField.setText(groupName);
        countText = root.findViewById(R.id.txt_count);
        selectedAdapter = new NamesAdapter(requireContext());
        ((ListView) root.findViewById(R.id.list_selected)).setAdapter(selectedAdapter);

        CategoryModel all = new CategoryModel(RealmController.ALL, "All", "live");
        channels = new ArrayList<>(RealmController.getInstance().getChannelsByCategory(all, "", true, 0));
        // With an empty groupName, the initial empty list is kept and preferenceKey stays null.
        if (!groupName.isEmpty()) {
            preferenceKey = "group_" + groupName;
            selectedNames = preferences.getList(preferenceKey);
        }
        channelFlags = new boolean[channels.size()];
        // Example: a stored list holding only "News" gives false for the News channel and true for
        // every other channel.
        for (int i = 0; i < channels.size(); i++) channelFlags[i] = !selectedNames.contains(channels.get(i).getName());
        channelAdapter = new ChannelAdapter(requireContext(), channels, channelFlags, this);
        RecyclerView list = root.findViewById(R.id.recycler_channels);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(channelAdapter);
        showSelection();

        root.findViewById(R.id.btn_search_channels).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search is refused until the group has a name, so its picks have a key to be
                // saved under.
                if (!nameGiven()) return;
                SearchChannelFragment search = new SearchChannelFragment();
                search.host = new PickerSelectionHost(ChannelSelectFragment.this);
                // A copy is passed, so the search's own adds and removes don't alter this list
                // directly.
                search.selectedNames = new ArrayList<>(selectedNames);
                search.show(getFragmentManager(), "search_channel");
            }
        });
        root.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onClosed runs after dismiss has been requested; a null onClosed is skipped.
                dismiss();
                if (onClosed != null) onClosed.run();
            }
        });
        return root;
    }

    /** The group needs a name before channels go into it; a new name is added to the group list. */
    private boolean nameGiven() {
        String name = nameField.getText().toString().trim();
        if (name.isEmpty()) {
            Toast.makeText(requireContext(), "Type a group name", Toast.LENGTH_SHORT).show();
            return false;
        }
        // On a rename, the old name leaves "group_names" and the new one is added once, then the
        // current names are saved under the new key; the entry under the old key is not touched
        // here.
        if (!name.equals(groupName)) {
            List<String> groups = preferences.getGroupNames();
            groups.remove(groupName);
            if (!groups.contains(name)) groups.add(name);
            preferences.saveList("group_names", groups);
            groupName = name;
            preferenceKey = "group_" + name;
            // Saving at once means a renamed group keeps its channels even before the next toggle.
            preferences.saveList(preferenceKey, selectedNames);
        }
        return true;
    }

    private void showSelection() {
        countText.setText(selectedNames.size() + "/" + MAX);
        selectedAdapter.setItems(selectedNames);
    }

    /** A channel's click toggles it in the group. */
    @Override
    public Unit invoke(EPGChannel channel, Integer position, Boolean clicked) {
        // Focus events (clicked false) and a missing name do nothing; nameGiven may also rename
        // the group before the toggle.
        if (!clicked || !nameGiven()) return Unit.INSTANCE;
        String name = channel.getName();
        // A true flag means the channel is not in the group yet, so this click adds it.
        if (channelFlags[position]) {
            // Adding stops at MAX: with 300 names, a further add only shows a toast and leaves
            // flag and storage unchanged; removing is never blocked.
            if (selectedNames.size() >= MAX) {
                Toast.makeText(requireContext(), "At most " + MAX + " channels", Toast.LENGTH_SHORT).show();
                return Unit.INSTANCE;
            }
            if (!selectedNames.contains(name)) selectedNames.add(name);
        } else {
            selectedNames.remove(name);
        }
        // The flag flips only after the list change went through, keeping flags and names in step.
        channelFlags[position] = !channelFlags[position];
        // Every toggle is saved at once under preferenceKey, which nameGiven has set by this
        // point.
        preferences.saveList(preferenceKey, selectedNames);
        channelAdapter.notifyItemChanged(position);
        showSelection();
        return Unit.INSTANCE;
    }
}
