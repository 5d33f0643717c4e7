/*
 * Exercises the live guide under Robolectric after behindGate. One test filters channels by
 * category, loads a channel's programmes with catch-up and live marks, checks that the focus
 * highlight is cleared when a row is bound again, and confirms playback started. Another builds a
 * named group from searched channels through two tagged fragments and sees it become a category,
 * and a third picks the classic style and sees a new guide drop the programme column.
 */
package com.lanlano.iboaio.guide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CatchUpAdapter;
import app.screens.ChannelSelectFragment;
import app.screens.SearchChannelFragment;

import com.pumatv.one.AppTest;
import com.pumatv.one.R;
import com.pumatv.one.Wait;

import org.junit.Test;
import org.robolectric.Robolectric;

import storage.AppInfoLoader;

/** The live guide and the channel group picker. */
public class LiveTest extends AppTest {


    /**
     * Text of one labelled view inside a laid-out row.
     */
    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * Waits until a fragment with the tag is attached, then casts it to the type the caller
     * expects; a wrong type fails with ClassCastException at the caller's assignment.
     */
    private static <T> T fragment(FragmentActivity activity, String tag) {
        Wait.until(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        @SuppressWarnings("unchecked") T f = (T) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return f;
    }

    @Test
    public void categoriesChannelsAndCatchUpProgrammesThenAChannelPlays() throws Exception {
        behindGate();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        RecyclerView categories = guide.findViewById(R.id.recycler_live_category);
        // Seven categories, All first; rows 5 and 6 each count two channels.
        assertEquals(7, categories.getAdapter().getItemCount());
        assertEquals("All", text(categories, 0, R.id.txt_name));
        assertEquals("News", text(categories, 5, R.id.txt_name));
        assertEquals("2", text(categories, 5, R.id.txt_count));
        assertEquals("2", text(categories, 6, R.id.txt_count));

        // Picking News fills the channel list; clicking its first channel loads four programmes,
        // which are awaited since they arrive after the click.
        row(categories, 5).itemView.performClick();
        RecyclerView channels = guide.findViewById(R.id.recycler_live_channel);
        assertEquals("World News", text(channels, 0, R.id.txt_name));
        row(channels, 0).itemView.performClick();
        RecyclerView programs = guide.findViewById(R.id.recycler_programs);
        Wait.until(() -> programs.getAdapter() != null && programs.getAdapter().getItemCount() == 4);
        assertEquals("Morning Briefing", text(programs, 0, R.id.txt_program));
        // Programme 0 shows its catch-up image; programme 2 shows the live label and no catch-up
        // image.
        assertEquals(View.VISIBLE, row(programs, 0).itemView.findViewById(R.id.catch_image).getVisibility());
        assertEquals(View.VISIBLE, row(programs, 2).itemView.findViewById(R.id.txt_live).getVisibility());
        assertEquals(View.GONE, row(programs, 2).itemView.findViewById(R.id.catch_image).getVisibility());
        // With the highlight on, a row bound again away from the focused position is cleared.
        CatchUpAdapter adapter = (CatchUpAdapter) programs.getAdapter();
        RecyclerView.ViewHolder held = row(programs, 0);
        adapter.showHighlight = true;
        adapter.focusedPos = 0;
        // Binding one holder at 0 and then at 1, with focus on 0, must reset its background to
        // transparent 0x00FFFFFF, so a recycled row drops the highlight.
        adapter.onBindViewHolder(held, 0);
        adapter.onBindViewHolder(held, 1);
        assertEquals(0x00FFFFFF, ((ColorDrawable) held.itemView.getBackground()).getColor());
        // The channel click also set GuideActivity's static playing flag.
        assertTrue(GuideActivity.playing);
    }

    @Test
    public void aGroupOfTwoSearchedChannelsBecomesACategory() throws Exception {
        behindGate();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        RecyclerView categories = guide.findViewById(R.id.recycler_live_category);
        // Category row 4 opens the channel_select picker instead of filtering channels.
        row(categories, 4).itemView.performClick();
        ChannelSelectFragment picker = fragment(guide, "channel_select");
        ((EditText) picker.getView().findViewById(R.id.et_group_name)).setText("Mine");
        picker.getView().findViewById(R.id.btn_search_channels).performClick();
        SearchChannelFragment search = fragment(guide, "search_channel");

        // Setting the search text filters at once: two channels match sports.
        search.searchField.setText("sports");
        assertEquals(2, search.channels.size());
        android.view.ViewGroup all = search.getView().findViewById(R.id.ly_all);
        assertEquals("Select all", ((android.widget.TextView) all.getChildAt(0)).getText().toString());
        // Select all then clear takes the selection from 2 to 0.
        all.performClick();
        assertEquals(2, search.selectedNames.size());
        search.getView().findViewById(R.id.ly_clear).performClick();
        assertEquals(0, search.selectedNames.size());

        search.searchField.setText("news");
        row(search.channelList, 0).itemView.performClick();
        row(search.channelList, 1).itemView.performClick();
        // Completing with two news rows returns to the picker, which shows 2/300 and has already
        // saved the group Mine with two channel ids.
        search.getView().findViewById(R.id.ly_complete).performClick();
        assertEquals("2/300", picker.countText.getText().toString());
        assertEquals(2, new AppInfoLoader(app()).getGroupChannelIds("Mine").size());

        picker.getView().findViewById(R.id.btn_done).performClick();
        // Done adds Mine as an eighth category at row 5 with its two channels.
        Wait.until(() -> categories.getAdapter().getItemCount() == 8);
        assertEquals("Mine", text(categories, 5, R.id.txt_name));
        assertEquals("2", text(categories, 5, R.id.txt_count));
    }

    @Test
    public void theClassicStyleHasNoProgrammeColumn() throws Exception {
        behindGate();
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(View.VISIBLE, guide.findViewById(R.id.ly_programs).getVisibility());
        LiveStyle.show(guide);
        Wait.until(() -> alert() != null);
        // Item 1 of the style dialog outlives the activity: a guide built afterwards hides the
        // programme column.
        alert().getListView().performItemClick(null, 1, 1);
        GuideActivity classic = Robolectric.buildActivity(GuideActivity.class).setup().get();
        assertEquals(View.GONE, classic.findViewById(R.id.ly_programs).getVisibility());
    }
}
