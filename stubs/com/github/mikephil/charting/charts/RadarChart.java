/*
 * Stand-in for the chart library's RadarChart: a plain view that keeps the data and axis labels it
 * is given and draws them with Canvas: one labelled spoke per axis, each series a closed polygon.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;

/**
 * Draws only spokes, axis labels and outlined polygons, without the library's web grid, fill,
 * legend or touch rotation, and scales values against the larger of 100 and the largest entry.
 * With no no-data text set, an empty chart here draws nothing, where the library shows a default
 * message.
 */
public class RadarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RadarData data;
    private String noDataText;

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        paint.setTextAlign(Paint.Align.CENTER);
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

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        if (data == null) {
            if (noDataText != null) {
                canvas.drawText(noDataText, cx, cy, paint);
            }
            return;
        }
        int axes = 0;
        float max = 100;
        for (RadarDataSet set : data.getDataSets()) {
            axes = Math.max(axes, set.getEntryCount());
            for (int i = 0; i < set.getEntryCount(); i++) {
                max = Math.max(max, set.getEntryForIndex(i).getValue());
            }
        }
        if (axes == 0) {
            return;
        }
        float radius = Math.min(cx, cy) - 2 * paint.getTextSize();
        String[] labels = xAxis.getValueFormatter() == null ? new String[0] : xAxis.getValueFormatter().getValues();
        for (int i = 0; i < axes; i++) {
            double angle = 2 * Math.PI * i / axes - Math.PI / 2;
            float x = (float) Math.cos(angle), y = (float) Math.sin(angle);
            canvas.drawLine(cx, cy, cx + radius * x, cy + radius * y, paint);
            if (i < labels.length) {
                float lr = radius + paint.getTextSize();
                canvas.drawText(labels[i], cx + lr * x, cy + lr * y + paint.getTextSize() / 3, paint);
            }
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        for (RadarDataSet set : data.getDataSets()) {
            Path path = new Path();
            for (int i = 0; i < set.getEntryCount(); i++) {
                double angle = 2 * Math.PI * i / axes - Math.PI / 2;
                float r = radius * set.getEntryForIndex(i).getValue() / max;
                float x = cx + r * (float) Math.cos(angle), y = cy + r * (float) Math.sin(angle);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setColor(set.getColor());
            canvas.drawPath(path, paint);
        }
        paint.setStrokeWidth(0);
    }
}
