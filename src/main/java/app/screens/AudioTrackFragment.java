/*
 * A full-screen dialog lists the strings in tracks in a vertical RecyclerView, starting with
 * selectedIndex highlighted and scrolled into view. The caller sets tracks and selectedIndex
 * before the view is built, and TrackSelectListener links adapter clicks to this dialog.
 */
package app.screens;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.StringListAdapter;

import com.pumatv.one.R;

import java.util.List;

public class AudioTrackFragment extends androidx.fragment.app.DialogFragment {
    public interface PositionListener {
        void onPositionSelected(int position);
    }

    // Harici alan
    public PositionListener  listener;

    // State
    public Context           hostContext;
    public List<String>      tracks;
    public int               selectedIndex;
    public StringListAdapter trackAdapter;
    public RecyclerView      trackList;
    public TextView          headerText;

    /**
     * With no selection given, the first entry starts selected.
     */
    public AudioTrackFragment() {
        selectedIndex = 0;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_track, container, false);

        headerText = root.findViewById(R.id.txt_header);
        trackList  = root.findViewById(R.id.recyclerGroups);

        headerText.setText("Resolution");

        // tracks must be assigned before onCreateView. The adapter receives the index as the
        // initially marked row.
        trackAdapter = new StringListAdapter(tracks, selectedIndex, new TrackSelectListener(this, 0));
        trackList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        trackList.setAdapter(trackAdapter);
        // Scrolling makes a preselected row far down the list visible before focus is requested.
        trackList.scrollToPosition(selectedIndex);
        trackList.requestFocus();

        return root;
    }

}
