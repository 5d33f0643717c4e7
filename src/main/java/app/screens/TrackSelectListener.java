package app.screens;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/** A track row's choice (mode 0): a click hands the position to the host and closes the list. */
public final class TrackSelectListener implements Function2<Integer, Boolean, Unit> {
    public final AudioTrackFragment fragment;
    public final int mode;

    public TrackSelectListener(AudioTrackFragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public Unit invoke(Integer position, Boolean clicked) {
        if (clicked) {
            fragment.selectedIndex = position;
            if (fragment.listener != null) fragment.listener.onPositionSelected(position);
            fragment.dismiss();
        }
        return Unit.INSTANCE;
    }
}
