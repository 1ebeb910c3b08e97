/*
 * Carries typed payloads between threads as Android Messages: each send overload wraps one value
 * in the message Bundle under a key built from a type prefix plus the message id, next to a
 * "ReturnCode" int, and the matching getter rebuilds that key from msg.what. Sender and receiver
 * therefore have to agree on both the id and the payload type, because reading with another getter
 * finds no entry. The setters fill the Bundle of a Message obtained elsewhere, and the constants
 * name the message kinds and result codes exchanged through these methods.
 */
package com.belnezo.indoor.locating.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.belnezo.indoor.library.MapLog;

import java.util.ArrayList;

class LocatingHandler extends Handler {
    /**
     * Message ids, passed as msg.what; every id declared here is distinct, and the same number is
     * the suffix of the payload key.
     */
    public static final int msgDataByMac = 5;               //指纹库坐标信息
    public static final int msgDataVersion = 6;             //指纹库版本信息
    public static final int msgDownloadComplete = 7;        //下载数据完成
    public static final int msgLocatingBuilding = 4;        //当前楼栋更新

    //返回值
    public static final int rcOK = 0;                   //成功
    /**
     * Result codes travel in the "ReturnCode" entry, a separate space from the message ids, so
     * rcServerError and msgHttpResponse sharing the value 2 do not collide.
     */
    public static final int rcNetworkError = 1;         //网络错误
    public static final int rcServerError = 2;          //服务器返回错误的结果
    public static final int rcLocalError = 3;           //本地数据解析错误
    /**
     * Reply id for server posts; the callbacks in LocatingLog expect this id with a byte-array
     * body read through getMessageBytes.
     */
    static final int msgHttpResponse = 2;
    public static final int msgLocatingResult = 3;
    public static final int msgLocatingFailed = 8;          //定位失败
    static final int msgPressure = 9;
    /**
     * These ids are not final, so unlike the constants around them they cannot serve as switch
     * case labels.
     */
    static int msgSensorData = 10;
    static int msgAccelerome = 11;
    static int msgMagnetic = 12;
    static int msgGyroscope = 13;
    static int msgPDRWalking = 14;
    static int msgPDRStopWalk = 15;
    static int msgPDRTuring = 16;
    static final int msgScanInfoList = 1;
    static final int msgWifiScan = 0;
    public static final int msgPDRAddStep = 17;             //记步
    public static final int msgDownloading = 18;            //正在下载数据
    static final int msgTimer = 19;                     //定时器消息
    public static final int msgNeedOnline = 20;             //需要联网的消息
    public static final int msgLocatingNotHere = 21;        //提示不在此楼
    public static final int msgLocatingNotSure = 22;        //提示位置未确认
    public static final int msgLocatingNotKnow = 23;        //提示位置未知
    static final int msgLocatingStart = 24;
    static final int msgLocatingStop = 25;
    static final int msgSetBuilding = 26;
    public static final int msgInBuilding = 27;                 //在楼栋内
    public static final int msgLocatingBuildings = 28;
    static final int msgLocatingDestroy = 29;
    public static final int msgIsLocating = 31;                 //定位中

    /**
     * Each overload builds a fresh Bundle, so a message carries one payload plus its return code;
     * the result is that of Handler.sendMessage, false when the target looper is exiting.
     */
    boolean send(int msgId, int returnCode, Parcelable data) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Data" + msgId, data);
        bundle.putInt("ReturnCode", returnCode);
        Message msg = obtainMessage(msgId);
        msg.setData(bundle);
        return sendMessage(msg);
    }

    /**
     * List payloads use the "List" prefix, so they must be read back with getMessageList, not
     * getMessageData.
     */
    boolean send(int msgId, int returnCode, ArrayList<? extends Parcelable> data) {
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("List" + msgId, data);
        bundle.putInt("ReturnCode", returnCode);
        Message msg = obtainMessage(msgId);
        msg.setData(bundle);
        return sendMessage(msg);
    }

    boolean send(int msgId, int returnCode, byte[] data) {
        Bundle bundle = new Bundle();
        bundle.putByteArray("Bytes" + msgId, data);
        bundle.putInt("ReturnCode", returnCode);
        Message msg = obtainMessage(msgId);
        msg.setData(bundle);
        return sendMessage(msg);
    }

    boolean send(int msgId, int returnCode, String data) {
        Bundle bundle = new Bundle();
        bundle.putString("String" + msgId, data);
        bundle.putInt("ReturnCode", returnCode);
        Message msg = obtainMessage(msgId);
        msg.setData(bundle);
        return sendMessage(msg);
    }

    boolean send(int msgId, int returnCode, int data) {
        Bundle bundle = new Bundle();
        bundle.putInt("Int" + msgId, data);
        bundle.putInt("ReturnCode", returnCode);
        Message msg = obtainMessage(msgId);
        msg.setData(bundle);
        return sendMessage(msg);
    }

    boolean send(int msgId, int returnCode, float data) {
        Bundle bundle = new Bundle();
        bundle.putFloat("Float" + msgId, data);
        bundle.putInt("ReturnCode", returnCode);
        Message msg = obtainMessage(msgId);
        msg.setData(bundle);
        return sendMessage(msg);
    }

    boolean send(int msgId, int returnCode, float[] data) {
        Bundle bundle = new Bundle();
        bundle.putFloatArray("FloatArr" + msgId, data);
        bundle.putInt("ReturnCode", returnCode);
        Message msg = obtainMessage(msgId);
        msg.setData(bundle);
        return sendMessage(msg);
    }

    /**
     * Message.getData creates the Bundle when the message has none, so these setters also work on
     * a freshly obtained message; msg.what must already be set because it forms the key.
     */
    void setMessageReturnCode(Message msg, int data) {
        msg.getData().putInt("ReturnCode", data);
    }

    void setMessageData(Message msg, Parcelable data) {
        msg.getData().putParcelable("Data" + msg.what, data);
    }

    void setMessageString(Message msg, String data) {
        msg.getData().putString("String" + msg.what, data);
    }

    <T extends Parcelable> void setMessageData(Message msg, ArrayList<T> data) {
        msg.getData().putParcelableArrayList("List" + msg.what, data);
    }

    <T extends Parcelable> T getMessageData(Message msg) {
        // Returns null when the message has no "Data" entry for its id, for example one filled by
        // the String or byte overload.
        return msg.getData().getParcelable("Data" + msg.what);
    }

    <T extends Parcelable> ArrayList<T> getMessageList(Message msg) {
        return msg.getData().getParcelableArrayList("List" + msg.what);
    }

    byte[] getMessageBytes(Message msg) {
        return msg.getData().getByteArray("Bytes" + msg.what);
    }

    String getMessageString(Message msg) {
        return msg.getData().getString("String" + msg.what);
    }

    /**
     * Bundle.getInt yields 0 for a missing key, so an absent int payload reads the same as a sent
     * 0; getMessageFloat behaves alike.
     */
    int getMessageInt(Message msg) {
        return msg.getData().getInt("Int" + msg.what);
    }

    float getMessageFloat(Message msg) {
        return msg.getData().getFloat("Float" + msg.what);
    }

    float[] getMessageFloatArr(Message msg) {
        return msg.getData().getFloatArray("FloatArr" + msg.what);
    }

    int getMessageReturnCode(Message msg) {
        // A message sent without a return code also reads 0 here, which equals rcOK.
        int returnCode = msg.getData().getInt("ReturnCode");
        MapLog.logd("ReturnCode=" + returnCode);
        return returnCode;
    }
}
