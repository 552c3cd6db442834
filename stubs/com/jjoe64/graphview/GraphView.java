/*
 * Stand-in for the graph library's GraphView (jjoe64 GraphView 3.x API, which is not served
 * here): a view that scales its series to their min/max and draws the title, a few axis labels
 * from formatLabel and grid lines; subclasses draw each series.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's GraphView, which is a LinearLayout with viewport, scrolling and zoom
 * settings, this stub is a plain View. It always scales to the min and max of every point and
 * draws four labels per axis itself.
 */
public abstract class GraphView extends View {
	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	private static final int LABELS = 4;

	private final String m_title;
	private final List<GraphViewSeries> m_series = new ArrayList<GraphViewSeries>();
	private GraphViewStyle m_style = new GraphViewStyle();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphView(Context context, String title) {
		super(context);
		m_title = (title == null) ? "" : title;
		paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void addSeries(GraphViewSeries series) {
		m_series.add(series);
		invalidate();
	}

	/** The series in the order they were added. */
	public List<GraphViewSeries> getSeries() {
		return m_series;
	}

	public void setGraphViewStyle(GraphViewStyle style) {
		m_style = style;
		invalidate();
	}

	protected String formatLabel(double value, boolean isValueX) {
		return new DecimalFormat("#.##").format(value);
	}

	/**
	 * Draws one series; a value maps to left + (x - minX) * scaleX, bottom - (y - minY) * scaleY.
	 */
	protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewSeries.GraphViewSeriesStyle style,
			float left, float bottom, double minX, double minY, double scaleX, double scaleY);

	@Override
	protected void onDraw(Canvas canvas) {
		float text = paint.getTextSize();
		float top = text * 0.5f;
		paint.setStyle(Paint.Style.FILL);
		if (m_title.length() > 0) {
			paint.setColor(m_style.getVerticalLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(m_title, getWidth() / 2f, text, paint);
			top = text * 1.5f;
		}

		double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (GraphViewSeries series : m_series) {
			for (GraphViewData d : series.getValues()) {
				minX = Math.min(minX, d.valueX);
				maxX = Math.max(maxX, d.valueX);
				minY = Math.min(minY, d.valueY);
				maxY = Math.max(maxY, d.valueY);
			}
		}
		if (minX > maxX) return; // no points
		// a single value still needs a span to scale by
		if (maxX == minX) { minX -= 1; maxX += 1; }
		if (maxY == minY) { minY -= 1; maxY += 1; }

		String[] vLabels = new String[LABELS];
		float labelWidth = 0;
		for (int i = 0; i < LABELS; i++) {
			vLabels[i] = formatLabel(maxY - (maxY - minY) * i / (LABELS - 1), false);
			labelWidth = Math.max(labelWidth, paint.measureText(vLabels[i]));
		}
		float left = labelWidth + text * 0.5f;
		float right = getWidth() - text;
		float bottom = getHeight() - text * 1.5f;
		if (right <= left || bottom <= top) return;

		for (int i = 0; i < LABELS; i++) {
			float y = top + (bottom - top) * i / (LABELS - 1);
			float x = left + (right - left) * i / (LABELS - 1);
			paint.setColor(Color.DKGRAY);
			canvas.drawLine(left, y, right, y, paint);
			canvas.drawLine(x, top, x, bottom, paint);
			paint.setColor(m_style.getVerticalLabelsColor());
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(vLabels[i], left - text * 0.25f, y + text * 0.35f, paint);
			paint.setColor(m_style.getHorizontalLabelsColor());
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(formatLabel(minX + (maxX - minX) * i / (LABELS - 1), true), x, getHeight() - text * 0.25f, paint);
		}

		double scaleX = (right - left) / (maxX - minX);
		double scaleY = (bottom - top) / (maxY - minY);
		for (GraphViewSeries series : m_series) {
			drawSeries(canvas, series.getValues(), series.style, left, bottom, minX, minY, scaleX, scaleY);
		}
	}
}
