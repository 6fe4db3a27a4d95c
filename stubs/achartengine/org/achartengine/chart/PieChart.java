/*
 * Stand-in for the achartengine charting library, which no package registry serves: only the
 * members that Chart calls, keeping the values it is given and drawing them plainly.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** One slice a value, in the colour of the renderer at the same index. */
public class PieChart extends AbstractChart {
    private final CategorySeries series;
    private final DefaultRenderer renderer;

    public PieChart(CategorySeries series, DefaultRenderer renderer) {
        this.series = series;
        this.renderer = renderer;
    }

    public CategorySeries getSeries() {
        return series;
    }

    @Override
    public void draw(Canvas canvas, int width, int height, Paint paint) {
        double total = 0;
        for (int i = 0; i < series.getItemCount(); i++) total += series.getValue(i);
        if (total <= 0) return;
        float size = Math.min(width, height);
        RectF oval = new RectF((width - size) / 2, (height - size) / 2, (width + size) / 2, (height + size) / 2);
        float angle = renderer.getStartAngle();
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < series.getItemCount(); i++) {
            float sweep = (float) (series.getValue(i) * 360 / total);
            paint.setColor(renderer.getSeriesRendererAt(i).getColor());
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
    }
}
