/*
 * Sends a UTF-8 JSON message by POST to the one server address in ConfigsParam.ServerUrlPrefix and
 * folds the outcome into a result map. getPublicMap and getPrivateMap differ only in whether a
 * sessionid header is added, and both go through request, which reads the reply's head to choose
 * the isOK code. getFileStream fetches any URL as text instead. Both paths use read to turn a
 * response stream into a string.
 */
package com.veltanix.utils.network;

import com.veltanix.android.core.AppContext;
import com.veltanix.android.core.ConfigsParam;
import com.veltanix.utils.baseutil.JsonParser;
import com.veltanix.utils.baseutil.StringUtil;
import com.veltanix.utils.error.ErrorUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 与服务端通讯：把 BuildUrlCetner 生成的报文 POST 到 ConfigsParam.ServerUrlPrefix，返回的 map 中
 * isOK 为 0 表示成功，1 业务错误，2 网络或解析异常，3 未登录或登录超时；data 为应答的 head/body，
 * Error 为错误信息，json 为应答原文
 */
public class NetTool {

    /**
     * Milliseconds, set separately for connecting and for reading.
     */
    private static final int TIMEOUT = 15000;

    /** 公用请求，不带会话 */
    public Map<String, Object> getPublicMap(String url) {
        return request(url, null);
    }

    /** 专用请求，带上当前用户的会话 */
    public Map<String, Object> getPrivateMap(String url) {
        // With no logged-in user this behaves exactly like getPublicMap.
        return request(url, AppContext.userSession == null ? null : AppContext.userSession.getSessionId());
    }

    private Map<String, Object> request(String message, String sessionId) {
        Map<String, Object> result = new HashMap<String, Object>();
        // Placeholder reply with empty head and body, so callers can still read data.head and
        // data.body when the request fails before any reply is parsed.
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("head", new HashMap<String, Object>());
        data.put("body", new HashMap<String, Object>());
        result.put("data", data);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(ConfigsParam.ServerUrlPrefix).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (sessionId != null) {
                conn.setRequestProperty("sessionid", sessionId);
            }
            OutputStream out = conn.getOutputStream();
            out.write(message.getBytes("UTF-8"));
            out.close();
            String json = read(conn.getInputStream());
            result.put("json", json);
            Map<String, Object> reply = JsonParser.parserToMap(json);
            Map<String, Object> head = (Map<String, Object>) reply.get("head");
            result.put("data", reply);
            // Compared as text: success needs succflag to come out of the parser as the string
            // "0".
            if ("0".equals(head.get("succflag"))) {
                result.put("isOK", 0);
            } else {
                // String.valueOf turns a missing retcode into the text "null" rather than
                // throwing. Example: retcode "05" with a blank retmsg gives isOK 3 and an Error
                // taken from code2message("05", trcode).
                String retcode = String.valueOf(head.get("retcode"));
                String error = (String) head.get("retmsg");
                result.put("isOK", "05".equals(retcode) ? 3 : 1);
                result.put("Error", StringUtil.isBlank(error) ? ErrorUtils.code2message(retcode, String.valueOf(head.get("trcode"))) : error);
            }
        } catch (Exception e) {
            // Every exception ends here, including one thrown when a reply has no head map, and
            // the exception text is kept under json.
            result.put("isOK", 2);
            result.put("Error", "网络异常，请稍后再试");
            result.put("json", String.valueOf(e));
        }
        return result;
    }

    /** 读取服务器上的文件内容，失败时返回以 "sendText error!" 开头的文字 */
    public static String getFileStream(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            return read(conn.getInputStream());
        } catch (Exception e) {
            // Failures come back as text, not as an exception, so callers have to check for this
            // prefix.
            return "sendText error!" + e;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] bytes = new byte[4096];
        int len;
        while ((len = in.read(bytes)) != -1) {
            buffer.write(bytes, 0, len);
        }
        in.close();
        // The bytes are decoded once, after all chunks are buffered, so a UTF-8 character split
        // across two 4096-byte reads is decoded whole.
        return buffer.toString("UTF-8");
    }
}
