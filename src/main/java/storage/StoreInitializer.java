package storage;

import android.content.Context;

import app.startup.Initializer;

import com.fenvozo.livestore.models.AppInfoModel;

import java.util.Collections;
import java.util.List;

import util.DeviceId;

/** Startup component: opens the local store and hands the saved app info to DeviceId. */
public final class StoreInitializer implements Initializer<RealmController> {
    @Override
    public RealmController create(Context context) {
        AppInfoModel saved = new AppInfoLoader(context).getAppInfoModel();
        if (saved != null) DeviceId.setAppInfo(saved);
        return RealmController.getInstance();
    }

    @Override
    public List<Class<? extends Initializer<?>>> dependencies() {
        return Collections.emptyList();
    }
}
