/* Stand-in for MPAndroidChart v3 (not served by Maven Central): a pie's slices and their style. */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class PieDataSet {
    public enum ValuePosition { INSIDE_SLICE, OUTSIDE_SLICE }

    private final List<PieEntry> entries;
    private final String label;
    private List<Integer> colors = new ArrayList<>();
    private boolean drawIcons = true;
    private float sliceSpace, selectionShift, valueLinePart1OffsetPercentage, valueLinePart1Length, valueLinePart2Length;
    private ValuePosition xValuePosition = ValuePosition.INSIDE_SLICE;

    public PieDataSet(List<PieEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<PieEntry> getEntries() { return entries; }
    public List<Integer> getColors() { return colors; }
    public float getSliceSpace() { return sliceSpace; }
    public ValuePosition getXValuePosition() { return xValuePosition; }
    public void setColors(List<Integer> colors) { this.colors = colors; }
    public void setDrawIcons(boolean drawIcons) { this.drawIcons = drawIcons; }
    /**
     * Stored as degrees with no bounds, unlike MPAndroidChart, which takes dp and clamps it to 0
     * through 20.
     */
    public void setSliceSpace(float degrees) { this.sliceSpace = degrees; }
    public void setSelectionShift(float shift) { this.selectionShift = shift; }
    public void setXValuePosition(ValuePosition position) { this.xValuePosition = position; }
    public void setValueLinePart1OffsetPercentage(float percentage) { this.valueLinePart1OffsetPercentage = percentage; }
    public void setValueLinePart1Length(float length) { this.valueLinePart1Length = length; }
    public void setValueLinePart2Length(float length) { this.valueLinePart2Length = length; }
}
