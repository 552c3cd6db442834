/*
 * Stand-in for the graph library's GraphViewStyle (jjoe64 GraphView 3.x API, which is not served
 * here): the axis label colours of a GraphView.
 */
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
	private int m_horizontalLabelsColor = Color.WHITE;
	private int m_verticalLabelsColor = Color.WHITE;

	public int getHorizontalLabelsColor() {
		return m_horizontalLabelsColor;
	}

	public int getVerticalLabelsColor() {
		return m_verticalLabelsColor;
	}

	public void setHorizontalLabelsColor(int color) {
		m_horizontalLabelsColor = color;
	}

	public void setVerticalLabelsColor(int color) {
		m_verticalLabelsColor = color;
	}
}
