package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: my hospital (hospital list, groups, details, the chosen hospital,
 * bound cards, drug and service prices, drugs to collect, the outpatient queue and free beds).
 */
public class HospitalHandlers {

    public static void register(Map<String, Handler> h) {
        h.put("B001", (head, b, u, s) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> hosp : s.table("hospitals")) {
                Map<String, Object> r = row(hosp, "hospitalid", "hospitalobjectid", "jgdm", "hospitalname", "logo", "yydz", "yydh");
                r.put("shortname", hosp.get("yyjc"));
                r.put("orgno", hosp.get("jgdm"));
                list.add(r);
            }
            return list(list);
        });
        h.put("B005", (head, b, u, s) -> {
            String code = str(b.get("code"));
            Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
            for (Map<String, Object> hosp : s.table("hospitals")) {
                if (!str(hosp.get("hospitalname")).contains(code)) continue;
                Map<String, Object> r = row(hosp, "hospitalid", "hospitalobjectid", "jgdm", "yyjc", "yydh", "yydz", "logo");
                r.put("jgmc", hosp.get("hospitalname"));
                Map<String, Object> g = groups.computeIfAbsent(str(hosp.get("area")), n -> {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("name", n);
                    m.put("list", new ArrayList<>());
                    return m;
                });
                ((List<Object>) g.get("list")).add(r);
            }
            if (groups.isEmpty()) throw new Fail("11", "分类信息不存在");
            return list(new ArrayList<>(groups.values()));
        });
        h.put("B002", (head, b, u, s) -> {
            Map<String, Object> hosp = s.find("hospitals", "hospitalid", str(b.get("hospitalid")));
            if (hosp == null) throw new Fail("11", "不存在的医院");
            return row(hosp, "hospitalid", "jgdm", "yyjc", "yydj", "yydz", "yydh", "logo", "bz", "yyjs", "city", "locations");
        });
        h.put("A005", (head, b, u, s) -> {
            Map<String, Object> user = AccountHandlers.need(u);
            String id = str(b.get("hospitalobjectid"));
            if (s.find("hospitals", "hospitalobjectid", id) == null) throw new Fail("11", "不存在的医院");
            user.put("mainhospitalobjectid", id);
            return null;
        });
        h.put("I008", (head, b, u, s) -> {
            String yhid = str(AccountHandlers.need(u).get("yhid")), jgdm = str(b.get("jgdm"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> card : s.select("cards", "yhid", yhid)) if (jgdm.isEmpty() || jgdm.equals(str(card.get("jgdm")))) list.add(card);
            return list(list);
        });
        h.put("A013", (head, b, u, s) -> list(page(s, "drugs", b, "ypmc")));
        h.put("A014", (head, b, u, s) -> list(page(s, "charges", b, "fymc")));
        h.put("A020", (head, b, u, s) -> {
            AccountHandlers.need(u);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : s.select("drugpickup", "jgdm", str(b.get("jgdm"))))
                if (str(r.get("brxm")).equals(str(b.get("brxm"))) && str(r.get("lxdh")).equals(str(b.get("lxdh")))) list.add(row(r, "qyxh", "cfzt", "kfrq"));
            return list(list);
        });
        h.put("A021", (head, b, u, s) -> {
            String sfzh = str(AccountHandlers.need(u).get("sfzhm"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : s.select("queue", "jgdm", str(b.get("jgdm")))) if (sfzh.equalsIgnoreCase(str(r.get("sfzh")))) list.add(r);
            return list(list);
        });
        h.put("S11_03", (head, b, u, s) -> list(s.select("beds", "jgdm", str(b.get("jgdm")))));
    }

    /** The rows of a price table at hospital jgdm whose name or pinyin code holds pydm, page pageno of pagerow rows. */
    static List<Map<String, Object>> page(Store s, String table, Map<String, Object> b, String name) {
        String key = str(b.get("pydm")).toLowerCase();
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> r : s.select(table, "jgdm", str(b.get("jgdm"))))
            if (str(r.get(name)).contains(key) || str(r.get("pym")).toLowerCase().contains(key)) hits.add(r);
        int size = Math.max(1, Integer.parseInt(str(b.get("pagerow")).isEmpty() ? "10" : str(b.get("pagerow"))));
        int from = Math.max(0, (Integer.parseInt(str(b.get("pageno")).isEmpty() ? "1" : str(b.get("pageno"))) - 1) * size);
        return from >= hits.size() ? new ArrayList<>() : hits.subList(from, Math.min(hits.size(), from + size));
    }

    static Map<String, Object> row(Map<String, Object> from, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : keys) if (!str(from.get(k)).isEmpty()) r.put(k, from.get(k));
        return r;
    }

    static Map<String, Object> list(List<?> list) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("list", list);
        return r;
    }
}
