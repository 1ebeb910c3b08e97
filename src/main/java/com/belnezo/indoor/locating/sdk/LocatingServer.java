/*
 * Encodes Wi-Fi scan fingerprints into binary request packets, posts them to the locating server
 * on a new thread, and decodes the binary replies into building ids, positions or fingerprint
 * data. Each request method first builds a packet on the calling thread. It then hands the packet
 * to post and postThread together with an anonymous LocatingHandler. That handler decodes the
 * msgHttpResponse payload and sends a new message to the caller's handler, so results arrive only
 * asynchronously and the int return values carry no outcome. Request packets share one frame: a
 * two-byte type, a four-byte version, a two-byte length patched at offset 6 after the body is
 * written, and a trailing XOR check byte. mUrl is the shared base address that every request URL
 * is built from.
 */
package com.belnezo.indoor.locating.sdk;

import android.os.Message;
import android.text.TextUtils;

import com.belnezo.indoor.library.MapLog;
import com.belnezo.indoor.library.MapUtils;
import com.belnezo.indoor.library.MapZip;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/*
 * 定位服务器交互
 */
class LocatingServer extends LocatingHandler {
    
    /**
     * Negative reply codes returned by locatingDecode; locating maps each of them to its own
     * message so callers can tell the three cases apart from a normal result.
     */
    static int LOCATING_NOT_KNOW  = -1;
    static int LOCATING_NOT_HERE  = -2;
    static int LOCATING_NOT_SURE  = -3;
    
    /**
     * Base URL used by getUrl when no other URL is passed; setServerUrl only replaces it with a
     * non-empty value.
     */
    String                      mUrl; // 服务器请求地址
    /**
     * Checked in getDataByMac: with WIFI_OFFLINE a fingerprint download goes ahead even when the
     * device is not on Wi-Fi.
     */
    LocatingManager.LocatingMethod      mMethod;
    
    /**
     * Log labels indexed by byte 1 of a request packet. The packet type is written as a big-endian
     * short, so for types 0 to 5 byte 1 equals the type and picks the matching label.
     */
    String mActionNames[] = {
            "0:DownloadData", "1:CheckVersion", "2:LocatingBuilding", "3:Locating", "4:LocatingLog", "5:LocatingBuildings", 
            "6", "7", "8", "9",
    };
    
    /**
     * 创建定位服务器交互对象
     * @param url 服务器地址
     */
    LocatingServer(String url) {
        // Delegates to setServerUrl, so a null or empty url leaves mUrl null until a later call
        // sets it.
        setServerUrl(url);
    }
    
    /**
     * 设置URL
     * @param url 用户指定url
     */
    void setServerUrl(String url) {
        // A null or empty argument keeps the previous mUrl instead of clearing it.
        if (!TextUtils.isEmpty(url)) {
            mUrl = url;
        }
        // Only logs, including the caller, when no usable URL is stored; getUrl will later fail on
        // a null mUrl unless it is given its own URL.
        if (mUrl == null || mUrl.length() == 0) {
            MapLog.logd("mUrl=" + mUrl + ", url=" + url);
            MapLog.logdcaller();
        }
    }
    
    /**
     * 根据指纹列表信息, 定位建筑物
     * @param infolist 一批wifi的指纹
     * @param handler 结果回调Handler
     * @return 错误码
     */
    int locatingBuilding(final ArrayList<LocatingInfo.ScanInfo> infolist, final LocatingHandler handler) {
        // The packet is built on the caller's thread before posting, so the scan list is read here
        // and not on the network thread.
        final byte[] buffer = locatingBuildingEncode(infolist); // 上传数据编码
        
        // Signal "2" in the URL matches packet type 2 written by locatingBuildingEncode.
        post(getUrl(mUrl, "", "2"), buffer, new LocatingHandler() {
            @Override
            public void handleMessage(Message msg) {
                // Only HTTP response messages are handled; any other message reaching this handler
                // is dropped.
                if (msg.what == msgHttpResponse) {
                    String building = ""; // 回复获取的定位结果, 并不是最终定位结果
                    byte[] buf = getMessageBytes(msg); // 获取响应数据
                    List<String> buildings = locatingBuildingDecode(buf); // 回复解码
                    // Only the first building id is forwarded; an empty reply, a negative server
                    // code or a decode failure all leave building as the empty string.
                    if (buildings.size() > 0) {
                        building = buildings.get(0);
                    }
                    MapLog.logd("buildings:" + buildings.size() + ",building:" + building);
                    
                    // 最终建筑物定位在handler中执行
                    handler.send(msgLocatingBuilding, getMessageReturnCode(msg), building);
                }
            }
        });
        // Always 0; the real outcome reaches handler later as msgLocatingBuilding.
        return 0;
    }
    
    /**
     * 根据指纹列表信息, 定位
     * @param bid 前面定位的建筑物有可能不准确
     * @param infolist 一批wifi的指纹
     * @param handler 结果回调Handler
     * @return 错误码
     */
    int locating(String bid, final ArrayList<LocatingInfo.ScanInfo> infolist, final LocatingHandler handler) {
        MapLog.logd("locating:" + infolist.size());
        
        // bid is sent twice: inside the packet body here and as the poi parameter of the URL
        // below.
        final byte[] buffer = locatingEncode(bid, infolist); // 上传数据编码
        post(getUrl(mUrl, bid, "3"), buffer, new LocatingHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == msgHttpResponse) {
                    byte[] buf = getMessageBytes(msg); // 获取响应数据
                    
                    ArrayList<LocatingResult> results = new ArrayList<LocatingResult>();
                    int rc = getMessageReturnCode(msg); // 错误码
                    // The body is decoded only when the transport succeeded; otherwise the
                    // transport error is forwarded with an empty result list.
                    if (rc == 0) {
                        // locatingDecode returns 1 for an empty body, the server's negative code
                        // when it is negative, and 0 otherwise, even if parsing stopped partway.
                        rc = locatingDecode(buf, results); // 回复解码
                        // The three known negative codes become separate message types sent with
                        // rcOK, so handlers treat them as answers rather than errors.
                        if (rc == LOCATING_NOT_HERE) {
                            handler.send(msgLocatingNotHere, rcOK, results);
                        } else if (rc == LOCATING_NOT_SURE) {
                            handler.send(msgLocatingNotSure, rcOK, results);
                        } else if (rc == LOCATING_NOT_KNOW) {
                            handler.send(msgLocatingNotKnow, rcOK, results);
                        } else {
                            // Reached with rc 0 (results decoded), 1 (empty body, empty list) or
                            // any negative code other than -1, -2 and -3, which is passed through
                            // unchanged.
                            handler.send(msgLocatingResult, rc, results);
                        }
                    } else {
                        handler.send(msgLocatingResult, rc, results);
                    }
                }
            }
        });
        
        return 0;
    }
    
    /**
     * 投递http请求
     * @param url 完整url
     * @param buffer POST最终编码好的数据
     * @param handler 回复处理handler
     * @return 错误码
     */
    int post(String url, byte[] buffer, final LocatingHandler handler) {
        // The plain packet is logged before the body is transformed below, so logs show the
        // unencoded frame.
        MapLog.logd(buffer);
        // buffer[5] is the last byte of the big-endian version int at offsets 2 to 5, which every
        // encoder here sets to 1.
        MapLog.logd("Request mUrl=" + url + ", buffer.length=" + buffer.length + ", buffer[1]=" + mActionNames[buffer[1]] + ", buffer[5]=" + buffer[5]);
        MapLog.logd(buffer);
        
        // Both the URL and the body are transformed by MapUtils before sending; the server
        // receives only these transformed forms.
        url = MapUtils.amapEncodeUrl(url);
        buffer = MapUtils.amapEncodeBody(buffer);
        // Returns postThread's result, which is always 0.
        return postThread(url, buffer, handler);
    }
    
    /**
     * Http线程
     * @param url 完整url
     * @param buffer POST最终编码好的数据
     * @param handler 回复处理handler
     * @return 错误码
     */
    int postThread(final String url, final byte[] buffer, final LocatingHandler handler) {
        // Each request runs on its own new thread, and every outcome, success or failure, is
        // reported to handler as exactly one msgHttpResponse.
        new Thread() {
            @Override
            public void run() {
                // The outer try covers URL parsing and openConnection, which happen before conn
                // exists; the inner try covers everything that needs conn.
                try {
                    MapLog.logd("Request mUrl=" + url + ", buffer.length=" + buffer.length + ", buffer[1]=" + mActionNames[buffer[1]] + ", buffer[5]=" + buffer[5]);
                    MapLog.logd(buffer);
                    URL httpurl = new URL(url);
                    HttpURLConnection conn = (HttpURLConnection) httpurl.openConnection();
                    try {
                        // Ten-second limits for both connecting and each read, so a stalled server
                        // ends in the inner catch as rcNetworkError.
                        conn.setReadTimeout(10 * 1000);
                        conn.setConnectTimeout(10 * 1000);
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setDoInput(true);
                        conn.setUseCaches(false);
                        conn.setInstanceFollowRedirects(true);
                        conn.setRequestProperty("Accept-Language", "zh-CN");
                        conn.setRequestProperty("Charset", "UTF-8");
                        conn.setRequestProperty("Connection", "Keep-Alive");
                        // Writing the body opens the connection, so the connect call below has no
                        // further effect.
                        OutputStream out = conn.getOutputStream();
                        out.write(buffer);
                        out.close();
                        conn.connect();
                        int code = conn.getResponseCode();
                        // Any status other than 200 is reported as rcServerError with an empty
                        // body, and the reply is not read.
                        if (code != HttpURLConnection.HTTP_OK) {
                            conn.disconnect();
                            handler.send(msgHttpResponse, rcServerError, new byte[0]);
                            return;
                        } else {
                            MapLog.logd("code=" + code);
                        }
                        // The reply starts with an 8-byte header: a four-byte int that is skipped
                        // here and a four-byte length.
                        int len = 8;
                        byte[] buf = new byte[len];
                        InputStream in = conn.getInputStream(); // http返回包数据
                        // A single read is used for the header, so fewer than 8 bytes, or -1 at
                        // end of stream, fall into the branch below.
                        len = in.read(buf, 0, len);
                        if (len < 8) {
                            MapLog.logd("Response mUrl=" + url + ", buffer.length=" + buffer.length + ", buffer[1]=" + mActionNames[buffer[1]] + ", len=" + len + ", " + in.available());
                            MapLog.logd(buf);
                            // A short header with nothing more available counts as an empty
                            // successful reply (rcOK, zero bytes); decoders treat it as "no data".
                            handler.send(msgHttpResponse, in.available() == 0 ? rcOK : rcServerError, new byte[0]);
                            in.close();
                            conn.disconnect();
                            return;
                        }                      
                        // ByteBuffer.wrap reads big-endian, which matches the byte order the
                        // encoders use.
                        ByteBuffer bb = ByteBuffer.wrap(buf);
                        bb.getInt(); //包类型
                        // Buffer size = length field + 8 header bytes + 4. For example, a length
                        // field of 100 gives totalLen 112, and the 8 header bytes stay at the
                        // front of the delivered buffer.
                        int totalLen = bb.getInt() + 8 + 4; // 总长度
                        MapLog.logd("len=" + totalLen + ", code=" + code);
                        // Replies declaring more than 1 MiB (1048576 bytes) are refused as
                        // rcServerError without reading their body.
                        if (totalLen > 1024 * 1024) { 
                            MapLog.logd("Response mUrl=" + url + ", buffer.length=" + buffer.length + ", buffer[1]=" + mActionNames[buffer[1]] + ", len=" + totalLen);
                            MapLog.logd(buf);
                            handler.send(msgHttpResponse, rcServerError, new byte[0]);
                        } else {
                            // n starts at 8 because the header bytes are already in buf; copyOf
                            // grows buf to totalLen while keeping them.
                            int n = 8;
                            buf = MapUtils.copyOf(buf, totalLen);
                            // Reads until totalLen bytes are in or the stream ends; read may
                            // return fewer bytes than asked, hence the loop.
                            while (n < totalLen) {
                                int m = in.read(buf, n, totalLen - n);        
                                if (m <= 0) {
                                    break;
                                }
                                n += m;
                            }
                            // Trims to the bytes actually received, so a reply cut short is still
                            // delivered with rcOK, just shorter than declared.
                            buf = MapUtils.copyOf(buf, n);
                            in.close();
                            MapLog.logd("Response mUrl=" + url + ", buffer[1]=" + mActionNames[buffer[1]] + ", code=" + code + ", length=" + buf.length + ", len=" + totalLen);
                            MapLog.logd(buf);
                            // The delivered bytes include the header, so each decoder's first
                            // getInt reads the four bytes skipped above as its reply code.
                            handler.send(msgHttpResponse, rcOK, buf);
                        }
                    } catch (Throwable e) {
                        MapLog.logd(e);
                        MapLog.logd("Response mUrl=" + url + ", buffer.length=" + buffer.length + ", buffer[1]=" + mActionNames[buffer[1]]);
                        // Any failure after opening, such as a timeout or a stream error, becomes
                        // rcNetworkError with an empty body.
                        handler.send(msgHttpResponse, rcNetworkError, new byte[0]);
                    } finally {
                        // Runs on every exit from the inner try, including the early returns
                        // above.
                        conn.disconnect();
                    }
                } catch (Throwable e) {
                    MapLog.logd(e);
                    MapLog.logd("Response mUrl=" + url + ", buffer.length=" + buffer.length + ", buffer[1]=" + mActionNames[buffer[1]]);
                    // Failures before a connection exists are also reported as rcNetworkError, so
                    // the caller always gets a reply message.
                    handler.send(msgHttpResponse, rcNetworkError, new byte[0]);
                }
            }
        }.start();
        
        // Returns at once; the thread reports the result later.
        return 0;
    }
    
    /**
     * 定位建筑物请求数据编码
     * @param infolist 定位指纹信息
     * @return 二进制array
     */
    byte[] locatingBuildingEncode(ArrayList<LocatingInfo.ScanInfo> infolist) {
        // Capacity allows 10 bytes per scan entry plus 1024 for the fixed fields; writing past it
        // makes ByteBuffer throw.
        ByteBuffer buffer = ByteBuffer.allocate(infolist.size() * 10 + 1024);
        // Type 2 is also the value byte 1 carries, which selects the "2:LocatingBuilding" log
        // label.
        buffer.putShort((short)2); // type
        buffer.putInt(1); // 版本号
        // Placeholder for the frame length, filled in once the body is complete.
        buffer.putShort((short)0); // len
        buffer.put((byte)0);
        
        buffer.put((byte)0);
        buffer.put((byte)0);
        buffer.put((byte)0);
        
        // MapUtils.put writes each device string using its own encoding.
        MapUtils.put(buffer, MapUtils.getImei());
        MapUtils.put(buffer, MapUtils.getImsi());
        
        // The device's own Wi-Fi MAC fills two consecutive fields.
        buffer.put(LocatingInfo.encodeMac(MapUtils.getWifiAddress())); // mac
        buffer.put(LocatingInfo.encodeMac(MapUtils.getWifiAddress()));
        buffer.put((byte)0); // 电话号码
        buffer.put((byte)0); // 电话运营商
        // The count is one byte, so it represents lists of up to 255 entries.
        buffer.put((byte)infolist.size()); // Mac数量
        for (Iterator<LocatingInfo.ScanInfo> iterator = infolist.iterator(); iterator.hasNext();) {
            LocatingInfo.ScanInfo scanInfo = iterator.next();
            buffer.put(LocatingInfo.encodeMac(scanInfo.mMac));
            // Each entry is the encoded MAC, the signal level cut to one byte, and a zero byte.
            buffer.put((byte)scanInfo.mLevel);
            buffer.put((byte)0);
            MapLog.logd("mac=" + scanInfo.mMac + "(" + LocatingInfo.macString(scanInfo.mMac) + ")");
        }
        buffer.put((byte)0);
        buffer.putLong(0); // 无效字段
        
        // Length = bytes after the 8-byte header plus the check byte still to come. For example,
        // at position 60 it stores 53: 52 body bytes + 1. It must be patched before the checksum,
        // which covers these two bytes.
        buffer.putShort(6, (short)(buffer.position() - 8 + 1)); // 长度
        // The check byte is the XOR of everything written so far, including the patched length.
        buffer.put(getCheckData(buffer)); // 校验码
        
        // Returns only the written part of the larger backing array.
        return MapUtils.copyOf(buffer.array(), buffer.position());
    }
    
    /**
     * 计算校验码
     * @param buffer 二进制array
     * @return 校验码
     */
    byte getCheckData(ByteBuffer buffer) {
        // XOR of bytes 0 up to position-1, read with absolute gets so the position is not moved.
        // For example, 0x00, 0x02, 0x00 gives 0x02; an empty buffer gives 0.
        byte data = 0;
        for (int i = 0; i < buffer.position(); i++) {
            data ^= buffer.get(i);
        }
        
        return data;
    }
    
    /**
     * 定位请求数据编码
     * @param bid 建筑物id
     * @param infolist 定位指纹信息
     * @return 二进制array
     */
    byte[] locatingEncode(String bid, ArrayList<LocatingInfo.ScanInfo> infolist) {
        // Same frame as the building request, but with type 3 and the building id in place of the
        // device fields.
        ByteBuffer buffer = ByteBuffer.allocate(infolist.size() * 10 + 1024);
        buffer.putShort((short)3); // type
        buffer.putInt(1); // 版本号
        buffer.putShort((short)0); // len
        
        MapUtils.put(buffer, bid); // bid
        MapLog.logd("bid=" + bid);
        buffer.put((byte)infolist.size()); // Mac数量
        for (Iterator<LocatingInfo.ScanInfo> iterator = infolist.iterator(); iterator.hasNext();) {
            LocatingInfo.ScanInfo scanInfo = iterator.next();
            buffer.put(LocatingInfo.encodeMac(scanInfo.mMac));
            buffer.put((byte)scanInfo.mLevel);
            buffer.put((byte)0);
        }
        buffer.put((byte)0);
        buffer.putLong(0); // 无效字段
        
        buffer.putShort(6, (short)(buffer.position() - 8 + 1)); // 长度
        buffer.put(getCheckData(buffer)); // 校验码
        
        return MapUtils.copyOf(buffer.array(), buffer.position());
    }
    
    /**
     * 定位回复数据解码
     * @param buf 回复数据
     * @param results 解码后的定位结果列表
     * @return 错误码, 负值为服务器返回码;0正常;1无回复数据
     */
    int locatingDecode(byte[] buf, ArrayList<LocatingResult> results) {
        // An empty body, including the empty-success case from postThread, returns 1 and adds no
        // results.
        if (buf == null || buf.length == 0) {
            return 1;
        }
        
        int r = 0;
        try {
            ByteBuffer buffer = ByteBuffer.wrap(buf);
            // The first int is the reply code; any negative value is returned as is for locating
            // to map.
            r = buffer.getInt();
            if (r < 0) {
                MapLog.logd("r=" + r);
                return r;
            }
            buffer.getInt(); // 定位数据版本
            // The count is a signed byte, so values above 127 read as negative and the loop adds
            // nothing.
            int count = buffer.get();
            for (int i = 0; i < count; i++) {
                LocatingResult result = new LocatingResult();
                // Each result record is 22 bytes: two doubles, a short and a float, in that order.
                result.x = buffer.getDouble();
                result.y = buffer.getDouble();
                result.z = buffer.getShort();
                result.r = buffer.getFloat();
                results.add(result);
            }
            
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        return 0;
    }
    
    /**
     * 建筑物定位回复数据解码
     * @param buf 回复数据
     * @return 建筑物id列表
     */
    List<String> locatingBuildingDecode(byte[] buf) {
        // Never returns null; on an empty body, a negative code or a parse error the list holds
        // whatever was read so far.
        List<String> result = new ArrayList<String>();
        if (buf == null || buf.length == 0) {
            return result;
        }
        
        int r = 0;
        try {
            ByteBuffer buffer = ByteBuffer.wrap(buf);
            r = buffer.getInt();
            if (r < 0) {
                MapLog.logd("r=" + r);
                return result;
            }
            buffer.getInt(); // 定位数据版本
            int count = buffer.get();
            MapLog.logd("count=" + count);
            for (int i = 0; i < count; i++) {
                // Each id has a one-byte length prefix and is decoded with the platform default
                // charset.
                byte[] b = new byte[buffer.get()];
                buffer.get(b);
                String bid = new String(b);
                result.add(bid);
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        return result;
    }
    
    /**
     * 根据变化的Mac获取对应的定位指纹
     * @param bdata 建筑物定位数据类
     * @param infolist 变化的Mac列表
     * @return 二进制array
     */
    byte[] getDataByMacEncode(LocatingData.LocatingBuildingData bdata, ArrayList<LocatingInfo.ScanInfo> infolist) {
        // Returns null when the building or its id is missing; getDataByMac then reports an empty
        // result without any request.
        if (bdata == null || bdata.mBid == null) {
            return null;
        }
        // Capacity allows 10 bytes per scan entry plus 1024 for the fixed fields.
        ByteBuffer buffer = ByteBuffer.allocate(infolist.size() * 10 + 1024);
        buffer.putShort((short)0); // type
        buffer.putInt(1); // 版本号
        buffer.putShort((short)0); // len
        
        // IMEI and building id are each sent with a one-byte length prefix, using the platform
        // default charset.
        byte[] imei = MapUtils.getImei().getBytes();
        buffer.put((byte)imei.length);
        buffer.put(imei);
        
        byte[] building = bdata.mBid.getBytes();
        buffer.put((byte)building.length);
        buffer.put(building);

        buffer.putInt(65); // Mac版本
        buffer.put(LocatingInfo.encodeMac(MapUtils.getWifiAddress()));
        // Remembers where the four-byte entry count goes; it is overwritten below with the number
        // of entries actually written.
        int pos = buffer.position();
        buffer.putInt(infolist.size()); // placeholder
        
        MapLog.logd("bdata.mMacMap.size()=" + bdata.mMacMap.size());
        int n = 0;
        for (Iterator<LocatingInfo.ScanInfo> iterator = infolist.iterator(); iterator.hasNext();) {
            LocatingInfo.ScanInfo scanInfo = iterator.next();
            LocatingData.LocatingMacData macdata = bdata.mMacMap.get(scanInfo.mMac, null);
            // With an empty MAC map every scanned MAC is requested. Otherwise only MACs already in
            // the map with no data (mLength <= 0) are sent, and unknown MACs are skipped. For
            // example, a map with A (length 0) and B (length 120) and a scan of A, B and C sends
            // only A.
            if (bdata.mMacMap.size() == 0 ||
                    (macdata != null && macdata.mLength <= 0)) {
                n++;
                buffer.put(LocatingInfo.encodeMac(scanInfo.mMac));
                buffer.put((byte)scanInfo.mLevel);
            }
        }
        MapLog.logd("n=" + n);
        // Nothing to request gives null, so no empty request is ever posted.
        if (n == 0) {
            return null;
        }
        // Absolute put at the saved position; the write position stays at the end of the entries.
        buffer.putInt(pos, n);
        
        buffer.putLong(0); // 无效字段
        buffer.putShort(6, (short)(buffer.position() - 8 + 1)); // 长度
        buffer.put(getCheckData(buffer)); // 校验码
        
        return MapUtils.copyOf(buffer.array(), buffer.position());
    }
    
    /**
     * 指定Mac获取的定位指纹数据解码
     * @param buf 回复解码
     * @return 一批指定Mac的定位指纹
     */
    ArrayList<LocatingData.LocatingMacData> getDataByMacDecode(byte[] buf) {
        ArrayList<LocatingData.LocatingMacData> result = new ArrayList<LocatingData.LocatingMacData>();
        if (buf == null || buf.length == 0) {
            MapLog.logd("buf=" + buf);
            return result;
        }
        
        // Reply layout after the code: total length, version and entry count as ints. Each entry
        // is then an int name length, the name, an int compressed length and the compressed bytes.
        int r = 0; // 共4个字节
        try {
            ByteBuffer buffer = ByteBuffer.wrap(buf);
            r = buffer.getInt();
            if (r < 0) {
                MapLog.logd("r=" + r);
                return result;
            }
            
            int len = buffer.getInt(); // 总长度
            int v = buffer.getInt(); // 版本号
            int count = buffer.getInt(); // Mac数量
            MapLog.logd("count=" + count + ", len=" + len);
            for (int i = 0; i < count; i++) {
                byte[] b = new byte[buffer.getInt()]; // filename长度
                buffer.get(b); // filename
                String m = new String(b); // Mac字符串
                // The entry name is a file name; the ".zip" suffix is removed and the rest is
                // parsed as the MAC.
                long mac = LocatingInfo.encodeMacLong(m.replace(".zip", ""));
                
                // len is reused here for each entry's compressed size; the total length read above
                // is only logged.
                len = buffer.getInt(); // 压缩后数据的长度
                
                // 以下是解压
                MapLog.logd("i=" + i + ", mac=" + m + ", len=" + len + ", buffer.remaining()=" + buffer.remaining() + ", buffer.position()=" + buffer.position());
                // Entries with zero compressed length are skipped, so the list can be shorter than
                // the count.
                if (len != 0) {
                    b = new byte[len];
                    buffer.get(b); // 压缩的Mac定位指纹数据
                    b = MapZip.unzip(b); // 解压
                    MapLog.logd("mac=" + LocatingInfo.macString(mac) + ", ziplen=" + len + ", length=" + b.length);
                    LocatingData.LocatingMacData data = new LocatingData.LocatingMacData(mac, b);
                    result.add(data);
                }
            }       
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        return result;
    }
    
    /**
     * 获取变化的Mac列表的定位指纹数据
     * @param bdata 建筑物定位数据类
     * @param infolist 变化的Mac列表
     * @param handler 回调handler
     * @return 错误码
     */
    int getDataByMac(final LocatingData.LocatingBuildingData bdata, final ArrayList<LocatingInfo.ScanInfo> infolist, final LocatingHandler handler) {
        
        byte[] buffer = getDataByMacEncode(bdata, infolist); // 上传数据编码
        
        // When there is nothing to request, an empty list with rcOK is sent at once from the
        // caller's thread.
        if (buffer == null) {
            ArrayList<LocatingData.LocatingMacData> result = new ArrayList<LocatingData.LocatingMacData>();
            handler.send(msgDataByMac, rcOK, result);
        } else {
            // Off Wi-Fi the download is skipped and message code 20 is sent instead, unless the
            // method is WIFI_OFFLINE.
            if (!MapUtils.isWifi() && mMethod != LocatingManager.LocatingMethod.WIFI_OFFLINE) {
                MapLog.logd("infolist.size()=" + infolist.size() + ", MapUtils.isWifi()=" + MapUtils.isWifi());
                handler.sendEmptyMessage(20);
                return 0;
            }    
            // Signal "0" matches packet type 0 from getDataByMacEncode.
            post(getUrl(mUrl, bdata.mBid, "0"), buffer, new LocatingHandler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == msgHttpResponse) {
                        byte[] buf = getMessageBytes(msg); // 获取响应数据
                        ArrayList<LocatingData.LocatingMacData> result = getDataByMacDecode(buf); // 回复解码
                        
                        handler.send(msgDataByMac, getMessageReturnCode(msg), result);
                    } else {
                        // Other messages are passed on as copies, because a Message that is being
                        // dispatched cannot be sent again as is.
                        handler.sendMessage(Message.obtain(msg));
                    }
                }
            });
        }
        
        return 0;
    }
    
    /**
     * 获取版本的定位指纹数据请求编码
     * @param bdata 建筑物定位数据类
     * @return 二进制array
     */
    byte[] getDataVersionByMacEncode(LocatingData.LocatingBuildingData bdata) {
        // A building that already holds data (mLength > 0) needs no version check; null makes
        // getDataVersionByMac return bdata unchanged.
        if (bdata.mLength > 0) {
            return null;
        }
        // Fixed 1024-byte capacity: IMEI, building id and the fixed fields must fit in it.
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        buffer.putShort((short)1); // type
        buffer.putInt(1); // 版本号
        buffer.putShort((short)0); // len
        
        byte[] imei = MapUtils.getImei().getBytes();
        buffer.put((byte)imei.length);
        buffer.put(imei);
        
        byte[] building = bdata.mBid.getBytes();
        buffer.put((byte)building.length);
        buffer.put(building);

        // The local fingerprint version and algorithm are sent so the reply can describe the
        // server's copy.
        buffer.putInt(bdata.mVersion); // 定位指纹消息包版本
        buffer.put((byte)bdata.mAlgorithm); // 定位指纹消息包类型     
        
        buffer.put((byte)(bdata.mLength > 0 ? 1 : 0)); // 数据包是否已经存在
        buffer.putLong(0); // 无效字段
        buffer.putShort(6, (short)(buffer.position() - 8 + 1)); // 长度
        buffer.put(getCheckData(buffer)); // 校验码
        
        MapLog.logd("bdata.mLength > 0 ? 1 : 0 = " + (bdata.mLength > 0 ? 1 : 0) + ", bdata.mVersion=" + bdata.mVersion);
        return MapUtils.copyOf(buffer.array(), buffer.position());
    }
    
    /**
     * 获取版本的定位指纹数据回复数据解码
     * @param buf 回复数据
     * @return 建筑物定位数据
     */
    LocatingData.LocatingBuildingData getDataVersionByMacDecode(byte[] buf) {
        // Always returns a non-null object; on failure its id is empty and mOnline is left unset
        // by this method.
        LocatingData.LocatingBuildingData result = new LocatingData.LocatingBuildingData("");
        
        if (buf == null || buf.length == 0) {
            MapLog.logd("buf=" + buf);
            return result;
        }
        
        int r = 0; // 共4个字节
        try {
            ByteBuffer buffer = ByteBuffer.wrap(buf);
            r = buffer.getInt();
            if (r < 0) {
                MapLog.logd("r=" + r);
                return result;
            }
            int v = buffer.getInt(); // 版本号
            // A positive byte means the server holds this building, and the id, version, algorithm
            // and data follow.
            result.mOnline = buffer.get(); // 服务器是否存在此建筑物数据
            if (result.mOnline > 0) {
                byte[] b = new byte[buffer.get()];
                buffer.get(b);
                result.mBid = new String(b);
                result.mVersion = buffer.getInt(); // 定位指纹消息包版本
                result.mAlgorithm = buffer.get(); // 定位指纹消息包类型             
                
                // Everything after the algorithm byte is kept in mData and parsed by the building
                // data's own decode.
                result.mData = MapUtils.copyOf(buf, buffer.position(), buf.length);
                result.decode(result.mData);
            }
            
            MapLog.logd("count=" + result.mCount + ", mLength=" + result.mLength + ", " + buf.length + ", " + buffer.position());     
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        return result;
    }
    
    /**
     * 获取版本的定位指纹数据主接口
     * @param bdata 建筑物定位数据
     * @param handler 回调handler
     * @return 错误码
     */
    int getDataVersionByMac(final LocatingData.LocatingBuildingData bdata, final LocatingHandler handler) {
        
        byte[] buffer = getDataVersionByMacEncode(bdata); // 上传数据编码
        
        // With no request needed, the caller's bdata is returned as is with rcOK, from the calling
        // thread.
        if (buffer == null) {
            handler.send(msgDataVersion, rcOK, bdata);
        } else {
            // Signal "1" matches packet type 1.
            post(getUrl(mUrl, bdata.mBid, "1"), buffer, new LocatingHandler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == msgHttpResponse) {
                        byte[] buf = getMessageBytes(msg); // 获取响应数据
                        LocatingData.LocatingBuildingData result = getDataVersionByMacDecode(buf); // 回复解码

                        MapLog.logd("getDataVersionByMacDecode:" + result.mCount);
                        
                        handler.send(msgDataVersion, getMessageReturnCode(msg), result);
                    }
                }
            });
        }
        
        return 0;
    }
    
    /**
     * Builds a request URL from a base URL, an optional building id and an action signal; an empty
     * url falls back to mUrl, which must then be set.
     */
    String getUrl(String url, String bid, String signal) {
        if (TextUtils.isEmpty(url)) {
            url = mUrl;
        }
        url += url.indexOf("?") > 0 ? "&" : "?";
        if (!TextUtils.isEmpty(bid)) {
            // The building id is added as is, followed by "&", before the sub-version.
            url += "poi=" + bid + "&";
        }
        // The sub-version and the signal are joined with nothing between them. For example, bid B1
        // and signal "3" end in "?poi=B1&" + sub-version + "3".
        url += LocatingManager.getSubVersion() + signal;
        return url;
    }
    
    
    /**
     * 根据指纹列表信息, 定位建筑物
     * @param infolist 一批wifi的指纹
     * @param handler 结果回调Handler
     * @return 错误码
     */
    int locatingBuildings(final ArrayList<LocatingInfo.ScanInfo> infolist, final LocatingHandler handler) {
        final byte[] buffer = locatingBuildingsEncode(infolist); // 上传数据编码
        
        MapLog.logd(buffer);
        
        // Signal "5" matches packet type 5 from locatingBuildingsEncode.
        post(getUrl(mUrl, "", "5"), buffer, new LocatingHandler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == msgHttpResponse) {
                    String building = ""; // 回复获取的定位结果, 并不是最终定位结果
                    byte[] buf = getMessageBytes(msg); // 获取响应数据
                    ArrayList<LocatingResult.LocatingBuildingsResult> buildings = locatingBuildingsDecode(buf); // 回复解码
                    if (buildings.size() > 0) {
                        building = buildings.get(0).bid;
                    }
                    
                    // str is built only for the log line below.
                    String str = building;
                    
                    for (LocatingResult.LocatingBuildingsResult b : buildings) {
                        str += "\n" + b.toString();
                    }
                    
                    MapLog.logd("buildings:" + buildings.size() + ", building:" + building + ", str=" + str);
                    // Message code 28 carries the transport return code, the first building id as
                    // its string and the full result list as its data.
                    Message msg2 = obtainMessage(28);
                    setMessageReturnCode(msg2, getMessageReturnCode(msg));
                    setMessageString(msg2, building);
                    setMessageData(msg2, buildings);
                    handler.sendMessage(msg2);
                }
            }
        });
        return 0;
    }
    
    /**
     * 定位建筑物请求数据编码
     * @param infolist 定位指纹信息
     * @return 二进制array
     */
    byte[] locatingBuildingsEncode(ArrayList<LocatingInfo.ScanInfo> infolist) {
        // Same layout as locatingBuildingEncode except for type 5.
        ByteBuffer buffer = ByteBuffer.allocate(infolist.size() * 10 + 1024);
        buffer.putShort((short)5); // type
        buffer.putInt(1); // 版本号
        buffer.putShort((short)0); // len
        buffer.put((byte)0);
        
        buffer.put((byte)0);
        buffer.put((byte)0);
        buffer.put((byte)0);
        
        MapUtils.put(buffer, MapUtils.getImei());
        MapUtils.put(buffer, MapUtils.getImsi());
        
        buffer.put(LocatingInfo.encodeMac(MapUtils.getWifiAddress())); // mac
        buffer.put(LocatingInfo.encodeMac(MapUtils.getWifiAddress()));
        buffer.put((byte)0); // 电话号码
        buffer.put((byte)0); // 电话运营商
        buffer.put((byte)infolist.size()); // Mac数量
        for (Iterator<LocatingInfo.ScanInfo> iterator = infolist.iterator(); iterator.hasNext();) {
            LocatingInfo.ScanInfo scanInfo = iterator.next();
            buffer.put(LocatingInfo.encodeMac(scanInfo.mMac));
            buffer.put((byte)scanInfo.mLevel);
            buffer.put((byte)0);
            MapLog.logd("mac=" + scanInfo.mMac + "(" + LocatingInfo.macString(scanInfo.mMac) + ")");
        }
        buffer.put((byte)0);
        buffer.putLong(0); // 无效字段
        
        buffer.putShort(6, (short)(buffer.position() - 8 + 1)); // 长度
        buffer.put(getCheckData(buffer)); // 校验码
        
        return MapUtils.copyOf(buffer.array(), buffer.position());
    }
    
    /**
     * 多建筑物定位回复数据解码
     * @param buf 回复数据
     * @return 建筑物定位结果列表
     */
    ArrayList<LocatingResult.LocatingBuildingsResult> locatingBuildingsDecode(byte[] buf) {
        // Never returns null; empty, negative-code and malformed replies give an empty or partial
        // list.
        ArrayList<LocatingResult.LocatingBuildingsResult> result = new ArrayList<LocatingResult.LocatingBuildingsResult>();
        
        if (buf == null || buf.length == 0) {
            return result;
        }
        
        int r = 0;
        try {
            ByteBuffer buffer = ByteBuffer.wrap(buf);
            r = buffer.getInt();
            if (r < 0) {
                MapLog.logd("r=" + r);
                return result;
            }
            buffer.getInt(); // 定位数据版本
            // Signed one-byte count; values above 127 read as negative and give no entries.
            int count = buffer.get();
            MapLog.logd("count=" + count);
            for (int i = 0; i < count; i++) {
                LocatingResult.LocatingBuildingsResult building = new LocatingResult.LocatingBuildingsResult();
                // Each entry is a one-byte id length, the id bytes, a short count, then one byte
                // each for percent and level.
                byte[] b = new byte[buffer.get()];
                buffer.get(b);
                building.bid = new String(b);
                building.count = buffer.getShort();
                building.percent = buffer.get();
                building.level = buffer.get();
                result.add(building);
            }
        } catch (Throwable e) {
            MapLog.logd(e);
        }
        
        return result;
    }
}
