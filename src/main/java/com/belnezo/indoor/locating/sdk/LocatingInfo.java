/*
 * Holds the Wi-Fi scan record used during locating and the helpers that convert a MAC address
 * between text, a 48-bit long and a 6-byte array. ScanInfo keeps the MAC as a long, and encodeMac
 * and macString produce the byte and text forms from it on demand.
 */
package com.belnezo.indoor.locating.sdk;

import android.net.wifi.ScanResult;
import android.os.Parcel;
import android.os.Parcelable;

import com.belnezo.indoor.library.MapLog;

/**
 * 定位过程中使用的数据
 */
class LocatingInfo {
    /**
     * 扫描信息
     */
    public static class ScanInfo implements Parcelable {
        long mMac = 0;
        String mName = "";
        int mLevel;
        int mFrequency;
        long mTimestamp;

        ScanInfo() {
        }

        ScanInfo(ScanResult sr) {
            mMac = encodeMacLong(sr.BSSID);
            mName = sr.SSID;
            mLevel = sr.level;
            mFrequency = sr.frequency;
            // The timestamp is the moment this object is built, not a field taken from the scan
            // result.
            mTimestamp = System.currentTimeMillis();
        }

        /**
         * Only the MAC and level cross a Parcel, so a ScanInfo rebuilt here has an empty name and
         * zero frequency and timestamp.
         */
        ScanInfo(Parcel in) {
            mMac = in.readLong();
            mLevel = in.readInt();
        }

        ScanInfo(ScanInfo si) {
            mMac = si.mMac;
            mName = si.mName;
            mLevel = si.mLevel;
            mFrequency = si.mFrequency;
            mTimestamp = si.mTimestamp;
        }

        /**
         * This overloads rather than overrides Object.equals, so collections still compare by
         * identity; two scans match here only on the same MAC and signal level.
         */
        boolean equals(ScanInfo obj) {
            return obj != null && obj.mMac == this.mMac && obj.mLevel == this.mLevel;
        }

        @Override
        public String toString() {
            return "(\"" + macString(mMac) + "\", " + mLevel + ")";
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(mMac);
            dest.writeInt(mLevel);
        }

        public static final Creator<ScanInfo> CREATOR = new Creator<ScanInfo>() {
            @Override
            public ScanInfo createFromParcel(Parcel in) {
                return new ScanInfo(in);
            }

            @Override
            public ScanInfo[] newArray(int size) {
                return new ScanInfo[size];
            }
        };
    }

    /**
     * Strips ':', '_', ' ' and '.' and parses the rest as hexadecimal, so "aa:bb:cc:dd:ee:ff"
     * becomes 0xaabbccddeeff. Any other length gives 0, and non-hex characters make Long.parseLong
     * throw NumberFormatException.
     */
    static long encodeMacLong(String mac) {
        mac = mac.replace(":", "");
        mac = mac.replace("_", "");
        mac = mac.replace(" ", "");
        mac = mac.replace(".", "");
        if (mac == null || mac.length() != 12) {
            MapLog.logd("mac=" + mac);
            MapLog.logdcaller();
            return 0;
        }
        return Long.parseLong(mac, 16);
    }

    static long encodeMacLong(byte[] mac) {  //mac前6个字节依次拼成一个long
        long ret = 0;
        if (mac == null || mac.length < 6)
            return ret;
        for (int i = 0; i < 6; i++)
            ret = (ret << 8) + ((int) mac[i] & 0xFF);
        return ret;

    }

    static byte[] encodeMac(String mac) {
        return encodeMac(encodeMacLong(mac));
    }

    static byte[] encodeMac(long mac) {
        byte[] mb = new byte[6];                            //取低48位，每个字节保留8位
        // Fills the array from its last byte, so the most significant of the 48 bits lands in
        // mb[0].
        for (int i = 5; i >= 0; i--) {
            mb[i] = (byte) mac;
            mac >>= 8;
        }
        return mb;
    }

    static String macString(long mac) {     //opposite of encodeMac  //反向输出原来的mac
        StringBuilder m = new StringBuilder();
        for (int i = 0; i < 6; i++)
            m.append(String.format("%02x:", (mac >> (40 - i * 8)) & 0xFF));
        // Drops the trailing ':' left by the final iteration.
        m.setLength(m.length() - 1);
        return m.toString();
    }

    static String macString(byte[] mac) {   //反向输出原来的mac
        if (mac == null || mac.length < 6)
            return "";
        StringBuilder m = new StringBuilder();
        for (int i = 0; i < 6; i++)
            m.append(String.format("%02x:", mac[i]));
        m.setLength(m.length() - 1);
        return m.toString();
    }


}
