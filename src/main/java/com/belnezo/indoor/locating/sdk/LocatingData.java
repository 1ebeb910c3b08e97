/*
 * Fetches and caches per-building locating data by combining a local LocatingDataSource with a
 * LocatingServer, and reports progress and results through LocatingHandler messages.
 * loadDataVersion or checkDataVersion first makes mBuildingData match the requested building,
 * asking the server for a version record when none with data is held. loadData then answers the
 * current scan with the matching per-MAC records, and downloadData pulls further records in
 * chained batches. These calls and their asynchronous callbacks share mBuildingData,
 * isDownloading, mDownloadCount and mLastBuilding.
 */
package com.belnezo.indoor.locating.sdk;

import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.util.LongSparseArray;

import com.belnezo.indoor.library.MapLog;

import java.nio.ByteBuffer;
import java.util.ArrayList;

class LocatingData extends LocatingHandler {

	String mPath = "";
	LocatingDataSource mDataSource;
	LocatingServer mServer;
	LocatingBuildingData mBuildingData;
	boolean isDownloading = false;
	String mLastBuilding;
	/**
	 * -1 means no version reply has arrived in the current cycle. The version callback sets it to
	 * 0 and every received batch adds its size, so batches of 5 and 3 make it 8.
	 */
	int mDownloadCount = -1;

	LocatingData(String path, LocatingServer server,
			LocatingDataSource datasource) {
		mPath = path;
		mServer = server;
		mDataSource = datasource;

	}

	int loadData(final String building,
			final ArrayList<LocatingInfo.ScanInfo> infolist,
			final LocatingHandler handler) {
		// Returns -1 until a building record is held, otherwise 0 as soon as the request is
		// issued, before any reply.
		int result = -1;
		if (mBuildingData == null) {
			return result;
		}
		final LocatingBuildingData bdata = mBuildingData;
		MapLog.logd("");
		mDataSource.loadData(bdata, infolist);
		// For msgDataByMac the received records are saved first; any other reply is forwarded to
		// handler as a copy.
		mServer.getDataByMac(bdata, infolist, new LocatingHandler() {
			@Override
			public void handleMessage(Message msg) {

				if (msg.what == msgDataByMac) {
					ArrayList<LocatingMacData> data = getMessageList(msg);
					mDownloadCount += data.size();
					mDataSource.save(bdata, data);
					Message msg2 = Message.obtain(msg);
					ArrayList<LocatingMacData> data1 = new ArrayList<LocatingMacData>();
					ArrayList<LocatingInfo.ScanInfo> infos = new ArrayList<LocatingInfo.ScanInfo>();
					for(LocatingInfo.ScanInfo info:infolist){
						// Scans whose MAC has no entry in bdata.mMacMap are left out of both
						// lists, so "List5" records and "List1" scans stay paired in the same
						// order.
						LocatingMacData macdata = bdata.mMacMap.get(info.mMac, null);
						if(macdata != null) {
							data1.add(macdata);
							infos.add(info);
						}					
					}
					MapLog.logd("data.size()"+data1.size());
					msg2.getData().putParcelableArrayList("List5", data1);
					msg2.getData().putParcelableArrayList("List1", infos);
					
					handler.sendMessage(msg2);
				} else {
					handler.sendMessage(Message.obtain(msg));
				}
			}
		});
		return 0;
	}

	/**
	 * Returns -1 without a building record and 0 otherwise, including when a download is already
	 * running, in which case nothing new starts.
	 */
	int downloadData(final String building, final LocatingHandler handler) {
		int result = 0;
		if (mBuildingData == null) {
			return -1;
		}
		if (isDownloading) {
			return result;
		}
		// The flag stays set until the server replies, so overlapping calls to downloadData return
		// at once instead of starting a second chain.
		isDownloading = true;
		final ArrayList<LocatingInfo.ScanInfo> infolist = mDataSource
				.loadMacs(mBuildingData);
		if (infolist != null && infolist.size() > 0) {
			// The progress message carries the number of MACs requested and is sent only for a
			// non-empty list.
			handler.send(msgDownloading, rcOK, infolist.size());
		}
		mServer.getDataByMac(mBuildingData, infolist, new LocatingHandler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == msgDataByMac) {
					ArrayList<LocatingMacData> data = getMessageList(msg);
					mDownloadCount += data.size();
					// A non-empty batch is saved and the method calls itself, chaining requests
					// until the server returns an empty batch. The flag is cleared first so that
					// the recursive call is not rejected.
					if (data.size() > 0) {
						mDataSource.save(mBuildingData, data);
						isDownloading = false;
						downloadData(building, handler);
					} else if (mDownloadCount >= 0
							&& !mBuildingData.mBid.equals(mLastBuilding)) {
						isDownloading = false;
						// 数据的初步获取
						handler.send(
								7,
								0,
								mDownloadCount > 0 ? mDownloadCount
										: mBuildingData.mCount);
						mLastBuilding = mBuildingData.mBid;
						mDownloadCount = -1;
					} else {
						isDownloading = false;
					}
				} else {
					// Any other reply ends the chain and is forwarded as a copy.
					isDownloading = false;
					handler.sendMessage(Message.obtain(msg));
				}
			}
		});
		return 0;
	}

	int loadDataVersion(final String building,
			final ArrayList<LocatingInfo.ScanInfo> infolist,
			final LocatingHandler handler) {
		// Reset here so that a new cycle's count starts from the version reply.
		mDownloadCount = -1;
		// A record held for a different building is dropped so data never mixes across buildings.
		if (mBuildingData != null && !mBuildingData.mBid.equals(building)) {
			MapLog.logd("building=" + building + ", mBuildingData.mBid="
					+ mBuildingData.mBid);
			mBuildingData = null;
		}
		// mLength > 0 marks a record that already holds data, so loading and downloading start at
		// once. Otherwise the local record is reloaded and the server's version reply must arrive
		// first.
		if (mBuildingData != null && mBuildingData.mLength > 0) {
			MapLog.logd("mBuildingData.mCount=" + mBuildingData.mCount + "\u951b\ufffdmBuildingData.mLength=" + mBuildingData.mLength);
			// buildingData.mCount   表示数据项

			loadData(building, infolist, handler);
			downloadData(building, handler);
		} else {
			// 数据里数量为0，说明记录已删除或者未获取到
			mBuildingData = mDataSource.loadBuilding(building);
			// loadData and downloadData are called only after the version reply has been saved
			// into mBuildingData.
			mServer.getDataVersionByMac(mBuildingData, new LocatingHandler() {
				public void handleMessage(Message msg) {
					if (msg.what == msgDataVersion) {
						LocatingBuildingData data = (LocatingBuildingData) getMessageData(msg);
						mDownloadCount = 0;
						mDataSource.save(mBuildingData, data);
						MapLog.logd("data.mCount=" + data.mCount + "\u951b\ufffddata.mLength=" + data.mLength);
						MapLog.logd("mBuildingData.mCount=" + mBuildingData.mCount + "\u951b\ufffdmBuildingData.mLength=" + mBuildingData.mLength);

						loadData(building, infolist, handler);
						downloadData(building, handler);
					} else {
						handler.sendMessage(Message.obtain(msg));
					}
				}
			});
		}
		return 0;
	}

	/**
	 * Applies the same building check as loadDataVersion but only reports the version. A held
	 * record with data is sent straight back as msgDataVersion; otherwise the server reply is
	 * saved and forwarded. No per-MAC loading or download happens here.
	 */
	int checkDataVersion(final String building,
                         final ArrayList<LocatingInfo.ScanInfo> infoArrayList,
                         final LocatingHandler handler) {
		mDownloadCount = -1;
		if (mBuildingData != null && !mBuildingData.mBid.equals(building)) {
			MapLog.logd("building=" + building + ", mBuildingData.mBid="
					+ mBuildingData.mBid);
			mBuildingData = null;
		}
		if (mBuildingData != null && mBuildingData.mLength > 0) {
			MapLog.logd("mBuildingData.mCount=" + mBuildingData.mCount + "\u951b\ufffdmBuildingData.mLength=" + mBuildingData.mLength);
			handler.send(msgDataVersion, rcOK, mBuildingData);
		} else {
			mBuildingData = mDataSource.loadBuilding(building);
			mServer.getDataVersionByMac(mBuildingData, new LocatingHandler() {
				public void handleMessage(Message msg) {
					if (msg.what == msgDataVersion) {
						LocatingBuildingData data = (LocatingBuildingData) getMessageData(msg);
						mDownloadCount = 0;
						mDataSource.save(mBuildingData, data);
						MapLog.logd("data.mCount=" + data.mCount + "\u951b\ufffddata.mLength=" + data.mLength);
						MapLog.logd("mBuildingData.mCount=" + mBuildingData.mCount + "\u951b\ufffdmBuildingData.mLength=" + mBuildingData.mLength);

						Message msg2 = Message.obtain(msg);						
						handler.sendMessage(msg2);
					} else {
						handler.sendMessage(Message.obtain(msg));
					}
				}
			});
		}
		return 0;
	}

	/**
	 * A building's version record. writeToParcel and the Parcel constructor must keep the same
	 * field order: bid, online, version, algorithm, count, length, data length, data bytes.
	 */
	static class LocatingBuildingData implements Parcelable {

		String mBid;
		int mVersion;
		int mAlgorithm;
		int mCount;
		byte[] mData;
		int mLength;
		int mOnline;
		LongSparseArray<LocatingMacData> mMacMap;

		/**
		 * Defaults are online 1, version 0, algorithm 1 and length 0, with an empty MAC map.
		 */
		LocatingBuildingData(String bid) {
			mBid = bid;
			mOnline = 1;
			mVersion = 0;
			mAlgorithm = 1;
			mLength = 0;
			mMacMap = new LongSparseArray<LocatingData.LocatingMacData>();
		}

		LocatingBuildingData(Parcel in) {
			mBid = in.readString();
			mOnline = in.readInt();
			mVersion = in.readInt();
			mAlgorithm = in.readInt();

			mCount = in.readInt();
			mLength = in.readInt();
			// The byte count is written ahead of the bytes so the array can be sized before
			// readByteArray, which needs a matching length.
			int datalen = in.readInt();
			mData = new byte[datalen];
			in.readByteArray(mData);
			mMacMap = new LongSparseArray<LocatingData.LocatingMacData>();
			// When data is present, decoding rebuilds mMacMap from it and overwrites mCount and
			// mLength with the values in its header.
			decode(mData);
		}

		/**
		 * Reads a big-endian header of entry count and length, then count entries of 6 MAC bytes
		 * plus one skipped byte each; count 2 needs 8 + 2×7 = 22 bytes. Each MAC gets an empty
		 * LocatingMacData keyed by its long form.
		 */
		void decode(byte[] data) {
			if (data == null || data.length == 0) {
				return;
			}
			ByteBuffer buffer = ByteBuffer.wrap(data);
			int count = buffer.getInt();
			mCount = count;
			int len = buffer.getInt();
			mLength = len;
			MapLog.logd("count=" + count + ", len=" + len);
			for (int i = 0; i < count; ++i) {
				byte[] b = new byte[6];
				buffer.get(b);
				long mac = LocatingInfo.encodeMacLong(b);
				// skip one byte after each MAC
				buffer.get();
				LocatingMacData macdata = new LocatingMacData(mac);
				mMacMap.put(mac, macdata);
			}
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(mBid);
			dest.writeInt(mOnline);
			dest.writeInt(mVersion);
			dest.writeInt(mAlgorithm);
			dest.writeInt(mCount);
			dest.writeInt(mLength);
			dest.writeInt(mData.length);
			dest.writeByteArray(mData);
		}

		public static final Parcelable.Creator<LocatingBuildingData> CREATOR = new Parcelable.Creator<LocatingData.LocatingBuildingData>() {
			public LocatingBuildingData createFromParcel(Parcel in) {
				return new LocatingBuildingData(in);
			}

			public LocatingBuildingData[] newArray(int size) {
				return new LocatingBuildingData[size];
			}
		};
	}

	/**
	 * A per-MAC record. mLength is written to the parcel ahead of the bytes so the reader can size
	 * its array.
	 */
	public static class LocatingMacData implements Parcelable {
		long mMac;
		int mLength;
		byte[] mData;

		/**
		 * Leaves mData null and mLength 0; decode creates records this way.
		 */
		LocatingMacData(long mac) {
			mMac = mac;
		}

		LocatingMacData(long mac, byte[] data) {
			mMac = mac;
			mData = data;
			mLength = mData == null ? 0 : mData.length;
		}

		LocatingMacData(Parcel in) {
			mMac = in.readLong();
			mLength = in.readInt();
			mData = new byte[mLength];
			in.readByteArray(mData);
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(mMac);
			dest.writeInt(mLength);
			dest.writeByteArray(mData);
		}

		public static final Parcelable.Creator<LocatingMacData> CREATOR = new Parcelable.Creator<LocatingData.LocatingMacData>() {
			public LocatingMacData createFromParcel(Parcel in) {
				return new LocatingMacData(in);
			}

			public LocatingMacData[] newArray(int size) {
				return new LocatingMacData[size];
			}
		};
	}
}
