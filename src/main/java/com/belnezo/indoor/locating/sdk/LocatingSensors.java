/*
 * Collects Android sensor readings for indoor locating and reports them through a LocatingHandler.
 * start() registers this listener and sets the step-detector scaling. onSensorChanged then packs
 * pressure, accelerometer and Cywee PDR rotation readings into a shared ByteBuffer as 24-byte
 * records and flushes them as one msgSensorData byte array. Accelerometer samples also drive a
 * peak-and-trough step detector that sends step, walking and stop-walking messages tagged with the
 * orientation angle. Static helpers convert numbers to and from byte arrays, and readMatrx loads
 * numeric tables from assets into dLd, dR and dGmeans.
 */
package com.belnezo.indoor.locating.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.util.Log;

import com.belnezo.indoor.library.MapLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.List;

class LocatingSensors implements SensorEventListener {
	/**
	 * Maximum milliseconds between flushes of buffSensor in onSensorChanged.
	 */
	private static final int COLLTIME = 1000;
	SensorManager mSensorManager;
	List<Sensor> sensor_list;
	long lastTime = System.currentTimeMillis();
	long lastTimeTemp = System.currentTimeMillis();

	int iSensorCount = 0;
	/**
	 * Holds packed 24-byte sensor records, and iSensorCount counts them so a flush copies exactly
	 * iSensorCount * 24 bytes. Each event adds at most one record, and a flush happens once fewer
	 * than 100 bytes remain, so a record always fits.
	 */
	ByteBuffer buffSensor = ByteBuffer.allocate(5000);

	float mAngle;
	boolean mLoop;
	Context mContext;
	LocatingHandler mHandler;

	/**
	 * These types are registered at SENSOR_DELAY_NORMAL, while the next array's types are
	 * registered at SENSOR_DELAY_GAME for faster updates.
	 */
	int[] mSensorListNormal = { Sensor.TYPE_ORIENTATION, Sensor.TYPE_PRESSURE };
	int[] mSensorListFast = { Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE };

	byte[] bfOrientation = null;
	byte[] bfAccelerome = null;
	byte[] bfMagnetic = null;
	byte[] bfGyroscope = null;

	// last turning angle
	private int iLastTurningAngle = 0;
	// 2 sensor data
	private float[] mAcc = new float[3];
	private float[] mMagnetic = new float[3];

	private long lastRefreshTime;
	private static final int MAX_OFFSET = 30;
	/**
	 * Last recorded Cywee PDR values, used to drop rotation-vector events whose first three values
	 * repeat.
	 */
	private float[] lastPDRValues = new float[5];

	// ----------Step detector params----0:x轴 1:y轴 2:z轴
	private float[] mLastValues = new float[3 * 2];
	private float mYOffset;
	private float[] mScale = new float[2];
	// save the last direction is negative or positive
	private float[] mLastDirections = new float[3 * 2];
	// save then newest two extremes
	private float[][] mLastExtremes = { new float[3 * 2], new float[3 * 2] };
	// last difference between the two extremes
	private float[] mLastDiff = new float[3 * 2];
	// extreme type of the last matched step, -1 if none
	private int mLastMatch = -1;
	// limit control
	private float mLimit = 2;
	// ----------Step detector params----
	int mStepCount = 0;
	/**
	 * Milliseconds without a counted step after which walking is reported as stopped. It is
	 * static, so setDetectActionTime changes it for every instance.
	 */
	private static int DETECT_ACTION_TIME = 5000;
	// is walking
	private boolean isWalking = false;
	// is runnable
	boolean isRunnable = false;

	// gyroscope support
	private boolean hasGyroscope = false;
	private boolean hasOrientation = false;

	LocatingSensors(Context context, LocatingHandler handler) {
		mContext = context;
		mHandler = handler;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long currTime = System.currentTimeMillis();
		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			this.mMagnetic = event.values;
			break;
		case Sensor.TYPE_ORIENTATION:
			// Orientation azimuth, later read by getSensorAngle for step messages and by
			// isTurning.
			mAngle = event.values[0];
			break;
		case Sensor.TYPE_GYROSCOPE:
			break;
		case Sensor.TYPE_PRESSURE:
			addSensorData(event, currTime);
			mHandler.send(LocatingHandler.msgPressure, LocatingHandler.rcOK, event.values[0]);
			break;
		case Sensor.TYPE_ROTATION_VECTOR: {
			// only the Cywee PDR sensor is recorded, and only when its values changed
			if (event.sensor.getName().equals("Cywee PDR Hold")
					&& !(lastPDRValues[0] == event.values[0] && lastPDRValues[1] == event.values[1]
							&& lastPDRValues[2] == event.values[2] && lastPDRValues.length >= 5)) {
				MapLog.logd("PDR 2 TYPE_ROTATION_VECTOR size =" + lastPDRValues.length + "event.values[0]=" + event.values[0] + "event.values[1]=" + event.values[1]
						+ "event.values[2]=" + event.values[2] + "lastPDRValues[0]=" + lastPDRValues[0] + "lastPDRValues[1]=" + lastPDRValues[1]
						+ "lastPDRValues[2]=" + lastPDRValues[2]);
				lastPDRValues = event.values.clone();
				addSensorData(event, currTime);
			}
		}
			break;
		case Sensor.TYPE_ACCELEROMETER: {
			addSensorData(event, currTime);
			this.mAcc = event.values.clone();
			// Step detection only runs when an orientation sensor exists, since each step is
			// reported with its angle.
			if (hasOrientation) {
				long currentTime = SystemClock.uptimeMillis();
				// With no counted step for DETECT_ACTION_TIME ms (5000 by default), walking ends,
				// and msgPDRStopWalk is sent only on the change from walking to still.
				if ((currentTime - lastRefreshTime) >= DETECT_ACTION_TIME) {
					if (isWalking) {
						mHandler.send(LocatingHandler.msgPDRStopWalk, LocatingHandler.rcOK, 1);
						Log.e("isWalking", "is not Walking");
					}
					isWalking = false;
				}
				float vSum = 0;
				int k;
				float v = 0;
				float direction = 0;
				for (int i = 0; i < 3; i++) {
					// Each axis is mapped as mYOffset + value * mScale[1], and the three results
					// are averaged. With mYOffset 240 and mScale[1] = -240 / 60 = -4, readings (0,
					// 0, 9.8) give (240 + 240 + 200.8) / 3 ≈ 226.9.
					v = mYOffset + event.values[i] * mScale[1];
					vSum += v;
				}
				k = 0;
				v = vSum / 3;
				// direction is +1, -1 or 0 against the previous averaged value, and only slot 0 of
				// the per-axis arrays is used.
				direction = (v > mLastValues[k] ? 1 : (v < mLastValues[k] ? -1 : 0));
				if (direction == -mLastDirections[k]) {
					// Direction changed
					int extType = (direction > 0 ? 0 : 1);
					// A rise after a fall makes extType 0 and stores the previous value as a
					// trough. A fall after a rise stores it as a peak in slot 1.
					mLastExtremes[extType][k] = mLastValues[k];
					float diff = Math.abs(mLastExtremes[extType][k] - mLastExtremes[1 - extType][k]);
					// A swing counts as a step only if it exceeds mLimit, is more than two thirds
					// of the previous swing, the previous swing is more than a third of it, and
					// the last match was not the opposite extreme type. For example, a previous
					// swing of 9 and a current swing of 12 pass, as 12 > 6 and 9 > 4.
					if (diff > mLimit) {
						boolean isAlmostAsLargeAsPrevious = diff > (mLastDiff[k] * 2 / 3);
						boolean isPreviousLargeEnough = mLastDiff[k] > (diff / 3);
						boolean isNotContra = (mLastMatch != 1 - extType);

						if (isAlmostAsLargeAsPrevious && isPreviousLargeEnough && isNotContra) {
							// A step closer than 300 ms to the last counted one is neither sent
							// nor counted, but it still keeps the walking state.
							if ((currentTime - lastRefreshTime) > 300) {
								mHandler.send(LocatingHandler.msgPDRAddStep, LocatingHandler.rcOK, getSensorAngle());
								mStepCount++;
								lastRefreshTime = currentTime;
							}
							if (!isWalking) {
								mHandler.send(LocatingHandler.msgPDRWalking, LocatingHandler.rcOK, 1);
								Log.e("isWalking", "is Walking");
							}
							isWalking = true;
							mLastMatch = extType;
						} else {
							mLastMatch = -1;
						}
					}
					// The swing is remembered on every direction change, even one below mLimit, so
					// the next comparison uses it.
					mLastDiff[k] = diff;
				}
				mLastDirections[k] = direction;
				mLastValues[k] = v;
			}
		}
			break;
		default:
			MapLog.logd("event.sensor=" + event.sensor);
			break;
		}
		// Flushes when more than COLLTIME ms have passed since the last flush or fewer than 100
		// bytes remain. This runs after every event type, so a flush can send an empty array when
		// nothing was recorded.
		if (((currTime - lastTime) > COLLTIME) || (buffSensor.remaining() < 100)) {
			lastTime = System.currentTimeMillis();
			byte[] bData = new byte[iSensorCount * 24];
			System.arraycopy(buffSensor.array(), 0, bData, 0, iSensorCount * 24);
			buffSensor.clear();
			iSensorCount = 0;
			mHandler.send(LocatingHandler.msgSensorData, LocatingHandler.rcOK, bData);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Returns false without doing anything when no Context was given. Otherwise it registers every
	 * sensor named Cywee PDR Hold, then the default sensor of each listed type, logging and
	 * skipping missing ones, and resets the step count. The scaling assumes a height of 480:
	 * mYOffset becomes 240 and mScale[1] becomes -240 / MAGNETIC_FIELD_EARTH_MAX.
	 */
	@SuppressLint("NewApi")
	boolean start() {
		mLoop = false;
		if (mContext != null) {
			mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
			sensor_list = mSensorManager.getSensorList(Sensor.TYPE_ALL);
			for (int i = 0; i < sensor_list.size(); i++) {
				if (sensor_list.get(i).getName().equals("Cywee PDR Hold")) {
					MapLog.logd("Cywee PDR Hold registed");
					mSensorManager.registerListener(this, sensor_list.get(i), SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
			Sensor sensor = null;
			for (int s : this.mSensorListNormal) {
				sensor = mSensorManager.getDefaultSensor(s);
				if (sensor == null) {
					MapLog.logd("sensor " + s + " = " + sensor);
				} else {
					mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
				}
			}
			for (int s : this.mSensorListFast) {
				sensor = mSensorManager.getDefaultSensor(s);
				if (sensor == null) {
					MapLog.logd("sensor " + s + " = " + sensor);
				} else {
					mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
				}
			}
			// Must come after mSensorManager is set, since both checks query it.
			this.hasGyroscope = hasGyroscope();
			this.hasOrientation = hasOrientation();
			MapLog.logd("mCollecting=" + mLoop);
			mStepCount = 0;
			isRunnable = true;
			int h = 480;
			mYOffset = h * 0.5f;
			mScale[0] = -(h * 0.5f * (1.0f / (SensorManager.STANDARD_GRAVITY * 2)));
			mScale[1] = -(h * 0.5f * (1.0f / (SensorManager.MAGNETIC_FIELD_EARTH_MAX)));
			return true;
		}
		return false;
	}

	/**
	 * Unregisters this listener from all its sensors and clears the step count and isRunnable. If
	 * start() never got a Context, mSensorManager is null and only the fields are reset.
	 */
	boolean stop() {
		boolean result = false;
		mLoop = false;
		mStepCount = 0;
		isRunnable = false;
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		MapLog.logd("result=" + result);
		return result;
	}

	/**
	 * Big-endian, with byte 0 holding the highest 8 bits; for example, 0x0102 gives 00 00 00 00 00
	 * 00 01 02.
	 */
	public static byte[] getBytes(long data) {
		byte[] byteNum = new byte[8];
		for (int ix = 0; ix < 8; ++ix) {
			int offset = 64 - (ix + 1) * 8;
			byteNum[ix] = (byte) ((data >> offset) & 0xff);
		}
		return byteNum;
	}

	/**
	 * Encodes the IEEE 754 bits through the int overload, so the result is little-endian.
	 */
	public static byte[] getBytes(float data) {
		int intBits = Float.floatToIntBits(data);
		return getBytes(intBits);
	}

	/**
	 * Little-endian, lowest byte first.
	 */
	public static byte[] getBytes(int data) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (data & 0xff);// 最低位
		bytes[1] = (byte) ((data & 0xff00) >> 8);
		bytes[2] = (byte) ((data & 0xff0000) >> 16);
		bytes[3] = (byte) ((data & 0xff000000) >> 24);// 最高位
		return bytes;
	}

	/**
	 * Reads eight bytes little-endian, with byte 0 lowest, and needs at least 8 elements.
	 */
	public static long bytes2Long(byte[] bytes) {
		return (bytes[7] & 0xffL) << 56 | (bytes[6] & 0xffL) << 48 | (bytes[5] & 0xffL) << 40 | (bytes[4] & 0xffL) << 32 | (bytes[3] & 0xffL) << 24 | (bytes[2] & 0xffL) << 16
				| (bytes[1] & 0xffL) << 8 | (bytes[0] & 0xffL);
	}

	/**
	 * Little-endian reader of four bytes, where the masks drop the sign extension of each byte.
	 */
	public static int bytes2Int(byte[] bytes) {
		int int_1 = bytes[0] & 0xff;
		int int_2 = (bytes[1] << 8) & 0xff00;
		int int_3 = (bytes[2] << 16) & 0xff0000;
		int int_4 = (bytes[3] << 24) & 0xff000000;

		return int_1 | int_2 | int_3 | int_4;
	}

	public static float bytes2Float(byte[] bytes) {
		return Float.intBitsToFloat(bytes2Int(bytes));
	}

	/**
	 * Returns buf2 when buf1 is null, buf1 itself when buf2 is null, and otherwise a new array
	 * holding buf1 followed by buf2.
	 */
	public static byte[] arrayCopy(byte[] buf1, byte[] buf2) {
		if (buf1 == null) {

		} else if (buf2 == null) {
			buf2 = buf1;
		} else {
			int len1 = buf1.length;
			int len2 = buf2.length;
			byte[] bufret = new byte[len1 + len2];
			if (len1 > 0) {
				System.arraycopy(buf1, 0, bufret, 0, len1);
			}
			if (len2 > 0) {
				System.arraycopy(buf2, 0, bufret, len1, len2);
			}
			buf2 = bufret;
		}
		return buf2;
	}

	/**
	 * This and the next two checks require start() to have set mSensorManager.
	 */
	public boolean hasOrientation() {
		return this.mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null ? true : false;
	}

	public boolean hasPressure() {
		return this.mSensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null ? true : false;
	}

	public boolean hasGyroscope() {
		return this.mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null ? true : false;
	}

	/**
	 * Truncates mAngle toward zero and lifts negative values into 0..359; for example, -30.7
	 * becomes -30 and then 330. Values of 360 or more are returned unchanged.
	 */
	public int getSensorAngle() {
		int iAngleTemp = (int) mAngle;
		while (iAngleTemp < 0) {
			iAngleTemp += 360;
			iAngleTemp %= 360;
		}
		return iAngleTemp;
	}

	// three circumstance:turning left, turning right and straight
	boolean isTurning() {
		boolean bRes = false;
		// ----check turning accelerometer sensor
		int iAngleTemp = getSensorAngle();
		// The absolute difference is folded into 0..180: a last angle of 350 and a current angle
		// of 10 give 340, then 360 - 340 = 20, which is not a turn. Only a turn over 30 degrees
		// moves the reference angle.
		int iAngleDiff = (int) Math.abs(iAngleTemp - iLastTurningAngle);
		while (iAngleDiff > 180) {
			iAngleDiff %= 360;
			iAngleDiff = 360 - iAngleDiff;
		}
		if (iAngleDiff > 30) {
			iLastTurningAngle = iAngleTemp;
			bRes = true;
		}
		// ----check turning accelerometer sensor end
		return bRes;
	}

	/**
	 * Builds a rotation matrix from the latest accelerometer and magnetic values, then converts
	 * the azimuth from radians to whole degrees, truncated toward zero, within -180..180.
	 */
	int getAzimuthInDeg() {
		float[] rotationMatrix = new float[16];
		float[] rotation = new float[3];
		SensorManager.getRotationMatrix(rotationMatrix, null, this.mAcc, this.mMagnetic);
		SensorManager.getOrientation(rotationMatrix, rotation);
		// azimuth in degree
		int azimuthInDeg = (int) (180 * rotation[0] / Math.PI);
		return azimuthInDeg;
	}

	/**
	 * @param iTime
	 *             the time to detect the walking action
	 */
	public void setDetectActionTime(int iTime) {
		// check the input time
		LocatingSensors.DETECT_ACTION_TIME = iTime <= 1000 ? LocatingSensors.DETECT_ACTION_TIME : iTime;
	}

	double dLd = 0;
	double[][] dR = new double[4 * 3 + 1][4 * 3 + 1];
	/**
	 * Loads all three asset tables. Each reader prints and swallows its own exception, so a
	 * missing or malformed file leaves that table at its previous values or partly filled.
	 */
	public void readMatrx() {
		readLd();
		readR();
		readGmeans();
	}
	/**
	 * Only the first line of logDetSigma.txt is parsed, as a double, into dLd.
	 */
	public void readLd() {
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		try {
			in = mContext.getAssets().open("logDetSigma.txt");
			isr = new InputStreamReader(in);

			br = new BufferedReader(isr);
			// 读取文件内容
			dLd = Double.valueOf(br.readLine());
			// 关闭
			br.close();
			isr.close();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Each line of R.txt fills one row of dR from tab-separated doubles. More than 13 rows or
	 * columns throws, which is caught and ends reading with the earlier rows kept.
	 */
	public void readR() {
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String strLine = "";
		int row = 0;
		try {
			in = mContext.getAssets().open("R.txt");
			isr = new InputStreamReader(in);

			br = new BufferedReader(isr);
			// 读取文件内容
			while ((strLine = br.readLine()) != null) {
				String[] arrStr = strLine.split("\t");
				int col = 0;
				for (String strData : arrStr) {
					dR[row][col] = Double.valueOf(strData);
					col++;
				}
				row++;
			}
			// 关闭
			br.close();
			isr.close();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Same parsing as readR, but into dGmeans, which has 8 rows of 13 columns.
	 */
	public void readGmeans() {
		InputStream in = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		String strLine = "";
		int row = 0;
		try {
			in = mContext.getAssets().open("gmeans.txt");
			isr = new InputStreamReader(in);

			br = new BufferedReader(isr);
			// 读取文件内容
			while ((strLine = br.readLine()) != null) {
				String[] arrStr = strLine.split("\t");
				int col = 0;
				for (String strData : arrStr) {
					dGmeans[row][col] = Double.valueOf(strData);
					col++;
				}
				row++;
			}
			// 关闭
			br.close();
			isr.close();
			in.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	/**
	 * Returns the index of the last sensor in sensor_list with this name, or -1 if there is none.
	 * sensor_list is set only by start().
	 */
	public int getSensorID(String name) {
		int iRes = -1;
		for (int i = 0; i < sensor_list.size(); i++) {
			if (name.equals(sensor_list.get(i).getName()))
				iRes = i;
		}
		return iRes;
	}

	double[][] dGmeans = new double[8][4 * 3 + 1];
	/**
	 * Writes one 24-byte big-endian record, since ByteBuffer defaults to big-endian: an 8-byte
	 * time, a 4-byte sensor type, then three floats. Values beyond three are dropped, fewer than
	 * three are padded with 0, and an event with no values writes nothing.
	 */
	public void addSensorData(SensorEvent event, long time) {
		int iValueSize = (event.values.length > 3) ? 3 : event.values.length;
		if (iValueSize > 0) {
			this.iSensorCount++;
			this.buffSensor.putLong(time);
			this.buffSensor.putInt(event.sensor.getType());
			for (int i = 0; i < iValueSize; i++)
				this.buffSensor.putFloat(event.values[i]);
			if (iValueSize < 3 && iValueSize > 0) {
				for (int i = 0; i < (3 - iValueSize); i++)
					this.buffSensor.putFloat((float) 0.0);
			}
		}
	}
}
