/*
 * Converts lists of scores into MPAndroidChart radar data and draws it on the given chart.
 */
package com.example.cameraalbumface;

import android.content.Context;

import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts named series of scores on a radar chart: one axis per name, one coloured series per list.
 */
class RadarChartRenderer {

    private final RadarChart radarChart;

    RadarChartRenderer(Context context, RadarChart radarChart) {
        this.radarChart = radarChart;
    }

    /**
     * values, seriesNames and colors are indexed together by series, and the j-th score of each
     * series lies on the axis labelled axisNames.get(j). E.g., axes [age, beauty] with values
     * [[30, 80], [25, 90]] draw two coloured shapes of two points each. seriesNames and colors
     * need at least values.size() items.
     */
    void setChartData(List<String> axisNames, List<List<Float>> values, List<String> seriesNames, List<Integer> colors) {
        RadarDataSet[] dataSets = new RadarDataSet[values.size()];
        for (int i = 0; i < values.size(); i++) {
            List<RadarEntry> entries = new ArrayList<>();
            for (Float value : values.get(i)) {
                entries.add(new RadarEntry(value));
            }
            dataSets[i] = new RadarDataSet(entries, seriesNames.get(i));
            dataSets[i].setColor(colors.get(i));
        }
        radarChart.getXAxis().setValueFormatter(new IndexAxisValueFormatter(axisNames));
        // Replaces any earlier data, and invalidate requests the redraw.
        radarChart.setData(new RadarData(dataSets));
        radarChart.invalidate();
    }
}
