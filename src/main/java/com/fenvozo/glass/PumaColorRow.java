package com.fenvozo.glass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.pumatv.one.R;

/**
 * Row container that applies section colours, draws a focus frame on rows holding a poster, and
 * can reshape the poster.
 */
public class PumaColorRow extends ConstraintLayout {

    // When true, onMeasure deepens the poster to a 2:3 portrait shape.
    public boolean pumaResize = false;

    private Paint pumaPaint;

    public PumaColorRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
        // Runs after super so the new resource is already set; onFinishInflate passes 0 instead.
        PumaSectionColors.row(this, resid);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Apply the row colours even when no background resource is ever set.
        PumaSectionColors.row(this, 0);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // The focus frame is drawn in dispatchDraw, so redraw on focus change.
        invalidate();
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Only rows holding a poster (id image_vod) get a focus frame.
        View poster = findViewById(R.id.image_vod);
        if (!hasFocus() || poster == null) return;
        // The paint is created once and reused, since this runs on every draw.
        Paint p = pumaPaint;
        if (p == null) {
            p = new Paint(Paint.ANTI_ALIAS_FLAG);
            pumaPaint = p;
        }
        p.setStyle(Paint.Style.STROKE);
        int focus = PumaSectionColors.focus;
        // Zero means no focus colour has been set, so a fixed fallback colour is used.
        if (focus == 0) focus = 0xFFB03CD9;
        p.setColor(focus);
        float sw = 4f * getResources().getDisplayMetrics().density;     // 4dp stroke width
        p.setStrokeWidth(sw);
        // Draw the frame just inside the row bounds.
        float inset = 2f * getResources().getDisplayMetrics().density;
        float right = getWidth() - inset;
        float bottom = getHeight() - inset;
        float clearance = 2f * getResources().getDisplayMetrics().density;
        canvas.drawRect(clearance, clearance, right, bottom, p);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pumaResize) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            if (width > 0) {
                // Keep the width and make the poster a 2:3 portrait.
                int posterH = (width * 3) / 2;
                View poster = findViewById(R.id.image_vod);
                if (poster != null) {
                    if (poster instanceof ImageView) {
                        ((ImageView) poster).setScaleType(ImageView.ScaleType.CENTER_CROP);
                    }
                    ViewGroup.LayoutParams plp = poster.getLayoutParams();
                    if (plp != null) {
                        plp.height = posterH;
                        // The logo gets the same height as the poster.
                        View logo = findViewById(R.id.image_logo);
                        if (logo != null) {
                            ViewGroup.LayoutParams llp = logo.getLayoutParams();
                            if (llp != null) llp.height = posterH;
                        }
                        // Card height = poster height + 26dp, pinned exactly.
                        int cardH = posterH + (int) (26 * getResources().getDisplayMetrics().density);
                        // Layout params change before super.onMeasure so the children are measured
                        // at the new heights. With width 0, no poster or no layout params, both
                        // specs pass through unchanged.
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                        heightMeasureSpec = MeasureSpec.makeMeasureSpec(cardH, MeasureSpec.EXACTLY);
                    }
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
