/*
 * Plays a single stream on one screen. onCreate builds an ExoPlayer from three objects that
 * PlayerTaskProvider creates (extractors, a player listener and a bitrate source), starts the
 * EXTRA_URL stream, and posts a 500 ms loop that moves the seek bar. Seek bar changes go to the
 * provider kept in seeker, which also receives the metadata "info" object fetched on a background
 * thread. Picking a subtitle rebuilds the media item at the current position, picking a colour
 * restyles the TextView that onCues fills, and the track menu sets video overrides. onDestroy
 * stores progress first, then removes the posted tasks and releases the player.
 */
package com.lanlano.discover;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.ColorAdapter;
import app.adapter.LanguageAdapter;
import app.screens.AudioTrackFragment;

import com.fenvozo.livestore.models.LanguageModel;
import com.fenvozo.livestore.models.MovieModel;
import com.fenvozo.livestore.models.ResumeModel;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.MimeTypes;
import com.lanlano.exo.BandwidthMeter;
import com.lanlano.exo.MainThread;
import com.lanlano.exo.PlayerHelper;
import com.lanlano.exo.PlayerTaskProvider;
import com.pumatv.one.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

import storage.AppInfoLoader;
import storage.CatalogLoader;
import storage.RealmController;

/**
 * Plays one stream with ExoPlayer, built from what PlayerTaskProvider supplies; a seek bar with
 * its time label that follows the position, subtitles from the item's metadata (the preferred
 * language picked once) shown over the video in the chosen colour,
 * subtitle language and colour pickers, and the video track list.
 */
public class PlayerActivity extends FragmentActivity {
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_TITLE = "title";
    /** Provider URL of the item's metadata (its "info" object may list "subtitles"). */
    public static final String EXTRA_META_URL = "meta_url";
    /** Id under which an episode's resume point is kept. */
    public static final String EXTRA_RESUME_ID = "resume_id";
    /** Stream id of the movie whose progress is kept. */
    public static final String EXTRA_MOVIE_ID = "movie_id";
    /**
     * Hex colours offered by colorMenu, in row order; COLORS[0] (white) is the default when no
     * colour is stored under "discover_sub_color".
     */
    static final String[] COLORS = {"#FFFFFF", "#FFFF00", "#00FFFF", "#00FF00"};

    public boolean ready;
    /**
     * Label shown while seeking; seekLabelHider hides it 1.5 s after performSeek.
     */
    public TextView seekLabel;
    /**
     * Target position in milliseconds that performSeek hands to player.seekTo.
     */
    public int pendingSeek;
    /** {language, url} of each subtitle of the item. */
    public final ArrayList<String[]> subtitles = new ArrayList<>();
    public boolean subtitleAutoSelected;
    /** Index into subtitles of the one shown, -1 for none. */
    public int selectedSubtitle = -1;
    /**
     * Posted by performSeek and removed in onDestroy, so it cannot run after the views are gone.
     */
    public final Runnable seekLabelHider = new Runnable() {
        @Override
        public void run() {
            seekLabel.setVisibility(View.GONE);
        }
    };
    /**
     * Wraps performSeek so the seek can be posted to MainThread.handler; onDestroy removes it
     * before the player is released.
     */
    public final Runnable seekTask = new Runnable() {
        @Override
        public void run() {
            performSeek();
        }
    };
    /** Moves the seek bar with the position while playing. */
    public final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            // getDuration returns 0 while the length is unknown, and the d > 0 test prevents a
            // division by zero.
            long d = getDuration();
            SeekBar bar = findViewById(R.id.seek_bar);
            // The product is computed in long before dividing, e.g. max 1000, position 30 000 ms,
            // duration 120 000 ms gives progress 250; setProgress then fires onProgressChanged
            // with fromUser false.
            if (d > 0 && player.isPlaying()) bar.setProgress((int) (bar.getMax() * player.getCurrentPosition() / d));
            // Reposts itself every 500 ms for as long as the screen lives; only the
            // removeCallbacks in onDestroy stops it.
            MainThread.handler.postDelayed(this, 500L);
        }
    };
    public ExoPlayer player;
    private TextView subtitleView;
    private String url;
    private PlayerTaskProvider seeker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        // May be null; mediaItem substitutes an empty URI instead of failing.
        url = getIntent().getStringExtra(EXTRA_URL);
        ((TextView) findViewById(R.id.txt_title)).setText(getIntent().getStringExtra(EXTRA_TITLE));
        seekLabel = findViewById(R.id.txt_seek);
        // Kept as a field because the same provider later handles seekToFraction and
        // loadSubtitles; the number passed to each provider decides what create returns, so each
        // cast below must match that number.
        seeker = new PlayerTaskProvider(this, 0);
        ExtractorsFactory extractors = (ExtractorsFactory) seeker.create();
        PlayerHelper helper = (PlayerHelper) new PlayerTaskProvider(this, 1).create();
        BandwidthMeter meter = (BandwidthMeter) new PlayerTaskProvider(this, 2).create();
        // The meter's current estimate only seeds the initial bitrate of the player's own
        // DefaultBandwidthMeter, and the media sources are built with the provider's extractors.
        player = new ExoPlayer.Builder(this, new DefaultMediaSourceFactory(this, extractors))
                .setBandwidthMeter(new DefaultBandwidthMeter.Builder(this)
                        .setInitialBitrateEstimate(meter.getBitrateEstimate()).build())
                .build();
        player.addListener(helper);
        subtitleView = findViewById(R.id.txt_subtitle);
        // The stored colour string goes straight to Color.parseColor, which throws on a string it
        // cannot parse.
        subtitleView.setTextColor(Color.parseColor(prefs().getString("discover_sub_color", COLORS[0])));
        player.addListener(new Player.Listener() {
            @Override
            public void onCues(CueGroup cues) {
                // Joins the text of every cue with newlines and skips cues that have no text; an
                // empty group sets an empty string, which clears the overlay.
                StringBuilder text = new StringBuilder();
                for (Cue cue : cues.cues) {
                    if (cue.text != null) text.append(text.length() > 0 ? "\n" : "").append(cue.text);
                }
                subtitleView.setText(text);
            }
        });
        player.setVideoSurfaceView((SurfaceView) findViewById(R.id.video_view));
        // No subtitle is selected at this point (selectedSubtitle is -1), so the first item
        // carries no subtitle configuration.
        player.setMediaItem(mediaItem());
        player.prepare();
        player.play();
        MainThread.handler.postDelayed(progressTask, 500L);

        ((SeekBar) findViewById(R.id.seek_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Passes the position as a fraction, e.g. progress 250 of max 1000 gives 0.25;
                // fromUser lets the provider tell a user's drag from the loop's own setProgress
                // calls.
                seeker.seekToFraction(progress / (float) bar.getMax(), fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) { }

            @Override
            public void onStopTrackingTouch(SeekBar bar) { }
        });
        findViewById(R.id.btn_subtitles).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                subtitleMenu();
            }
        });
        findViewById(R.id.btn_sub_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorMenu();
            }
        });
        findViewById(R.id.btn_tracks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackMenu();
            }
        });
        // Runs last, after the player and every listener exist, because its result is delivered to
        // seeker on the UI thread.
        loadMeta(getIntent().getStringExtra(EXTRA_META_URL));
    }

    private void loadMeta(final String metaUrl) {
        // With no metadata URL the item simply plays without subtitles.
        if (metaUrl == null) return;
        // The network fetch runs on its own thread because a blocking call is not allowed on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // optJSONObject returns null when there is no "info" object, so loadSubtitles
                    // can receive null.
                    final JSONObject info = new JSONObject(CatalogLoader.get(metaUrl)).optJSONObject("info");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have closed during the fetch; the isDestroyed check
                            // keeps the result from reaching a released player.
                            if (!isDestroyed()) seeker.loadSubtitles(info, url);
                        }
                    });
                } catch (Exception ignored) {
                    // Without metadata the item plays without subtitles.
                }
            }
        }, "player-meta").start();
    }

    private MediaItem mediaItem() {
        // The item is rebuilt from url and selectedSubtitle each time, so set selectedSubtitle
        // before calling this.
        MediaItem.Builder b = new MediaItem.Builder().setUri(url == null ? "" : url);
        if (selectedSubtitle >= 0) {
            String[] sub = subtitles.get(selectedSubtitle);
            // The chosen subtitle is side-loaded; a URL ending in ".srt", in any letter case (e.g.
            // "EN.SRT"), is read as SubRip and anything else as WebVTT. The default flag makes the
            // player select it.
            b.setSubtitleConfigurations(Collections.singletonList(
                    new MediaItem.SubtitleConfiguration.Builder(Uri.parse(sub[1]))
                            .setMimeType(sub[1].toLowerCase(Locale.ROOT).endsWith(".srt") ? MimeTypes.APPLICATION_SUBRIP : MimeTypes.TEXT_VTT)
                            .setLanguage(sub[0])
                            .setSelectionFlags(C.SELECTION_FLAG_DEFAULT)
                            .build()));
        }
        return b.build();
    }

    /** Duration in milliseconds, 0 while unknown. */
    public long getDuration() {
        long d = player.getDuration();
        // C.TIME_UNSET becomes 0, so callers only need to test for a value above zero.
        return d == C.TIME_UNSET ? 0 : d;
    }

    public void performSeek() {
        player.seekTo(pendingSeek);
        MainThread.handler.postDelayed(seekLabelHider, 1500L);
    }

    /** "m:ss", or "h:mm:ss" from an hour on. */
    public static String formatTime(int ms) {
        // Truncates to whole seconds: 3 725 000 ms gives h 1, m 2, s 5, so "1:02:05"; 65 000 ms
        // gives "1:05".
        int s = ms / 1000;
        int h = s / 3600;
        int m = (s % 3600) / 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s % 60)
                : String.format(Locale.US, "%d:%02d", m, s % 60);
    }

    /** Shows subtitle index (into subtitles), or none for -1, keeping the position. */
    public void selectSubtitle(int index) {
        // -1 removes the subtitle configuration; any other value must be a valid index into
        // subtitles, or get throws.
        selectedSubtitle = index;
        // Replacing the item with a start position and then preparing it again reloads the stream
        // with the new subtitle configuration, without jumping back to the start.
        player.setMediaItem(mediaItem(), player.getCurrentPosition());
        player.prepare();
    }

    public void showError(String error) {
        TextView text = findViewById(R.id.txt_error);
        text.setText("Playback error: " + error);
        text.setVisibility(View.VISIBLE);
    }

    private SharedPreferences prefs() {
        // The "discover_resume" file also holds the subtitle colour and the preferred subtitle
        // language.
        return getSharedPreferences("discover_resume", MODE_PRIVATE);
    }

    private AlertDialog listDialog(String title, RecyclerView.Adapter adapter) {
        // The list is built in code and given R.id.recycler_options as its id.
        RecyclerView list = new RecyclerView(this);
        list.setId(R.id.recycler_options);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The dialog is returned already shown, so callers can dismiss it from the row callback.
        return new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_Alert).setTitle(title).setView(list).show();
    }

    /** Off, then the item's subtitle languages; the choice is kept as the preferred language. */
    void subtitleMenu() {
        // Row 0 is "Off" and row i+1 is subtitles[i]; that offset is why the highlighted row is
        // selectedSubtitle + 1 and a click calls selectSubtitle(position - 1).
        final List<LanguageModel> languages = new ArrayList<>();
        languages.add(new LanguageModel("off", "Off"));
        // The label comes from the language code, e.g. "fr" shows as "French"; a code that Locale
        // does not know may show as the raw code.
        for (String[] s : subtitles) languages.add(new LanguageModel(s[0], new Locale(s[0]).getDisplayLanguage(Locale.ENGLISH)));
        // A one-element array lets the callback reach the dialog, which exists only after
        // listDialog returns.
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = listDialog("Subtitles", new LanguageAdapter(languages, selectedSubtitle + 1, new Function2<Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(Integer position, Boolean clicked) {
                // Only a click acts; calls with clicked false change nothing.
                if (clicked) {
                    // Choosing Off stores "off" as the preferred language code.
                    prefs().edit().putString("discover_sub_lang", languages.get(position).code).apply();
                    selectSubtitle(position - 1);
                    dialog[0].dismiss();
                }
                return Unit.INSTANCE;
            }
        }));
    }

    void colorMenu() {
        final String current = prefs().getString("discover_sub_color", COLORS[0]);
        // indexOf returns -1 when the stored colour is not one of COLORS, and that -1 is passed on
        // as the selected row.
        int selected = java.util.Arrays.asList(COLORS).indexOf(current);
        final AlertDialog[] dialog = new AlertDialog[1];
        dialog[0] = listDialog("Subtitle colour", new ColorAdapter(COLORS, selected, new Function2<Integer, Boolean, Unit>() {
            @Override
            public Unit invoke(Integer position, Boolean clicked) {
                if (clicked) {
                    prefs().edit().putString("discover_sub_color", COLORS[position]).apply();
                    // Applied to the overlay at once, so the new colour shows without restarting
                    // playback.
                    subtitleView.setTextColor(Color.parseColor(COLORS[position]));
                    dialog[0].dismiss();
                }
                return Unit.INSTANCE;
            }
        }));
    }

    /** Auto, then each video track by its height; the choice is forced on the player. */
    void trackMenu() {
        final List<String> names = new ArrayList<>();
        final List<TrackSelectionOverride> overrides = new ArrayList<>();
        // Row 0 "Auto" is paired with a null override, which the listener reads as "clear video
        // overrides".
        names.add("Auto");
        overrides.add(null);
        int selected = 0;
        for (Tracks.Group group : player.getCurrentTracks().getGroups()) {
            if (group.getType() != C.TRACK_TYPE_VIDEO) continue;
            for (int i = 0; i < group.length; i++) {
                Format f = group.getTrackFormat(i);
                // A track with no height is labelled with the row it will take, e.g. Auto, 1080p,
                // then "Track 2".
                names.add(f.height > 0 ? f.height + "p" : "Track " + (names.size()));
                overrides.add(new TrackSelectionOverride(group.getMediaTrackGroup(), i));
                // A row is marked only when some override is set; with none, Auto stays
                // highlighted even though a track is playing.
                if (group.isTrackSelected(i) && !player.getTrackSelectionParameters().overrides.isEmpty()) selected = names.size() - 1;
            }
        }
        AudioTrackFragment fragment = new AudioTrackFragment();
        fragment.hostContext = this;
        fragment.tracks = names;
        fragment.selectedIndex = selected;
        fragment.listener = new AudioTrackFragment.PositionListener() {
            @Override
            public void onPositionSelected(int position) {
                TrackSelectionOverride o = overrides.get(position);
                // Auto clears every video override so the player adapts again; any other row
                // replaces the video override with that single track.
                player.setTrackSelectionParameters(o == null
                        ? player.getTrackSelectionParameters().buildUpon().clearOverridesOfType(C.TRACK_TYPE_VIDEO).build()
                        : player.getTrackSelectionParameters().buildUpon().setOverrideForType(o).build());
            }
        };
        fragment.show(getSupportFragmentManager(), "tracks");
    }

    @Override
    protected void onDestroy() {
        // Progress is saved before release because it reads the live position and duration.
        String resumeId = getIntent().getStringExtra(EXTRA_RESUME_ID);
        if (resumeId != null && player != null && getDuration() > 0) {
            ResumeModel r = new ResumeModel();
            r.id = resumeId;
            r.last_position = player.getCurrentPosition();
            r.duration = getDuration();
            // Percentage watched, e.g. 45 000 ms of 90 000 ms gives 50; the getDuration() > 0
            // check prevents a division by zero.
            r.pro = (int) (100 * r.last_position / r.duration);
            new AppInfoLoader(this).saveResume(r);
        }
        // Looks up the movie by the EXTRA_MOVIE_ID stream id; with no match nothing is written.
        MovieModel movie = RealmController.getInstance().realm.where(MovieModel.class)
                .equalTo("stream_id", getIntent().getStringExtra(EXTRA_MOVIE_ID)).findFirst();
        if (movie != null && player != null && getDuration() > 0) {
            movie.time = player.getCurrentPosition();
            movie.pro = (int) (100 * movie.time / getDuration());
        }
        // Every posted runnable is removed before release, so none can touch the released player.
        MainThread.handler.removeCallbacks(seekLabelHider);
        MainThread.handler.removeCallbacks(seekTask);
        MainThread.handler.removeCallbacks(progressTask);
        if (player != null) player.release();
        super.onDestroy();
    }
}
