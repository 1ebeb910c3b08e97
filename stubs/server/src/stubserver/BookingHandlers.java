package stubserver;

import static stubserver.AccountHandlers.need;
import static stubserver.Store.str;

import java.text.SimpleDateFormat;
import java.util.*;

/**
 * Stand-in for the app's backend: booking (departments B003/B004, doctors B006/B007, schedules
 * B008, time slots B009, book C001, my bookings C002, cancel C005) and a doctor's comments F003.
 * Schedule rows hold a day offset from today; a booking takes a free slot, a cancel frees it.
 */
public class BookingHandlers {

    public static void register(Map<String, Handler> h) {
        h.put("B003", (head, b, u, s) -> departments(s, null, str(b.get("deptid"))));
        h.put("B004", (head, b, u, s) -> departments(s, str(b.get("hospitalid")), str(b.get("deptid"))));
        h.put("B006", (head, b, u, s) -> {
            boolean v2 = b.containsKey("pageindex");
            Map<String, Object> hosp = v2 ? s.find("hospitals", "hospitalobjectid", str(b.get("hospatilobjectid"))) : null;
            String hid = v2 ? (hosp == null ? "?" : str(hosp.get("hospitalid"))) : str(b.get("hospitalid"));
            String dept = str(b.get(v2 ? "departmentid" : "bzksdm")), pym = str(b.get("pym")).toLowerCase();
            int size = Integer.parseInt(str(b.get(v2 ? "pagesize" : "xssl"))), page = Integer.parseInt(str(b.get(v2 ? "pageindex" : "dqym")));
            List<Map<String, Object>> found = new ArrayList<>();
            for (Map<String, Object> d : s.table("doctors"))
                if ((hid.isEmpty() || hid.equals(str(d.get("hospitalid")))) && (dept.isEmpty() || dept.equals(str(d.get("bzksdm"))))
                        && (str(d.get("ysmc")).contains(pym) || str(d.get("pym")).startsWith(pym))) found.add(d);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> d : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) {
                Map<String, Object> r = doctor(s, d);
                r.put(v2 ? "hospitalcode" : "hospitalid", str(d.get("hospitalid")));
                list.add(r);
            }
            return list(list);
        });
        h.put("B007", (head, b, u, s) -> doctor(s, doctorOf(s, b)));
        h.put("B008", (head, b, u, s) -> {
            Map<String, Object> d = doctorOf(s, b);
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> p : s.select("schedules", "ysdm", str(d.get("ysdm")))) {
                Map<String, Object> r = new LinkedHashMap<>();
                Calendar c = Calendar.getInstance();
                c.add(Calendar.DAY_OF_MONTH, Integer.parseInt(str(p.get("day"))));
                r.put("jzrq", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
                r.put("kyrs", String.valueOf(free(s, str(p.get("pbid"))).size()));
                for (String k : new String[] {"pbid", "bcmc", "bcbm", "jlzt", "ynbm", "ynlsh"}) r.put(k, str(p.get(k)));
                r.put("ysdm", str(d.get("ysdm")));
                r.put("ysxm", str(d.get("ysmc")));
                r.put("ghksdm", str(d.get("bzksdm")));
                r.put("ghksmc", str(d.get("bzksmc")));
                list.add(r);
            }
            return list(list);
        });
        h.put("B009", (head, b, u, s) -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> t : free(s, str(b.get("pbid")))) list.add(pick(t, "yysj", "fzxh"));
            return list(list);
        });
        h.put("C001", (head, b, u, s) -> {
            need(u);
            Map<String, Object> p = s.find("schedules", "pbid", str(b.get("pbid"))), slot = null;
            for (Map<String, Object> t : free(s, str(b.get("pbid")))) if (str(t.get("fzxh")).equals(str(b.get("fzxh")))) slot = t;
            if (p == null || "-1".equals(str(p.get("jlzt")))) throw new Fail("11", "该医生已停诊");
            if (slot == null) throw new Fail("12", "该号源已被预约");
            Map<String, Object> d = s.find("doctors", "ysdm", str(p.get("ysdm"))), hosp = s.find("hospitals", "hospitalid", str(d.get("hospitalid")));
            String id = s.newId();
            Map<String, Object> r = new LinkedHashMap<>();
            String[][] fields = {{"yylsh", id}, {"orderobjectid", "o" + id}, {"yhid", str(u.get("yhid"))}, {"brxm", str(b.get("brxm"))},
                    {"sfzhm", str(b.get("sfzhm"))}, {"hospitalid", str(d.get("hospitalid"))}, {"hospitalname", str(hosp.get("hospitalname"))},
                    {"departmentname", str(d.get("bzksmc"))}, {"doctorcode", str(d.get("ysdm"))}, {"doctorname", str(d.get("ysmc"))},
                    {"yysj", str(b.get("yysj"))}, {"fzxh", str(slot.get("fzxh"))}, {"pbid", str(p.get("pbid"))}, {"yyzt", "0"},
                    {"qxsj", ""}, {"commentstate", "0"}, {"commentmodif", "0"}};
            for (String[] f : fields) r.put(f[0], f[1]);
            s.add("reservations", r);
            slot.put("yylsh", id);
            return null;
        });
        h.put("C002", (head, b, u, s) -> {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> r : s.select("reservations", "yhid", str(need(u).get("yhid")))) {
                Map<String, Object> o = pick(r, "brxm", "hospitalid", "hospitalname", "fzxh", "yylsh", "orderobjectid", "doctorcode", "doctorname",
                        "qxsj", "yysj", "departmentname", "yyzt", "commentstate", "commentmodif");
                o.put("passed", str(r.get("yysj")).compareTo(now) < 0 ? "1" : "0");
                list.add(o);
            }
            return list(list);
        });
        h.put("C005", (head, b, u, s) -> {
            Map<String, Object> r = null;
            String yhid = str(need(u).get("yhid"));
            for (Map<String, Object> x : s.select("reservations", "yylsh", str(b.get("yylsh")))) if (str(x.get("yhid")).equals(yhid)) r = x;
            if (r == null || !"0".equals(str(r.get("yyzt")))) throw new Fail("11", "不存在的预约记录");
            r.put("yyzt", "-1");
            r.put("qxsj", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            for (Map<String, Object> t : s.select("slots", "yylsh", str(r.get("yylsh")))) t.put("yylsh", "");
            return null;
        });
        h.put("F003", (head, b, u, s) -> {
            List<Map<String, Object>> rows = s.select("evaluations", "ysdm", str(b.get("ysdm"))), list = new ArrayList<>();
            int size = Integer.parseInt(str(b.get("size"))), page = Integer.parseInt(str(b.get("start")));
            for (Map<String, Object> e : rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size)))
                list.add(pick(e, "uname", "evalTime", "content"));
            return list(list);
        });
    }

    /** Top-level departments (parent ""), or the children of deptid; of one hospital or, area-wide, once per code. */
    static Map<String, Object> departments(Store s, String hospitalid, String deptid) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        for (Map<String, Object> d : s.select("departments", "sjksdm", deptid))
            if (hospitalid == null || hospitalid.equals(str(d.get("hospitalid")))) out.putIfAbsent(str(d.get("bzksdm")), pick(d, "bzksdm", "bzksmc"));
        return list(new ArrayList<>(out.values()));
    }

    static Map<String, Object> doctorOf(Store s, Map<String, Object> b) throws Fail {
        if (s.find("hospitals", "hospitalid", str(b.get("hospitalid"))) == null) throw new Fail("11", "不存在的医院");
        for (Map<String, Object> d : s.select("doctors", "ysdm", str(b.get("ysdm"))))
            if (str(d.get("hospitalid")).equals(str(b.get("hospitalid")))) return d;
        throw new Fail("12", "不存在的医生代码");
    }

    static Map<String, Object> doctor(Store s, Map<String, Object> d) {
        Map<String, Object> r = pick(d, "ysdm", "ysmc", "yszc", "scjb", "yszp", "bzksmc");
        r.put("hospitalname", str(s.find("hospitals", "hospitalid", str(d.get("hospitalid"))).get("hospitalname")));
        return r;
    }

    /** The untaken slots of a schedule entry. */
    static List<Map<String, Object>> free(Store s, String pbid) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : s.select("slots", "pbid", pbid)) if (str(t.get("yylsh")).isEmpty()) out.add(t);
        return out;
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String k : keys) r.put(k, str(row.get(k)));
        return r;
    }

    static Map<String, Object> list(List<Map<String, Object>> list) {
        Map<String, Object> r = new HashMap<>();
        r.put("list", list);
        return r;
    }
}
