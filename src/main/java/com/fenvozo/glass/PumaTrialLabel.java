package com.fenvozo.glass;

import android.content.Context;

import com.fenvozo.livestore.models.AppInfoModel;

import storage.AppInfoLoader;

/**
 * Builds the English or Arabic trial text: remaining days, or the end date once none remain.
 */
public final class PumaTrialLabel {

    public static String text(Context context, AppInfoModel model) {
        String prefix = new AppInfoLoader(context).getLanguage();
        // No saved language means English.
        if (prefix == null) prefix = "en";
        boolean arabic = prefix.startsWith("ar");
        String label = arabic ? "الأيام المتبقية من التجربة: "
                : "Trial days remaining: ";
        int days = model.pumaTrialDays();
        // When zero or fewer days are left, the end date is shown instead of a count.
        if (days > 0) {
            return label + days;
        }
        return (arabic ? "تنتهي التجربة: " : "Trial ends: ").concat(model.getExpiredDate());
    }
}
