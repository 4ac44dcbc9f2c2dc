/* Stand-in for the chart library's IndexAxisValueFormatter: the label of each axis index. */
package com.github.mikephil.charting.formatter;

import java.util.Collection;

public class IndexAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(Collection<String> values) {
        this.values = values.toArray(new String[0]);
    }

    public String[] getValues() {
        return values;
    }
}
