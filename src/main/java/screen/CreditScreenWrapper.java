package screen;

import app.adapter.MovieCreditAdapter;

import com.fenvozo.livestore.activities.MovieCreditActivity;

/** Links a credits list to the details screen that shows the chosen credit. */
public final class CreditScreenWrapper implements MovieCreditAdapter.CreditActionListener {
    public final MovieCreditActivity activity;

    public CreditScreenWrapper(MovieCreditActivity activity) {
        this.activity = activity;
    }
}
