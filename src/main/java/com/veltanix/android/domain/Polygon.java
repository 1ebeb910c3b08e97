/*
 * Point-in-polygon test over parallel vertex arrays, which are kept by reference.
 */
package com.veltanix.android.domain;

/**
 * 由顶点坐标组成的多边形，contains 用射线法判断点是否在多边形内
 */
public class Polygon {
	private float[] xPoints;
	private float[] yPoints;
	private int numPoints;

	public Polygon(float[] xPoints, float[] yPoints, int numPoints) {
		this.xPoints = xPoints;
		this.yPoints = yPoints;
		this.numPoints = numPoints;
	}

	public boolean contains(float x, float y) {
		boolean inside = false;
		// 每条边 (j, i) 与从点向右的水平射线相交一次就翻转一次
		for (int i = 0, j = numPoints - 1; i < numPoints; j = i++) {
			// The straddle test also rules out horizontal edges, so the division never hits zero.
			// For the square (0,0), (2,0), (2,2), (0,2) and the point (1,1), only the right edge
			// crosses at x = 2, giving one flip and a result of inside.
			if ((yPoints[i] > y) != (yPoints[j] > y)
					&& x < (xPoints[j] - xPoints[i]) * (y - yPoints[i]) / (yPoints[j] - yPoints[i]) + xPoints[i]) {
				inside = !inside;
			}
		}
		return inside;
	}
}
