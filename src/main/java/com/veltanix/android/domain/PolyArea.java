/*
 * Stores one named hotspot region of a map, built from coordinate strings, and tests whether a
 * point falls inside it.
 */
package com.veltanix.android.domain;

/**
 * 地图热点中每个区域的信息
 */
public final class PolyArea {
	private int id;
	private String name;
	private float[] xPoints;
	private float[] yPoints;
	private Polygon poly;

	public PolyArea(int id, String name, String[] points) {
		this.id = id;
		this.name = name;
		// 构造区域信息
		if (points.length >= 1) {
			// The strings alternate x and y. An odd trailing element is ignored: five strings give
			// pointNum 2, the loop reads pairs (0,1) and (2,3), and element 4 is skipped. Any
			// non-numeric string makes Float.valueOf throw NumberFormatException.
			int pointNum = points.length / 2;
			xPoints = new float[pointNum];
			yPoints = new float[pointNum];
			int index = 0;
			for (int i = 0, len = points.length - 1; i < len; i += 2) {
				xPoints[index] = Float.valueOf(points[i]);
				yPoints[index] = Float.valueOf(points[i + 1]);
				index++;
			}
			this.poly = new Polygon(xPoints, yPoints, pointNum);
		}
	}

	/**
	 * Returns false only when poly was never built, which happens for an empty points array. The
	 * coordinate setters do not rebuild poly.
	 */
	public boolean contains(float x, float y) {
		return poly != null && poly.contains(x, y);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float[] getxPoints() {
		return xPoints;
	}

	public void setxPoints(float[] xPoints) {
		this.xPoints = xPoints;
	}

	public float[] getyPoints() {
		return yPoints;
	}

	public void setyPoints(float[] yPoints) {
		this.yPoints = yPoints;
	}

}
