package app.screens;

/** The channel search's host when the group picker opened it. */
public final class PickerSelectionHost implements SearchChannelFragment.SelectionHost {
    public final ChannelSelectFragment picker;

    public PickerSelectionHost(ChannelSelectFragment picker) {
        this.picker = picker;
    }
}
