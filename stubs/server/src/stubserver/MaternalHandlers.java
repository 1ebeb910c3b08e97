package stubserver;

import static stubserver.Store.str;

import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the app's backend: maternal and child care (address tree, pregnancy and newborn
 * records, care agencies) and the family-planning station finder, from the sections regions,
 * agencies, pregnancies, babies and stations.
 */
public class MaternalHandlers {
    private static final String[] PREGNANT = {"xm", "shoujihm", "sfzhm", "csrq", "hjdzbm", "hjdzmc", "hjxxdzmc", "xzdzbm", "xzdzmc", "xzxxdzmc"};
    private static final String[] BABY = {"mqxm", "shoujihm", "csxh", "csrq", "hjdzbm", "hjdzmc", "hjxxdzmc", "xzdzbm", "xzdzmc", "xzxxdzmc"};

    public static void register(Map<String, Handler> h) {
        h.put("WC004", (head, b, u, s) -> list(rows(s.select("regions", "sjbh", str(b.get("code"))), "dzbh", "dzbh", "dzmc", "dzmc")));
        h.put("WC001", (head, b, u, s) -> record(s, "pregnancies", PREGNANT, b, u));
        h.put("WC002", (head, b, u, s) -> record(s, "babies", BABY, b, u));
        h.put("WC005", (head, b, u, s) -> records(s, "pregnancies", AccountHandlers.need(u)));
        h.put("WC006", (head, b, u, s) -> records(s, "babies", AccountHandlers.need(u)));
        h.put("WC008", (head, b, u, s) -> {
            String key = str(b.get("keyname"));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> a : s.table("agencies"))
                if (str(a.get("jgmc")).contains(key) || str(a.get("dizhi")).contains(key)) found.add(a);
            int size = Integer.parseInt(str(b.get("rowcount"))), from = (Integer.parseInt(str(b.get("rownum"))) - 1) * size;
            return list(agencies(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))));
        });
        h.put("SY0301", (head, b, u, s) -> {
            List<Map<String, Object>> areas = new ArrayList<>();
            for (Map<String, Object> r : s.table("regions"))
                if ("1".equals(str(b.get("type"))) ? s.find("regions", "dzbh", str(r.get("sjbh"))) == null : str(r.get("sjbh")).equals(str(b.get("code"))))
                    areas.add(r);
            return list(rows(areas, "code", "dzbh", "name", "dzmc"));
        });
        h.put("SY0302", (head, b, u, s) -> list(s.select("stations", "areacode", str(b.get("code")))));
    }

    /** Stores a pregnancy or newborn record for the caller (none when anonymous); answers the agencies that serve its address. */
    static Map<String, Object> record(Store s, String table, String[] fields, Map<String, Object> b, Map<String, Object> u) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (String f : fields) row.put(f, str(b.get(f)));
        row.put("yhid", u == null ? "" : str(u.get("yhid")));
        row.put("rukusj", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
        s.add(table, row);
        return list(serving(s, str(row.get("hjdzbm"))));
    }

    static Map<String, Object> records(Store s, String table, Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : s.select(table, "yhid", str(u.get("yhid")))) {
            Map<String, Object> row = new LinkedHashMap<>(r);
            row.remove("yhid");
            row.put("list", serving(s, str(r.get("hjdzbm"))));
            out.add(row);
        }
        return list(out);
    }

    /** Agencies of the region code and of each region above it. */
    static List<Map<String, Object>> serving(Store s, String code) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r; !code.isEmpty(); code = r == null ? "" : str(r.get("sjbh"))) {
            out.addAll(agencies(s.select("agencies", "dzbh", code)));
            r = s.find("regions", "dzbh", code);
        }
        return out;
    }

    static List<Map<String, Object>> agencies(List<Map<String, Object>> rows) {
        return rows(rows, "jgmc", "jgmc", "dizhi", "dizhi", "lianxifs", "lianxifs");
    }

    /** Each row reduced to the named fields, as pairs (reply key, row key). */
    static List<Map<String, Object>> rows(List<Map<String, Object>> rows, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < keys.length; i += 2) m.put(keys[i], r.get(keys[i + 1]));
            out.add(m);
        }
        return out;
    }

    static Map<String, Object> list(List<Map<String, Object>> list) {
        Map<String, Object> r = new HashMap<>();
        r.put("list", list);
        return r;
    }
}
