/*
 * Checks a movie's details screen and the player after behindGate has loaded the catalog. The
 * details test opens stream 202, reads title and rating, follows a cast member to their credits,
 * stores a favourite in Realm and plays another source. The player test stores a preferred
 * subtitle language before launch, then waits for subtitles, readiness and a first cue, changes
 * the cue colour, seeks and opens the track list.
 */
package com.lanlano.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.screens.AudioTrackFragment;

import com.fenvozo.livestore.activities.MovieCreditActivity;
import com.fenvozo.livestore.models.MovieModel;
import com.pumatv.one.AppTest;
import com.pumatv.one.R;
import com.pumatv.one.Wait;

import org.junit.Test;
import org.robolectric.Robolectric;

import storage.CatalogLoader;
import storage.RealmController;

/** A movie's details, cast and credits, and the player. */
public class DetailsPlayerTest extends AppTest {


    private static String name(RecyclerView list, int position) {
        return ((TextView) row(list, position).itemView.findViewById(R.id.txt_name)).getText().toString();
    }

    @Test
    public void detailsCastCreditsSourcesAndFavourite() throws Exception {
        behindGate();
        // The stream_id extra picks the movie; 202 is the one whose title, rating and cast are
        // asserted below.
        Intent intent = new Intent(app(), MovieCreditActivity.class).putExtra("stream_id", "202");
        MovieCreditActivity details = Robolectric.buildActivity(MovieCreditActivity.class, intent).setup().get();
        assertEquals("Dune (2021)", ((TextView) details.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("8.0", ((TextView) details.findViewById(R.id.txt_rating)).getText().toString());
        RecyclerView cast = details.findViewById(R.id.recycler_cast);
        // The cast list gets its adapter after setup, so its rows are read only once the adapter
        // is set.
        Wait.until(() -> cast.getAdapter() != null);
        // On a phone-sized screen every button keeps its width.
        for (int id : new int[]{R.id.btn_play, R.id.btn_trailer, R.id.btn_more_sources, R.id.btn_fav, R.id.btn_show_cast, R.id.btn_back}) {
            assertTrue(details.findViewById(id).getWidth() > 50);
        }
        assertEquals("Timoth\u00e9e Chalamet", name(cast, 0));
        assertEquals("Zendaya", name(cast, 1));

        // Clicking the first cast member fills the credits list; clicking credit 1 then puts that
        // title into txt_credit.
        row(cast, 0).itemView.performClick();
        RecyclerView credits = details.findViewById(R.id.recycler_credits);
        Wait.until(() -> credits.getAdapter() != null);
        assertEquals(2, credits.getAdapter().getItemCount());
        assertEquals("Dune: Part Two", name(credits, 0));
        row(credits, 1).itemView.performClick();
        Wait.until(() -> "Wonka".equals(((TextView) details.findViewById(R.id.txt_credit)).getText().toString()));

        details.findViewById(R.id.btn_fav).performClick();
        // The flag is read back from Realm, not from the screen, so the click must have written
        // the MovieModel with stream_id 202.
        assertTrue(RealmController.getInstance().realm.where(MovieModel.class).equalTo("stream_id", "202").findFirst().isIs_favorite());

        details.findViewById(R.id.btn_more_sources).performClick();
        // More sources opens its dialog at once, read without a wait; source 1 plays stream 205,
        // so the chosen source's id, not 202, goes into the URL.
        RecyclerView sources = alert().findViewById(R.id.recycler_sources);
        assertEquals(2, sources.getAdapter().getItemCount());
        assertEquals("Dune 2021 4K", name(sources, 1));
        row(sources, 1).itemView.performClick();
        Intent play = nextStarted();
        assertEquals("http://provider.example:8080/movie/demo/demo/205.mp4", play.getStringExtra(PlayerActivity.EXTRA_URL));
    }

    @Test
    public void thePlayerSeeksPicksThePreferredSubtitleOnceAndListsTracks() throws Exception {
        behindGate();
        // The preference must be stored before the activity is built, as the choice is checked
        // right after setup; commit writes it synchronously.
        app().getSharedPreferences("discover_resume", 0).edit().putString("discover_sub_lang", "ar").commit();
        Intent intent = new Intent(app(), PlayerActivity.class)
                .putExtra(PlayerActivity.EXTRA_URL, CatalogLoader.streamUrl(app(), "movie", "202", "mp4"))
                .putExtra(PlayerActivity.EXTRA_META_URL, CatalogLoader.playerApi(app(), "action=get_vod_info&vod_id=202"));
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        Wait.until(() -> player.subtitles.size() == 2);
        assertEquals("en", player.subtitles.get(0)[0]);
        // With two subtitles and English at index 0, index 1 is the stored ar choice, and the flag
        // records that it was picked automatically.
        assertEquals(1, player.selectedSubtitle);
        assertTrue(player.subtitleAutoSelected);

        // Waits while the clock moves until the player is ready or its error text shows; the
        // assert after tells the two outcomes apart.
        Wait.advancing(() -> player.ready || ((TextView) player.findViewById(R.id.txt_error)).getVisibility() == View.VISIBLE);
        assertTrue(player.ready);
        long duration = player.getDuration();
        // The stream's duration is 10000 ms.
        assertEquals(10000, duration);
        TextView subtitle = player.findViewById(R.id.txt_subtitle);
        Wait.advancing(() -> subtitle.getText().length() > 0);
        assertEquals("\u0627\u0644\u062e\u0648\u0641 \u064a\u0642\u062a\u0644 \u0627\u0644\u0639\u0642\u0644.", subtitle.getText().toString());
        // The cue starts white, 0xFFFFFFFF; option 1 of the colour dialog turns it yellow,
        // 0xFFFFFF00.
        assertEquals(0xFFFFFFFF, subtitle.getCurrentTextColor());
        player.findViewById(R.id.btn_sub_color).performClick();
        row((RecyclerView) alert().findViewById(R.id.recycler_options), 1).itemView.performClick();
        assertEquals(0xFFFFFF00, subtitle.getCurrentTextColor());

        android.widget.SeekBar bar = player.findViewById(R.id.seek_bar);
        // A user change to 250 is heard as a drag would be, and the label shows duration / 4, 2500
        // ms here, so 250 stands for a quarter of the bar.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 250, true);
        assertEquals(PlayerActivity.formatTime((int) (duration / 4)), player.seekLabel.getText().toString());
        assertEquals(View.VISIBLE, player.seekLabel.getVisibility());
        // Playback then goes on past that point: progress beyond 300 and a position beyond 2500 ms
        // show that the seek took effect.
        Wait.advancing(() -> bar.getProgress() > 300);
        assertTrue(player.player.getCurrentPosition() > duration / 4);

        player.findViewById(R.id.btn_tracks).performClick();
        // The track picker is a fragment tagged tracks that is added after the click, so it is
        // awaited before the cast.
        Wait.until(() -> player.getSupportFragmentManager().findFragmentByTag("tracks") != null);
        AudioTrackFragment tracks = (AudioTrackFragment) player.getSupportFragmentManager().findFragmentByTag("tracks");
        assertEquals("Resolution", tracks.headerText.getText().toString());
        CheckedTextView first = (CheckedTextView) row(tracks.trackList, 0).itemView;
        // Its first row is the Auto choice, and it starts checked.
        assertEquals("Auto", first.getText().toString());
        assertTrue(first.isChecked());
    }
}
