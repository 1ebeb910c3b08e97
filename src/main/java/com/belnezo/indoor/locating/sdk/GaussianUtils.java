/*
 * Numeric helpers for a probability grid: a normal density, division of every cell by a given
 * total, and a separable Gaussian blur done as a row pass followed by a column pass.
 */
package com.belnezo.indoor.locating.sdk;

/**
 * Gaussian helpers of the PDR probability grid (row-major, cell index = y * width + x).
 */
class GaussianUtils {

	/** Normal density at x. */
	static double pdf(int x, double mean, double std) {
		double z = (x - mean) / std;
		return Math.exp(-z * z / 2) / (std * Math.sqrt(2 * Math.PI));
	}

	/** Every cell divided by sum. */
	static double[] normalization(double[] arr, double sum) {
		double[] out = new double[arr.length];
		for (int i = 0; i < arr.length; i++) out[i] = arr[i] / sum;
		return out;
	}

	/** Gaussian blur of radius r (sigma r/2) over a width x height grid; edges use the taps inside. */
	static double[] doBlur(double[] arr, int r, int width, int height) {
		double[] k = new double[2 * r + 1];
		// The 0.5 floor keeps r = 0 valid, giving a single tap of weight 1, so the grid is just
		// copied. With r = 2, sigma is 1 and the taps are 0.135, 0.607, 1, 0.607, 0.135.
		double sigma = Math.max(r / 2.0, 0.5);
		for (int i = -r; i <= r; i++) k[i + r] = Math.exp(-i * i / (2 * sigma * sigma));
		double[] tmp = new double[arr.length], out = new double[arr.length];
		for (int pass = 0; pass < 2; pass++) {
			double[] src = pass == 0 ? arr : tmp, dst = pass == 0 ? tmp : out;
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					double s = 0, w = 0;
					for (int i = -r; i <= r; i++) {
						int xx = pass == 0 ? x + i : x, yy = pass == 0 ? y : y + i;
						if (xx < 0 || xx >= width || yy < 0 || yy >= height) continue;
						s += k[i + r] * src[yy * width + xx];
						w += k[i + r];
					}
					// Dividing by the weights actually used keeps each output a weighted mean near
					// the edges. Pass 0 blurs rows into tmp, and pass 1 blurs its columns into
					// out.
					dst[y * width + x] = s / w;
				}
			}
		}
		return out;
	}
}
