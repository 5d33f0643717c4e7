/*
 * Runs the live TV screen. showCategories builds the category rows and shows the channels of the
 * selected row. A channel click plays it in the embedded ExoPlayer through play. In guide style,
 * every channel event also fetches that channel's programme table on a background thread and posts
 * the list back to the UI thread. The player is created once in onCreate and released in
 * onDestroy, and the static playing flag follows it. Groups are edited in a picker fragment, and
 * closing the picker rebuilds the categories from row 0.
 */
package com.lanlano.iboaio.guide;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.CatchUpAdapter;
import app.adapter.CategoryAdapter;
import app.adapter.EpgChannelAdapter;
import app.screens.ChannelSelectFragment;

import com.fenvozo.glass.GlassHomeBinder;
import com.fenvozo.glass.PumaStartupGate;
import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CategoryModel;
import com.fenvozo.livestore.models.EPGChannel;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.gson.Gson;
import com.pumatv.one.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;
import kotlin.jvm.functions.Function4;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.AppInfoLoader;
import storage.CatalogLoader;
import storage.RealmController;

/**
 * Live TV: the categories with channel counts (the fixed rows, the user's groups from row 5, then
 * the provider's), the chosen category's channels, and in the guide style the chosen channel's
 * programmes with catch-up. A channel or an archived programme plays inside the guide.
 */
public class GuideActivity extends FragmentActivity {
    /** True while something plays inside the guide. */
    public static boolean playing;

    /**
     * Backing list of the category adapter; showCategories refills it in place, so the positions
     * the adapter reports index into it.
     */
    private final List<CategoryModel> categories = new ArrayList<>();
    private RecyclerView categoryList;
    private RecyclerView channelList;
    private RecyclerView programList;
    private TextView nowText;
    private EpgChannelAdapter channelAdapter;
    private ExoPlayer player;
    /**
     * Read once in onCreate; when false, the programme panel stays hidden and channel events fetch
     * no programmes.
     */
    private boolean guideStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the startup gate refuses entry, onCreate stops before any view or the player
        // exists, which is why onDestroy checks the player for null.
        if (!PumaStartupGate.guardEntry(this)) return;
        setContentView(R.layout.activity_guide);
        guideStyle = LiveStyle.isGuideStyle(this);
        categoryList = findViewById(R.id.recycler_live_category);
        channelList = findViewById(R.id.recycler_live_channel);
        programList = findViewById(R.id.recycler_programs);
        nowText = findViewById(R.id.txt_now);
        for (RecyclerView rv : new RecyclerView[]{categoryList, channelList, programList}) {
            rv.setLayoutManager(new LinearLayoutManager(this));
        }
        findViewById(R.id.ly_programs).setVisibility(guideStyle ? View.VISIBLE : View.GONE);
        player = new ExoPlayer.Builder(this).build();
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.video_view));
        // Starts on row 0, the first fixed category.
        showCategories(0);
    }

    /** Fixed rows 0 to 4, the user's groups, then the provider's live categories. */
    void showCategories(int selected) {
        // Order matters: the fixed rows come first, then one row per user group, then the
        // provider's live categories. With the fixed rows 0 to 4 and two groups, the provider's
        // first category is row 7.
        categories.clear();
        categories.addAll(RealmController.fixedLiveCategories());
        for (String group : new AppInfoLoader(this).getGroupNames()) {
            // Group rows carry a null id and kind "group". showChannels uses that kind to look up
            // channels by the group's saved ids instead of by category.
            categories.add(new CategoryModel(null, group, "group"));
        }
        categories.addAll(RealmController.getInstance().getCategories("live"));
        categoryList.setAdapter(new CategoryAdapter(this, categories, true, false, selected,
                new Function3<CategoryModel, Integer, Boolean, Unit>() {
                    @Override
                    public Unit invoke(CategoryModel category, Integer position, Boolean clicked) {
                        // Only a click on the GROUPS row opens the picker, with an empty name for
                        // a new group. Any event with clicked false, or any event on another row,
                        // shows that row's channels.
                        if (clicked && RealmController.GROUPS.equals(category.id)) {
                            editGroup("");
                        } else {
                            showChannels(category);
                        }
                        return Unit.INSTANCE;
                    }
                }));
        // Shows the selected row's channels at once; selected must be a valid index into the
        // rebuilt list, or get throws.
        showChannels(categories.get(selected));
    }

    void showChannels(CategoryModel category) {
        // A group row resolves through the channel ids the picker saved under the group's name;
        // any other row queries the store by category.
        List<EPGChannel> channels = "group".equals(category.kind)
                ? RealmController.getInstance().getChannelsByIds(new AppInfoLoader(this).getGroupChannelIds(category.getName()), "")
                : RealmController.getInstance().getChannelsByCategory(category, "", true, 0);
        channelAdapter = new EpgChannelAdapter(this, new ArrayList<>(channels),
                new Function4<EPGChannel, Integer, Boolean, Boolean, Unit>() {
                    @Override
                    public Unit invoke(EPGChannel channel, Integer position, Boolean clicked, Boolean isPlaying) {
                        // In guide style every callback, click or not, reloads the programme panel
                        // for this channel.
                        if (guideStyle) showPrograms(channel);
                        if (clicked && !isPlaying) {
                            // The playing row is marked and the list redrawn before playback. A
                            // click on the row that already plays does nothing beyond the
                            // programme reload.
                            channelAdapter.playingPos = position;
                            channelAdapter.notifyDataSetChanged();
                            // An M3U channel keeps its full URL as stream id, so an id starting
                            // with http plays as it is. Any other id becomes a provider stream
                            // URL, which is null without a stored account, and play then does
                            // nothing.
                            play(channel, channel.getStream_id().startsWith("http")
                                    ? channel.getStream_id() : CatalogLoader.streamUrl(GuideActivity.this, "live", channel.getStream_id(), null));
                        }
                        return Unit.INSTANCE;
                    }
                });
        channelList.setAdapter(channelAdapter);
    }

    /** Opens the group picker; a new group gets its name there. */
    void editGroup(String name) {
        ChannelSelectFragment picker = new ChannelSelectFragment();
        picker.groupName = name;
        // Closing the picker rebuilds the category list from row 0, so added or changed groups
        // appear.
        picker.onClosed = new Runnable() {
            @Override
            public void run() {
                showCategories(0);
            }
        };
        picker.show(getSupportFragmentManager(), "channel_select");
    }

    /** The channel's programmes of the provider's guide table, the one on air marked live. */
    void showPrograms(final EPGChannel channel) {
        // Null when no provider account is stored, as after an M3U playlist; the panel then keeps
        // the programmes it already shows.
        final String url = CatalogLoader.playerApi(this, "action=get_simple_data_table&stream_id=" + channel.getStream_id());
        if (url == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<CatchUpEpg> programs = new ArrayList<>();
                // Index of the programme on air, or -1 when none spans the current time; when
                // several match, the last one wins.
                int live = -1;
                try {
                    JSONArray arr = new JSONObject(CatalogLoader.get(url)).getJSONArray("epg_listings");
                    long now = System.currentTimeMillis() / 1000L;
                    for (int i = 0; i < arr.length(); i++) {
                        CatchUpEpg p = new Gson().fromJson(arr.getJSONObject(i).toString(), CatchUpEpg.class);
                        // The start is inclusive and the stop exclusive. A programme from 1000 to
                        // 2800 is live at now 1000 and 2799 but not at 2800. live takes
                        // programs.size() before the add, which is this entry's index.
                        if (p.start_timestamp <= now && now < p.stop_timestamp) live = programs.size();
                        programs.add(p);
                    }
                } catch (Exception e) {
                    // Any failure of the request, the JSON or a listing empties the list instead
                    // of showing part of it.
                    programs.clear();
                }
                // Copied into a final local so the UI-thread runnable can read it.
                final int livePos = live;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CatchUpAdapter adapter = new CatchUpAdapter(GuideActivity.this, programs,
                                new Function3<CatchUpEpg, Integer, Boolean, Unit>() {
                                    @Override
                                    public Unit invoke(CatchUpEpg p, Integer position, Boolean clicked) {
                                        // Only programmes with an archive play. The length in
                                        // minutes is at least 1: start 1000 and stop 4600 give 60,
                                        // and a 30-second entry gives 1.
                                        if (clicked && p.getHas_archive() == 1) {
                                            int minutes = (int) Math.max(1, (p.stop_timestamp - p.start_timestamp) / 60);
                                            play(channel, CatalogLoader.timeshiftUrl(GuideActivity.this,
                                                    channel.getStream_id(), p.getStart_timestamp(), minutes));
                                        }
                                        return Unit.INSTANCE;
                                    }
                                });
                        adapter.playingPos = livePos;
                        programList.setAdapter(adapter);
                    }
                });
            }
        }, "guide-table").start();
    }

    void play(EPGChannel channel, String url) {
        // A null URL means CatalogLoader found no stored account; nothing is recorded or played
        // then.
        if (url == null) return;
        // The launch is recorded and the channel object is stamped recent with the time in
        // milliseconds before the stream loads.
        GlassHomeBinder.recordCwLaunch(this, "live", channel.getStream_id());
        channel.is_recent = true;
        channel.recent_pos = System.currentTimeMillis();
        nowText.setText(channel.getName());
        // Replaces whatever played before; prepare and play start the new item at once.
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.play();
        playing = true;
    }

    @Override
    protected void onDestroy() {
        // Cleared before the release, so the flag reads false once this screen is gone.
        playing = false;
        if (player != null) player.release();
        super.onDestroy();
    }
}
