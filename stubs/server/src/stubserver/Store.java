package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.*;

/**
 * Stand-in for the app's backend: its records in memory, one list of rows per section of data.json
 * (users, hospitals, cards, feedback, ...), and the SMS codes it has issued.
 */
public class Store {
    private final Map<String, List<Map<String, Object>>> data;
    private final Map<String, String> sms = new HashMap<>();
    private final Random random = new Random();
    private int seq = 1000;

    public Store(Path file) throws IOException {
        Map<String, List<Map<String, Object>>> d = new Gson().fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8),
                new TypeToken<Map<String, List<Map<String, Object>>>>() {}.getType());
        data = d == null ? new HashMap<>() : d;
    }

    /** The rows of a section (created empty when absent). */
    public synchronized List<Map<String, Object>> table(String name) {
        return data.computeIfAbsent(name, k -> new ArrayList<>());
    }

    /** The rows of a section whose key holds value (compared as strings). */
    public synchronized List<Map<String, Object>> select(String table, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table(table)) if (str(row.get(key)).equals(value)) out.add(row);
        return out;
    }

    /** The first such row, or null. */
    public synchronized Map<String, Object> find(String table, String key, String value) {
        List<Map<String, Object>> rows = select(table, key, value);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public synchronized Map<String, Object> add(String table, Map<String, Object> row) {
        table(table).add(row);
        return row;
    }

    public synchronized String newId() {
        return String.valueOf(++seq);
    }

    public synchronized String random(int digits) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < digits; i++) b.append(random.nextInt(10));
        return b.toString();
    }

    /** The user a request names: by session id (header, then body), else body userobjectid, else yhid. */
    public synchronized Map<String, Object> user(String headerSession, Map<String, Object> body) {
        String[][] keys = {{"sessionid", headerSession}, {"sessionid", str(body.get("sessionid"))},
                {"userobjectid", str(body.get("userobjectid"))}, {"yhid", str(body.get("yhid"))}};
        for (String[] k : keys) {
            Map<String, Object> u = k[1] == null || k[1].isEmpty() ? null : find("users", k[0], k[1]);
            if (u != null) return u;
        }
        return null;
    }

    /** Issues a new 4-digit code for phone and function; it is printed instead of texted. */
    public synchronized String sendSms(String phone, String function) {
        String code = random(4);
        sms.put(phone + "|" + function, code);
        sms.put(phone, code);
        System.out.println("SMS to " + phone + " (" + function + "): " + code);
        return code;
    }

    /** The last code issued for phone and function (function null: for any function), or null. */
    public synchronized String sms(String phone, String function) {
        return sms.get(function == null ? phone : phone + "|" + function);
    }

    /** A scalar as the app reads it: "" for null, whole numbers without ".0". */
    public static String str(Object o) {
        if (o instanceof Double && (Double) o == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o == null ? "" : o.toString();
    }
}
