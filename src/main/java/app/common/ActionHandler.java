/*
 * Acts as a Runnable or as a channel callback for one target chosen by mode. As a Runnable, mode 5
 * rebuilds SearchChannelFragment's results from its search text, and mode 12 calls
 * AddPlaylistFragment.savePlaylist with the form's playlistId. As a callback, mode 14 flips a
 * clicked channel's selection. Any other mode does nothing, and target must be the fragment its
 * mode expects or the cast throws.
 */
package app.common;

import app.screens.AddPlaylistFragment;
import app.screens.SearchChannelFragment;

import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

import storage.RealmController;

/**
 * One handler for several screens, by mode: 5 runs the channel search of SearchChannelFragment,
 * 12 retries the playlist save of AddPlaylistFragment, 14 toggles a channel of the search list.
 */
public final class ActionHandler implements Runnable, Function3<EPGChannel, Integer, Boolean, Unit> {
    public final Object target;
    public final int mode;

    public ActionHandler(Object target, int mode) {
        this.target = target;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 5) {
            search((SearchChannelFragment) target);
        } else if (mode == 12) {
            AddPlaylistFragment form = (AddPlaylistFragment) target;
            form.savePlaylist(form.playlistId);
        }
    }

    /** Lists the channels whose names contain the search text; the flags are true for unselected ones. */
    private static void search(SearchChannelFragment f) {
        String query = f.searchField.getText().toString().trim();
        CategoryModel all = new CategoryModel(RealmController.ALL, "All", "live");
        // Searches every live channel through the catch-all category, with the trimmed text as the
        // filter.
        ArrayList<EPGChannel> found = new ArrayList<>(RealmController.getInstance().getChannelsByCategory(all, query, true, 0));
        boolean[] flags = new boolean[found.size()];
        // Flags are inverted, as the channel adapter reads them: a channel whose name is already
        // in selectedNames gets false.
        for (int i = 0; i < flags.length; i++) flags[i] = !f.selectedNames.contains(found.get(i).getName());
        // List and flags are replaced together, so a later click index points at the same row in
        // both.
        f.channels = found;
        f.selectedFlags = flags;
        f.channelAdapter.setChannels(found, flags);
    }

    @Override
    public Unit invoke(EPGChannel channel, Integer position, Boolean clicked) {
        if (mode == 14 && clicked) {
            SearchChannelFragment f = (SearchChannelFragment) target;
            // A true flag means the channel was unselected, so this click adds its name (once); a
            // false flag means the click removes it.
            boolean nowSelected = f.selectedFlags[position];
            f.selectedFlags[position] = !nowSelected;
            if (nowSelected) {
                if (!f.selectedNames.contains(channel.getName())) f.selectedNames.add(channel.getName());
            } else {
                f.selectedNames.remove(channel.getName());
            }
            // Only this row is redrawn; nothing is saved here.
            f.channelAdapter.notifyItemChanged(position);
        }
        return Unit.INSTANCE;
    }
}
