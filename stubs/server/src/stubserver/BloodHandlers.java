package stubserver;

import static stubserver.Store.str;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the app's backend: the blood centre (donor profile, donations, test results, inventory,
 * collection and supply publicity) from the sections blood_donors, blood_donations, blood_tests,
 * blood_stock and blood_supplies of data.json.
 */
public class BloodHandlers {
    private static final String[] TYPES = {"a", "b", "ab", "o"};

    public static void register(Map<String, Handler> h) {
        h.put("BS001", (head, b, u, s) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> d : donors(s, b)) {
                Map<String, Object> row = new LinkedHashMap<>(d);
                double[] sum = new double[4];
                String last = "";
                for (Map<String, Object> don : s.select("blood_donations", "dor_id", str(d.get("dor_id")))) {
                    int k = "单采".equals(str(don.get("don_what"))) ? 2 : 0;
                    sum[k]++;
                    sum[k + 1] += Double.parseDouble(str(don.get("blood_amount")));
                    if (str(don.get("don_date")).compareTo(last) > 0) {
                        last = str(don.get("don_date"));
                        row.put("don_last_what", don.get("don_what"));
                    }
                }
                String[] keys = {"don_blood_num", "don_blood_amount", "don_aphe_num", "don_aphe_amount"};
                for (int i = 0; i < 4; i++) row.put(keys[i], sum[i]);
                row.put("don_last_date", last);
                list.add(row);
            }
            Map<String, Object> out = new HashMap<>();
            out.put("list", list);
            if (list.size() == 1) for (String k : new String[] {"don_status", "bld_don_date", "aphe_don_date"}) out.put(k, list.get(0).remove(k));
            return out;
        });
        h.put("BS002", (head, b, u, s) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> d : donors(s, b)) list.addAll(s.select("blood_donations", "dor_id", str(d.get("dor_id"))));
            return Collections.singletonMap("list", list);
        });
        h.put("BS003", (head, b, u, s) -> {
            Map<String, Object> last = null;
            for (Map<String, Object> d : donors(s, b))
                for (Map<String, Object> t : s.select("blood_tests", "dor_id", str(d.get("dor_id"))))
                    if (last == null || str(t.get("test_date")).compareTo(str(last.get("test_date"))) > 0) last = t;
            if (last == null) throw new Fail("11", "没有检验信息");
            return new HashMap<>(last);
        });
        h.put("BS006", (head, b, u, s) -> {
            Map<String, Map<String, Object>> stations = new LinkedHashMap<>();
            for (Map<String, Object> r : s.table("blood_stock")) {
                Map<String, Object> st = stations.computeIfAbsent(str(r.get("blood_station_name")), n -> {
                    Map<String, Object> m = new HashMap<>();
                    m.put("blood_station_name", n);
                    m.put("list", new ArrayList<Map<String, Object>>());
                    return m;
                });
                Map<String, Object> level = new HashMap<>();
                level.put("blood_type", r.get("blood_type"));
                level.put("blood_required", r.get("blood_required"));
                ((List<Map<String, Object>>) st.get("list")).add(level);
            }
            return Collections.singletonMap("list", new ArrayList<>(stations.values()));
        });
        h.put("BS010", (head, b, u, s) -> publicity(s.table("blood_donations"), "don_date", "don_what", "blood_amount", b));
        h.put("BS011", (head, b, u, s) -> publicity(s.table("blood_supplies"), "supply_date", "blood_name", "amount", b));
    }

    /** The donor records of the certificate sent. */
    private static List<Map<String, Object>> donors(Store s, Map<String, Object> b) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> d : s.select("blood_donors", "certificates_num", str(b.get("certificatesNum"))))
            if (str(d.get("certificates_type")).equals(str(b.get("certificatesType")))) out.add(d);
        return out;
    }

    /** Counts and amounts per organisation and kind, by blood group, of the rows dated within startdate..enddate; 单采 in units of 80 ml. */
    private static Map<String, Object> publicity(List<Map<String, Object>> rows, String date, String kind, String amount, Map<String, Object> b) throws Fail {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-M-d HH:mm:ss");
        Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
        try {
            Date from = f.parse(str(b.get("startdate"))), to = f.parse(str(b.get("enddate")));
            for (Map<String, Object> r : rows) {
                Date d = f.parse(str(r.get(date)));
                if (d.before(from) || d.after(to)) continue;
                Map<String, Object> g = groups.computeIfAbsent(str(r.get("org_name")) + "|" + str(r.get(kind)), k -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("org_name", r.get("org_name"));
                    m.put(kind, r.get(kind));
                    for (String t : TYPES) {
                        m.put(t + "_count", 0.0);
                        m.put(t + "_amount", 0.0);
                    }
                    m.put("all_count", 0.0);
                    m.put("all_amount", 0.0);
                    return m;
                });
                double v = Double.parseDouble(str(r.get(amount))) / ("单采".equals(str(r.get(kind))) ? 80 : 1);
                for (String t : new String[] {str(r.get("blood_type")).toLowerCase(), "all"}) {
                    g.put(t + "_count", (Double) g.get(t + "_count") + 1);
                    g.put(t + "_amount", (Double) g.get(t + "_amount") + v);
                }
            }
        } catch (ParseException e) {
            throw new Fail("01", "请求报文参数错误，参数为空等。");
        }
        return Collections.singletonMap("list", new ArrayList<>(groups.values()));
    }
}
