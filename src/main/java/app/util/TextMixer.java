package app.util;

import android.app.Dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/** Text and fragment helpers of the playlist form. */
public final class TextMixer {

    /** Swaps each pair of neighbouring characters; mixing twice gives the text back. */
    public static StringBuilder mix(String text) {
        StringBuilder sb = new StringBuilder(text);
        for (int i = 0; i + 1 < sb.length(); i += 2) {
            char c = sb.charAt(i);
            sb.setCharAt(i, sb.charAt(i + 1));
            sb.setCharAt(i + 1, c);
        }
        return sb;
    }

    /**
     * Shows a fragment that is already added, such as a hidden dialog. A dialog that was closed is
     * on its way out: once it is removed, the same one is added and shown again.
     */
    public static void showFragment(FragmentTransaction transaction, Fragment fragment) {
        Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
        if (dialog != null && !dialog.isShowing()) {
            DialogFragment closed = (DialogFragment) fragment;
            String tag = closed.getTag();
            FragmentManager manager = closed.getFragmentManager();
            closed.dismissAllowingStateLoss();
            manager.executePendingTransactions();
            closed.show(manager, tag);
            return;
        }
        transaction.show(fragment).commitAllowingStateLoss();
    }
}
