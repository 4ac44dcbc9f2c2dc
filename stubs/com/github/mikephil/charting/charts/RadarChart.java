/*
 * Stand-in for the chart library's RadarChart: a plain view that keeps the data and axis labels it
 * is given, without drawing the chart.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.RadarData;

public class RadarChart extends View {

    private final XAxis xAxis = new XAxis();
    private RadarData data;
    private String noDataText;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    public void setData(RadarData data) {
        this.data = data;
    }

    public RadarData getData() {
        return data;
    }

    public XAxis getXAxis() {
        return xAxis;
    }
}
