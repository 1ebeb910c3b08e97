/*
 * Holds one positioning result and moves it between components in three forms: as a Parcelable, as
 * JSON text, and as a compact big-endian byte array built by encocde and read by decode. The
 * Parcel and byte layouts list fields in different orders, so each writer must stay in step with
 * its own reader. A nested Parcelable class carries a building id string and three integers.
 */
package com.belnezo.indoor.locating.sdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;

import com.belnezo.indoor.library.MapLog;
import com.belnezo.indoor.library.MapUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 室内定位结果对象。
 * 
 * <P>包含坐标和楼层信息。
 */
public class LocatingResult implements Parcelable, Comparable<LocatingResult> {
	/** X坐标 */
	public double x;
	/** Y坐标 */
	public double y;
	/** 楼层信息 */
	public int z;
	public float r;
	public float a;
	public float w;
	/** 定位结果的时间戳 */
	public long t;
	public int d;

	/**
	 * t starts at the current wall-clock time in milliseconds, and every other field starts at
	 * zero.
	 */
	LocatingResult() {
		x = 0;
		y = 0;
		z = 0;
		r = 0;
		a = 0;
		w = 0;
		t = System.currentTimeMillis();
		d = 0;
	}
	
	@Override
    public int compareTo(LocatingResult ret) {
	    // Orders by w, highest first. With this.w 1.0 and ret.w 3.5 the result is (int)2.5 = 2, so
	    // this sorts after ret. The cast truncates toward zero, so differences under 1 compare as
	    // equal.
	    int ret1 = (int) (ret.w - w);
	    return ret1;
    }

	/**
	 * Reads x, y, z, r, a, w, t, d in the same order writeToParcel writes them, and any new field
	 * must be added at the same spot on both sides.
	 */
	LocatingResult(Parcel in) {
		x = in.readDouble();
		y = in.readDouble();
		z = in.readInt();
		r = in.readFloat();
		a = in.readFloat();
		w = in.readFloat();
		t = in.readLong();
		d = in.readInt();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeDouble(x);
		dest.writeDouble(y);
		dest.writeInt(z);
		dest.writeFloat(r);
		dest.writeFloat(a);
		dest.writeFloat(w);
		dest.writeLong(t);
		dest.writeInt(d);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<LocatingResult> CREATOR = new Creator<LocatingResult>() {
		@Override
		public LocatingResult createFromParcel(Parcel in) {
			return new LocatingResult(in);
		}

		@Override
		public LocatingResult[] newArray(int size) {
			return new LocatingResult[size];
		}
	};

	@Override
	public String toString() {
		// DateFormat.format renders t in the device's default time zone.
		return DateFormat.format("yyyy-MM-dd HH:mm:ss", t)
				+ " Result: " + d + ", " + z + " Floor (" + x + "," + y + "), "
				+ r + ", " + a + ", " + w;
	}

	public String toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("x", x);
			json.put("y", y);
			json.put("z", z);
			json.put("r", r);
			json.put("a", a);
			json.put("w", w);
			json.put("t", t);
			json.put("d", d);
		} catch (JSONException e) {
			MapLog.logd(e);
		}
		return json.toString();
	}

	/**
	 * Returns an empty list, never null. If the array is shorter than its count promises, the
	 * underflow is caught and the results read so far are kept.
	 */
	static ArrayList<LocatingResult> decode(byte[] buf) {
		ArrayList<LocatingResult> resultlist = new ArrayList<LocatingResult>();
		if (buf != null) {
			try {
				ByteBuffer buffer = ByteBuffer.wrap(buf);
				int n = buffer.getInt();
				for (int i = 0; i < n; i++) {
					LocatingResult lr = new LocatingResult();
					lr.x = buffer.getDouble();
					lr.y = buffer.getDouble();
					lr.z = buffer.getInt();
					lr.t = buffer.getLong();
					lr.r = buffer.getFloat();
					lr.w = buffer.getFloat();
					lr.a = buffer.getFloat();
					lr.d = buffer.getInt();
					resultlist.add(lr);
					MapLog.logd("" + lr);
				}
			} catch (Throwable e) {
				MapLog.logd(e);
			}
		}
		return resultlist;
	}

	static byte[] encocde(ArrayList<LocatingResult> resultlist) {
		// Each result is 44 bytes (x 8, y 8, z 4, t 8, r 4, w 4, a 4, d 4) after a 4-byte count,
		// so two results need 4 + 88 = 92 bytes.
		ByteBuffer buffer = ByteBuffer.allocate(4 + resultlist.size() * 44);
		buffer.putInt(resultlist.size());
		for (LocatingResult lr : resultlist) {
			buffer.putDouble(lr.x);
			buffer.putDouble(lr.y);
			buffer.putInt(lr.z);
			buffer.putLong(lr.t);
			buffer.putFloat(lr.r);
			buffer.putFloat(lr.w);
			buffer.putFloat(lr.a);
			buffer.putInt(lr.d);
		}
		return MapUtils.copyOf(buffer.array(), buffer.position());
	}

	/**
	 * 定位到建筑物的信息
	 */
	public static class LocatingBuildingsResult implements Parcelable {
		/** 建筑物 ID */
		String bid;
		/** Mac 数目 */
		int count;
		int percent;
		int level;

		LocatingBuildingsResult() {
			bid = "";
			count = 0;
			percent = 0;
			level = 0;
		}

		@Override
		public String toString() {
			return "Building: " + bid + ", Mac count: " + count 
					+ ", percent=" + percent + ", level=" + level;
		}

		/**
		 * Reads bid, count, percent and level in the order writeToParcel writes them.
		 */
		LocatingBuildingsResult(Parcel in) {
			bid = in.readString();
			count = in.readInt();
			percent = in.readInt();
			level = in.readInt();
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(bid);
			dest.writeInt(count);
			dest.writeInt(percent);
			dest.writeInt(level);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Creator<LocatingBuildingsResult> CREATOR = new Creator<LocatingBuildingsResult>() {
			@Override
			public LocatingBuildingsResult createFromParcel(Parcel in) {
				return new LocatingBuildingsResult(in);
			}

			@Override
			public LocatingBuildingsResult[] newArray(int size) {
				return new LocatingBuildingsResult[size];
			}
		};

	}
}
