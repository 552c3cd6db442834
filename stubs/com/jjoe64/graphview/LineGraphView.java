/*
 * Stand-in for the graph library's LineGraphView (jjoe64 GraphView 3.x API, which is not served
 * here): draws each series as lines joining its points.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class LineGraphView extends GraphView {
	private final Paint m_linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LineGraphView(Context context, String title) {
		super(context, title);
		m_linePaint.setStyle(Paint.Style.STROKE);
		m_linePaint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewSeries.GraphViewSeriesStyle style,
			float left, float bottom, double minX, double minY, double scaleX, double scaleY) {
		Path path = new Path();
		for (int i = 0; i < values.length; i++) {
			float x = (float) (left + (values[i].valueX - minX) * scaleX);
			float y = (float) (bottom - (values[i].valueY - minY) * scaleY);
			if (i == 0) path.moveTo(x, y);
			else path.lineTo(x, y);
		}
		m_linePaint.setColor(style.color);
		m_linePaint.setStrokeWidth(style.thickness);
		canvas.drawPath(path, m_linePaint);
	}
}
