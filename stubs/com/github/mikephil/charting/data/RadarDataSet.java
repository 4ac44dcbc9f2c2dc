/* Stand-in for the chart library's RadarDataSet: one named, coloured series of values. */
package com.github.mikephil.charting.data;

import java.util.List;

/**
 * Colour defaults to 0, which is transparent, unlike the library's default colour.
 */
public class RadarDataSet {

    private final List<RadarEntry> entries;
    private final String label;
    private int color;

    public RadarDataSet(List<RadarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public int getEntryCount() {
        return entries.size();
    }

    public RadarEntry getEntryForIndex(int index) {
        return entries.get(index);
    }
}
