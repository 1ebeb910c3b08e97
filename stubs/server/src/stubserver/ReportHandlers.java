package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: the reports of a card (lab "lb" 1: S11_01/S11_02, exam "lb" 2:
 * S11_04/S11_05) and the report by barcode ("txm": S11_02 type 2, D004), from the "reports" records.
 */
public class ReportHandlers {
    private static final String[] FIELDS = {"bgdh", "mzbz", "jzch", "hzbh", "zdjg", "sjmd", "bbmc", "sjr", "jyr", "shr", "cjsj", "jysj", "bz", "dyjb", "zb"};

    public static void register(Map<String, Handler> h) {
        h.put("S11_01", (head, b, u, s) -> list(s, b, u, "1"));
        h.put("S11_04", (head, b, u, s) -> list(s, b, u, "2"));
        h.put("S11_02", (head, b, u, s) -> detail(find(s, u, "1", "2".equals(str(b.get("type"))) ? "txm" : "bgdh", b)));
        h.put("S11_05", (head, b, u, s) -> detail(find(s, u, "2", "bgdh", b)));
        h.put("D004", (head, b, u, s) -> {
            b.put("cxhm", b.get("sbm"));
            Map<String, Object> r = find(s, u, null, "txm", b), out = detail(r);
            if (r == null) return out;
            Map<String, Object> hosp = s.find("hospitals", "jgdm", str(r.get("jgdm")));
            out.put("jgdm", r.get("jgdm"));
            out.put("jgmc", hosp == null ? "" : hosp.get("hospitalname"));
            out.put("jzkh", r.get("jzkh"));
            Map<String, Object> items = new LinkedHashMap<>();
            for (String k : new String[] {"xj", "zb", "ym"}) items.put(k, r.get(k) == null ? new ArrayList<>() : r.get(k));
            out.put("items", items);
            return out;
        });
    }

    /** The card's reports of one kind within the days sent (yyyyMMdd), newest first. */
    static Map<String, Object> list(Store s, Map<String, Object> b, Map<String, Object> u, String lb) throws Fail {
        AccountHandlers.need(u);
        String from = str(b.get("starttime")), to = str(b.get("endtime"));
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> r : s.select("reports", "brid", str(b.get("brid")))) {
            String day = str(r.get("jysj")).replace("-", "").substring(0, 8);
            if (lb.equals(str(r.get("lb"))) && str(r.get("brlx")).equals(str(b.get("brlx"))) && str(r.get("jgdm")).equals(str(b.get("jgdm")))
                    && (from.isEmpty() || day.compareTo(from) >= 0) && (to.isEmpty() || day.compareTo(to) <= 0)) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String k : new String[] {"bgdh", "sjmd", "jysj"}) row.put(k, r.get(k));
                list.add(row);
            }
        }
        list.sort((x, y) -> str(y.get("jysj")).compareTo(str(x.get("jysj"))));
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", list);
        return out;
    }

    /** The report of the hospital whose key field holds cxhm (and of the patient brxm, when sent), or null. */
    static Map<String, Object> find(Store s, Map<String, Object> u, String lb, String key, Map<String, Object> b) throws Fail {
        AccountHandlers.need(u);
        String name = str(b.get("brxm"));
        if (str(b.get("cxhm")).isEmpty()) return null;
        for (Map<String, Object> r : s.select("reports", key, str(b.get("cxhm"))))
            if ((lb == null || lb.equals(str(r.get("lb")))) && str(r.get("jgdm")).equals(str(b.get("jgdm"))) && (name.isEmpty() || name.equals(str(r.get("brxm")))))
                return r;
        return null;
    }

    /** The report's fields as the detail reply, empty when there is none (the app says "报告不存在"). */
    static Map<String, Object> detail(Map<String, Object> r) {
        Map<String, Object> out = new LinkedHashMap<>();
        if (r != null) for (String k : FIELDS) out.put(k, r.get(k));
        return out;
    }
}
