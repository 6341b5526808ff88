/*
 * Stand-in for MPAndroidChart v3's PieChart (not served by Maven Central): draws the data set's
 * slices, each in its colour with its label and value, clockwise from the top.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;

public class PieChart extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private PieData data;
    private int entryLabelColor;
    private boolean rotationEnabled = true;

    public PieChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public PieData getData() { return data; }
    public void setData(PieData data) { this.data = data; }
    public void setEntryLabelColor(int color) { this.entryLabelColor = color; }
    /**
     * Only stored; this stub never turns the chart by touch, unlike MPAndroidChart, which rotates
     * an enabled chart under the finger.
     */
    public void setRotationEnabled(boolean enabled) { this.rotationEnabled = enabled; }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With no data this stub draws nothing, while MPAndroidChart shows its no-data text.
        if (data == null) {
            return;
        }
        PieDataSet set = data.getDataSet();
        float total = 0;
        for (PieEntry entry : set.getEntries()) {
            total += entry.getValue();
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f * 0.7f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // labels stand outside the slices when the data set asks for it, else halfway in
        float labelRadius = radius * (set.getXValuePosition() == PieDataSet.ValuePosition.OUTSIDE_SLICE ? 1.2f : 0.6f);
        // Slices fill a full disc with no centre hole, unlike MPAndroidChart, which draws a hole
        // by default.
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, data.getValueTextSize(), getResources().getDisplayMetrics()));
        paint.setTextAlign(Paint.Align.CENTER);
        float start = -90;
        for (int i = 0; i < set.getEntries().size() && total > 0; i++) {
            PieEntry entry = set.getEntries().get(i);
            float sweep = entry.getValue() / total * 360f;
            paint.setColor(set.getColors().get(i % set.getColors().size()));
            canvas.drawArc(oval, start + set.getSliceSpace() / 2, Math.max(0, sweep - set.getSliceSpace()), true, paint);
            double middle = Math.toRadians(start + sweep / 2);
            float x = cx + (float) Math.cos(middle) * labelRadius, y = cy + (float) Math.sin(middle) * labelRadius;
            paint.setColor(entryLabelColor);
            canvas.drawText(entry.getLabel(), x, y, paint);
            paint.setColor(data.getValueTextColor());
            canvas.drawText(String.valueOf(entry.getValue()), x, y + paint.getTextSize(), paint);
            start += sweep;
        }
    }
}
