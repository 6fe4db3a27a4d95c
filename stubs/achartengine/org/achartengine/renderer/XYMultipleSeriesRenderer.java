/*
 * Stand-in for the achartengine charting library, which no package registry serves: only the
 * members that Chart calls, keeping the values it is given and drawing them plainly.
 */
package org.achartengine.renderer;

import android.graphics.Paint;

/** Keeps the axis range that drawing uses; label and colour settings are taken and not drawn. */
public class XYMultipleSeriesRenderer extends DefaultRenderer {
    private double xMin, xMax, yMin, yMax;

    public void setXAxisMin(double min) {
        xMin = min;
    }

    public double getXAxisMin() {
        return xMin;
    }

    public void setXAxisMax(double max) {
        xMax = max;
    }

    public double getXAxisMax() {
        return xMax;
    }

    public void setYAxisMin(double min) {
        yMin = min;
    }

    public double getYAxisMin() {
        return yMin;
    }

    public void setYAxisMax(double max) {
        yMax = max;
    }

    public double getYAxisMax() {
        return yMax;
    }

    public void setYLabelsAlign(Paint.Align align) {
    }

    public void setPointSize(float size) {
    }

    public void setXLabelsColor(int color) {
    }

    public void setYLabelsColor(int scale, int color) {
    }

    public void setGridColor(int color) {
    }

    public void setMarginsColor(int color) {
    }
}
