/*
 * Bridges Java to the native locating library: the static initializer loads it and sets its debug
 * flag, and the native methods take configuration, sensor readings and scan data. locating and
 * locatingHistory turn Java lists into arrays or an encoded buffer, call the native routine and
 * decode the returned bytes into LocatingResult objects. Both store their handler in the shared
 * static mHandler, through which onLocatingResult posts results as msgLocatingResult messages.
 */
package com.belnezo.indoor.locating.sdk;

import com.belnezo.indoor.library.MapLog;

import java.util.ArrayList;

public class LocatingJni {
    /**
     * Shared by all callers; the handler passed to the latest locating or locatingHistory call
     * receives every later onLocatingResult.
     */
    static LocatingHandler mHandler;

    static native String jniGetVersion();

    static native String jniGetSubVersion();

    native static int jniSetPATH(String path);

    static native int jniInitiate(String path);

    static native int jniSetDebug(boolean isDebug);

    static native int jniSetOptions(String options, String value);

    static native byte[] jniSetSensorData(byte[] compressed);

    static native int jniDestroy();

    static native int jniConfigAlgorithm(int algo);

    static native int jniSetAlgorithm(int algo);

    native static byte[] jniLocating(LocatingData.LocatingMacData[] macData, LocatingInfo.ScanInfo[] scanInfos);

    native static byte[] jniLocatingHistory(byte[] logInfos);

    native static int jniLocatingFinger(LocatingData.LocatingMacData[] macData);

    static native int jniEnablePDR(boolean enable);

    static native int jniSetPressure(float pressure);

    static native int jniSetMagnetic(float x, float y, float z);

    static native int jniSetAccelerome(float x, float y, float z);

    static native int jniSetGyroscope(float x, float y, float z);

    static native int jniReset();

    static native int jniSetPDRAddStep(int step);

    static native int jniSetPDRWalking(int degress);

    static native int jniSetPDRTuring(int degress);

    static native int jniSetPDRStopWalk(int degress);

    /**
     * Precondition: mHandler was set by an earlier locating or locatingHistory call, otherwise it
     * is null when used here.
     */
    static int onLocatingResult(LocatingResult res) {
        MapLog.logd(res + "");
        mHandler.send(LocatingHandler.msgLocatingResult, LocatingHandler.rcOK, res);
        return 0;
    }

    static ArrayList<LocatingResult> locating(ArrayList<LocatingData.LocatingMacData> macData, ArrayList<LocatingInfo.ScanInfo> scanInfos,
                                              LocatingHandler handler) {
        mHandler = handler;
        ArrayList<LocatingResult> results = new ArrayList<>();
        // Null or empty input skips the native call and returns the empty list created above.
        if (macData != null && macData.size() > 0 && scanInfos != null && scanInfos.size() > 0) {
            byte[] buf = jniLocating(macData.toArray(new LocatingData.LocatingMacData[0]), scanInfos.toArray(new LocatingInfo.ScanInfo[0]));
            MapLog.logd("buf.length=" + (buf == null ? -1 : buf.length));
            results = LocatingResult.decode(buf);
        }
        return results;
    }

    static ArrayList<LocatingResult> locatingHistory(ArrayList<LocatingResult> logInfos, LocatingHandler handler) {
        mHandler = handler;
        ArrayList<LocatingResult> results = new ArrayList<>();
        // Null or empty history skips both encoding and the native call.
        if (logInfos != null && logInfos.size() > 0) {
            byte[] rbuf = LocatingResult.encocde(logInfos);
            byte[] buf = jniLocatingHistory(rbuf);
            MapLog.logd("buf.length=" + (buf == null ? -1 : buf.length));
            results = LocatingResult.decode(buf);
        }
        return results;
    }

    static {
        try {
            // The library name carries LocatingVersion.mVersion, so the packaged native file must
            // match it; a load failure is only logged, and a later native call then throws
            // UnsatisfiedLinkError.
            System.loadLibrary("LocatingSDK-" + LocatingVersion.mVersion);
            jniSetDebug(MapLog.isDebug());
        } catch (Throwable e) {
            MapLog.logd(e);
        }
    }
}
