/*
 * Stand-in for the achartengine charting library, which no package registry serves: only the
 * members that Chart calls, keeping the values it is given and drawing them plainly.
 */
package org.achartengine.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class AbstractChart {
    public abstract void draw(Canvas canvas, int width, int height, Paint paint);
}
