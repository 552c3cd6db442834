/*
 * Stand-in for the graph library's GraphViewSeries (jjoe64 GraphView 3.x API, which is not served
 * here): one line of points with its colour and thickness.
 */
package com.jjoe64.graphview;

import com.jjoe64.graphview.GraphView.GraphViewData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GraphViewSeries {
	public static class GraphViewSeriesStyle {
		public int color;
		public int thickness;

		public GraphViewSeriesStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	final String description;
	final GraphViewSeriesStyle style;
	private final List<GraphViewData> m_values;

	public GraphViewSeries(GraphViewData[] values) {
		this(null, null, values);
	}

	public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphViewData[] values) {
		this.description = description;
		this.style = (style == null) ? new GraphViewSeriesStyle(0xff0077cc, 3) : style;
		m_values = new ArrayList<GraphViewData>(Arrays.asList(values));
	}

	/**
	 * The graph always shows every point, so scrollToEnd changes nothing here.
	 */
	public void appendData(GraphViewData value, boolean scrollToEnd) {
		m_values.add(value);
	}

	/** The points in the order they were given. */
	public GraphViewData[] getValues() {
		return m_values.toArray(new GraphViewData[m_values.size()]);
	}
}
