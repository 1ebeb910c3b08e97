package stubserver;

import static stubserver.Store.str;

import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the app's backend: online birth registration from the sections births and birthPhotos.
 * SY0101 creates a registration (status "0", submitted unconfirmed) and answers its key, SY0201
 * updates it (a returned one, "2", goes back to "0"), SY0601 confirms it ("9", waiting for review),
 * SY0401 lists the caller's; SY0502 stores a photo per slot (fjlx), SY0501 lists them, SY0504 gives one.
 */
public class BirthHandlers {
    private static final String[] KEYS = {"id", "status", "reason", "djbh", "signdate", "djrq", "department", "zxdh", "dwdz", "expressnum",
            "kdgs", "kddh", "shr", "EDC", "pregnancydate", "signaddress", "fwwdId", "deliveryway", "address", "phone", "consignee", "remark", "djhc"};
    private static final String[] SENT = {"signaddress", "fwwdId", "EDC", "pregnancydate", "deliveryway", "address", "phone", "consignee", "remark", "djhc", "djrq", "man", "woman"};

    public static void register(Map<String, Handler> h) {
        h.put("SY0101", (head, b, u, s) -> {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", s.newId());
            row.put("yhid", str(AccountHandlers.need(u).get("yhid")));
            row.put("status", "0");
            row.put("dwdz", b.get("address")); // on creation the address is the office's (BLDZ)
            s.add("births", save(s, row, b, b.get("child")));
            return map("id", row.get("id"));
        });
        h.put("SY0201", (head, b, u, s) -> {
            Map<String, Object> row = birth(s, b.get("id"));
            if (!str(row.get("yhid")).equals(str(AccountHandlers.need(u).get("yhid")))) throw new Fail("99", "不是本人的登记");
            save(s, row, b, b.get("childen"));
            if ("2".equals(str(row.get("status")))) row.put("status", "0");
            return map("list", new ArrayList<>());
        });
        h.put("SY0601", (head, b, u, s) -> {
            Map<String, Object> row = birth(s, b.get("basekey"));
            row.put("status", "9");
            row.put("signdate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            return map("list", new ArrayList<>());
        });
        h.put("SY0401", (head, b, u, s) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : s.select("births", "yhid", str(AccountHandlers.need(u).get("yhid")))) {
                Map<String, Object> row = new LinkedHashMap<>(r);
                row.remove("yhid");
                for (String k : KEYS) row.putIfAbsent(k, "");
                list.add(row);
            }
            return list.isEmpty() ? null : map("list", list); // no list: the app says "没有找到登记记录"
        });
        h.put("SY0502", (head, b, u, s) -> {
            String key = str(birth(s, b.get("basekey")).get("id")), fjlx = str(b.get("fjlx"));
            byte[] data = Base64.getMimeDecoder().decode(str(b.get("data")));
            if (data.length == 0) throw new Fail("99", "附件为空");
            s.table("birthPhotos").removeIf(p -> key.equals(str(p.get("basekey"))) && fjlx.equals(str(p.get("fjlx"))));
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("id", s.newId());
            p.put("basekey", key);
            p.put("fjlx", fjlx);
            p.put("data", Base64.getEncoder().encodeToString(data));
            s.add("birthPhotos", p);
            return map("list", new ArrayList<>());
        });
        h.put("SY0501", (head, b, u, s) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : s.select("birthPhotos", "basekey", str(birth(s, b.get("basekey")).get("id"))))
                list.add(map("id", p.get("id"), "fjlx", p.get("fjlx")));
            return map("list", list);
        });
        h.put("SY0504", (head, b, u, s) -> {
            Map<String, Object> p = s.find("birthPhotos", "id", str(b.get("id")));
            if (p == null || !str(p.get("basekey")).equals(str(b.get("basekey")))) throw new Fail("99", "附件不存在");
            // MIME lines (CRLF) without '=' padding: the app strips the escaped CRLFs and its JSON writer would escape '='
            return map("data", Base64.getMimeEncoder().withoutPadding().encodeToString(Base64.getDecoder().decode(str(p.get("data")))));
        });
    }

    static Map<String, Object> birth(Store s, Object id) throws Fail {
        Map<String, Object> row = s.find("births", "id", str(id));
        if (row == null || str(id).isEmpty()) throw new Fail("99", "登记记录不存在");
        return row;
    }

    /** Copies the sent fields and the child onto the registration; the chosen office names its unit and phone. */
    static Map<String, Object> save(Store s, Map<String, Object> row, Map<String, Object> b, Object child) {
        for (String k : SENT) row.put(k, b.get(k));
        row.put("child", child);
        Map<String, Object> office = s.find("stations", "id", str(b.get("fwwdId")));
        if (office != null) {
            row.put("department", office.get("bldw"));
            row.put("zxdh", office.get("zxdh"));
            row.put("dwdz", office.get("bldz"));
        }
        return row;
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
