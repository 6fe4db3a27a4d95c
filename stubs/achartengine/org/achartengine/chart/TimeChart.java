/*
 * Stand-in for the achartengine charting library, which no package registry serves: only the
 * members that Chart calls, keeping the values it is given and drawing them plainly.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/** Lines through each series' points, scaled to the renderer's axis range. */
public class TimeChart extends AbstractChart {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;

    public TimeChart(XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, String format) {
        this.dataset = dataset;
        this.renderer = renderer;
    }

    public XYMultipleSeriesDataset getDataset() {
        return dataset;
    }

    @Override
    public void draw(Canvas canvas, int width, int height, Paint paint) {
        double xMin = renderer.getXAxisMin(), xMax = renderer.getXAxisMax();
        double yMin = renderer.getYAxisMin(), yMax = renderer.getYAxisMax();
        if (xMax <= xMin || yMax <= yMin) return;
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            TimeSeries series = dataset.getSeriesAt(s);
            XYSeriesRenderer r = (XYSeriesRenderer) renderer.getSeriesRendererAt(s);
            paint.setColor(r.getColor());
            paint.setStrokeWidth(r.getLineWidth());
            for (int i = 1; i < series.getItemCount(); i++) {
                canvas.drawLine((float) ((series.getX(i - 1) - xMin) * width / (xMax - xMin)),
                        (float) ((yMax - series.getY(i - 1)) * height / (yMax - yMin)),
                        (float) ((series.getX(i) - xMin) * width / (xMax - xMin)),
                        (float) ((yMax - series.getY(i)) * height / (yMax - yMin)), paint);
            }
        }
    }
}
