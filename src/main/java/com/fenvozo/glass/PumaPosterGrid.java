/*
 * Picks poster grid column counts from app info and sizes the row views placed in those grids.
 * configure() or mobile() writes the chosen count into the grid's pumaColumns field. prepare()
 * then uses that field to stretch PumaColorRow children and mark them with pumaResize, which
 * idleScale() reads to choose their resting scale.
 */
package com.fenvozo.glass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvozo.livestore.models.AppInfoModel;
import com.fenvozo.livestore.view.LiveVerticalGridView;

import storage.AppStore;
import storage.AppInfoLoader;

public final class PumaPosterGrid {

    /**
     * Reloads app info on every call. A configured count from 3 to 8 replaces the default; any
     * other value, or an exception, returns defaultCols and leaves the grid unchanged.
     */
    public static int configure(LiveVerticalGridView grid, int defaultCols, boolean series) {
        try {
            Context c = grid.getContext();
            AppInfoModel info = new AppInfoLoader(c).getAppInfoModel();
            if (info != null) {
                int cols = series ? info.puma_vod_columns_series : info.puma_vod_columns_movies;
                if (cols >= 3 && cols <= 8) {
                    grid.setColumnWidth(0);
                    grid.pumaColumns = cols;
                    return cols;
                }
            }
        } catch (Exception ignored) {
        }
        return defaultCols;
    }

    public static float idleScale(View v) {
        if (v instanceof PumaColorRow) {
            PumaColorRow row = (PumaColorRow) v;
            // Rows stretched by prepare() rest at 0.98 on devices that are not mobile, and every
            // other view uses 0.95.
            if (row.pumaResize && !AppStore.isMobile(row.getContext())) return 0.98f;
        }
        return 0.95f;
    }

    public static int columns(LiveVerticalGridView grid) {
        // Falls back to 5 when no count has been configured.
        return grid.pumaColumns > 0 ? grid.pumaColumns : 5;
    }

    public static void prepare(ViewGroup parent, View child) {
        if (!(parent instanceof LiveVerticalGridView)) return;
        // Only grids whose count was set by configure() or mobile() get their rows resized.
        if (((LiveVerticalGridView) parent).pumaColumns <= 0) return;
        if (!(child instanceof PumaColorRow)) return;
        PumaColorRow row = (PumaColorRow) child;
        row.pumaResize = true;
        if (!AppStore.isMobile(row.getContext())) {
            row.setScaleX(0.98f);
            row.setScaleY(0.98f);
        }
        ViewGroup.LayoutParams lp = row.getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            row.setLayoutParams(lp);
        }
    }

    public static int mobile(LiveVerticalGridView grid, boolean series) {
        try {
            Context c = grid.getContext();
            AppInfoModel info = new AppInfoLoader(c).getAppInfoModel();
            if (info != null) {
                // Accepts 2 to 8 columns. A stored 9 or 0, for example, falls back to 4, and that
                // value is still written to the grid.
                int cols = series ? info.puma_vod_columns_mobile_series : info.puma_vod_columns_mobile_movies;
                if (cols >= 2 && cols <= 8) {
                    grid.pumaColumns = cols;
                    return cols;
                }
            }
        } catch (Exception ignored) {
        }
        grid.pumaColumns = 4;
        return 4;
    }

}
