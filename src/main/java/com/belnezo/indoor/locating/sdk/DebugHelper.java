/*
 * Buffers sensor snapshots (magnetometer, accelerometer, gyroscope and the four-value arrays q and
 * x) in debugDatas and writes them as a tab-separated table to a text file on external storage.
 * Callers append DebugRecord entries, and dumpdata appends all of them to a file named after the
 * first record's time, then empties the list. Missing values are written as NaN so every row has
 * the same column count as the header.
 */
package com.belnezo.indoor.locating.sdk;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class DebugHelper {
	public ArrayList<DebugRecord> debugDatas = new ArrayList<DebugRecord>();

	public class DebugRecord {
		/**
		 * Long.MAX_VALUE marks an unset time and is written out as NaN.
		 */
		public long time = Long.MAX_VALUE;
		float[] mag = null;
		float[] acc = null;
		float[] gyr = null;
		float[] q = null;
		double[] x = null;
	}

	void dumpdata() {
		// With fewer than two records nothing is written and the records stay buffered for a later
		// call.
		if (debugDatas.size() >= 2) {
			try {
				// The path is relative to the external storage directory, so a first time of 1500
				// gives data/1500.txt. FileWriter opens it in append mode, so a repeated name adds
				// a second header and more rows to the same file.
				String strFilePath = String.format(Locale.getDefault(),
						"data/%d.txt", debugDatas.get(0).time);
				BufferedWriter filebuffer = new BufferedWriter(new FileWriter(
						new File(Environment.getExternalStorageDirectory(),
								strFilePath), true));
				filebuffer
						.write("time\tmagx\tmagy\tmagz\taccx\taccy\taccz\tgyrx\tgyry\tgyrz\tqx\tqy\tqz\tqw\txx\txy\txz\txw\t\n");

				for (int i = 0; i < debugDatas.size(); i++) {
					DebugRecord r = debugDatas.get(i);
					String strLine = new String();
					if (r.time == Long.MAX_VALUE)
						strLine = "NaN\t";
					else
						strLine += String.format(Locale.getDefault(), "%d\t",
								r.time);
					// Arrays are read by fixed index, so mag, acc and gyr must hold at least three
					// values, and q and x at least four.
					if (r.mag != null)
						strLine += String.format("%.4f\t%.4f\t%.4f\t",
								r.mag[0], r.mag[1], r.mag[2]);
					else
						strLine += "NaN\tNaN\tNaN\t";
					if (r.acc != null)
						strLine += String.format("%.4f\t%.4f\t%.4f\t",
								r.acc[0], r.acc[1], r.acc[2]);
					else
						strLine += "NaN\tNaN\tNaN\t";
					if (r.gyr != null)
						strLine += String.format("%.4f\t%.4f\t%.4f\t",
								r.gyr[0], r.gyr[1], r.gyr[2]);
					else
						strLine += "NaN\tNaN\tNaN\t";
					if (r.q != null)
						strLine += String.format("%.4f\t%.4f\t%.4f\t%.4f\t",
								r.q[0], r.q[1], r.q[2], r.q[3]);
					else
						strLine += "NaN\tNaN\tNaN\tNaN\t";
					if (r.x != null)
						strLine += String.format("%.4f\t%.4f\t%.4f\t%.4f\t",
								r.x[0], r.x[1], r.x[2], r.x[3]);
					else
						strLine += "NaN\tNaN\tNaN\tNaN\t";
					strLine += "\n";
					filebuffer.write(strLine);
				}

				filebuffer.flush();
				filebuffer.close();

				Log.e("Kalman", "saved to file:" + strFilePath);
				// The list is cleared only after a successful write, so an IOException (for
				// example a missing data directory) keeps the records for the next call.
				debugDatas.clear();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
}
