package storage;

import android.content.Context;

import com.fenvozo.livestore.models.WordModels;
import com.lanlano.iboaio.PumaContactAction;

/** The UI words and the kind of device the app runs on. */
public final class AppStore {

    public static WordModels getWords(Context context) {
        return new WordModels();
    }

    public static boolean isTv(Context context) {
        return PumaContactAction.isTv(context, null);
    }

    public static boolean isMobile(Context context) {
        return !isTv(context);
    }
}
