package stubserver;

import static stubserver.AccountHandlers.need;
import static stubserver.Store.str;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: doctor evaluations ("evaluations" rows: ysdm, uname, evalTime, content, and
 * the booking's orderobjectid, yhid and names), each written against a visited booking of "reservations"
 * (submit F001, mine F002, all F005, delete F006).
 */
public class EvaluationHandlers {

    public static void register(Map<String, Handler> h) {
        h.put("F001", (head, b, u, s) -> {
            String yhid = str(need(u).get("yhid"));
            Map<String, Object> r = null;
            for (Map<String, Object> x : s.select("reservations", "yylsh", str(b.get("yylsh")))) if (str(x.get("yhid")).equals(yhid)) r = x;
            if (r == null) throw new Fail("11", "不存在的预约记录");
            if (!"1".equals(str(r.get("yyzt")))) throw new Fail("12", "这次预约还未就诊不允许评价");
            String order = str(r.get("orderobjectid"));
            s.table("evaluations").removeIf(e -> str(e.get("orderobjectid")).equals(order));
            Map<String, Object> e = new LinkedHashMap<>();
            String name = str(u.get("xm"));
            String[][] fields = {{"ysdm", str(r.get("doctorcode"))}, {"uname", name.isEmpty() ? "" : name.charAt(0) + "*"},
                    {"evalTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())}, {"content", str(b.get("content"))},
                    {"orderobjectid", order}, {"yhid", yhid}, {"realname", name}, {"anonymous", str(b.get("anonymous"))},
                    {"doctorname", str(r.get("doctorname"))}, {"departmentname", str(r.get("departmentname"))},
                    {"hospitalid", str(r.get("hospitalid"))}, {"hospitalname", str(r.get("hospitalname"))}};
            for (String[] f : fields) e.put(f[0], f[1]);
            s.add("evaluations", e);
            r.put("commentstate", "1");
            r.put("commentmodif", "0");
            return null;
        });
        h.put("F002", (head, b, u, s) -> {
            String code = str(b.get("hospitalcode"));
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> e : s.select("evaluations", "yhid", str(need(u).get("yhid")))) {
                Map<String, Object> hosp = s.find("hospitals", "hospitalid", str(e.get("hospitalid")));
                String jgdm = hosp == null ? "" : str(hosp.get("jgdm"));
                if (!code.isEmpty() && !code.equals(jgdm)) continue;
                Map<String, Object> o = new LinkedHashMap<>();
                String[][] fields = {{"orderobjectid", "orderobjectid"}, {"doctorcode", "ysdm"}, {"hospitalname", "hospitalname"},
                        {"departmentname", "departmentname"}, {"doctorname", "doctorname"}, {"commenttime", "evalTime"},
                        {"anonymous", "anonymous"}, {"usercode", "yhid"}, {"realname", "realname"}, {"commentcontent", "content"}};
                for (String[] f : fields) o.put(f[0], e.get(f[1]));
                o.put("hospitalcode", jgdm);
                list.add(o);
            }
            return list(list);
        });
        h.put("F005", (head, b, u, s) -> {
            List<Map<String, Object>> rows = s.table("evaluations"), list = new ArrayList<>();
            int size = Integer.parseInt(str(b.get("pagerow"))), page = Integer.parseInt(str(b.get("pageno")));
            for (Map<String, Object> e : rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))) {
                Map<String, Object> o = new LinkedHashMap<>();
                String[][] fields = {{"content", "content"}, {"uname", "uname"}, {"dname", "doctorname"}, {"dcode", "ysdm"},
                        {"evalTime", "evalTime"}, {"yymc", "hospitalname"}, {"yyid", "hospitalid"}, {"bzksmc", "departmentname"}};
                for (String[] f : fields) o.put(f[0], e.get(f[1]));
                list.add(o);
            }
            return list(list);
        });
        h.put("F006", (head, b, u, s) -> {
            String yhid = str(need(u).get("yhid"));
            Map<String, Object> e = s.find("evaluations", "orderobjectid", str(b.get("orderobjectid")));
            if (e == null) throw new Fail("11", "不存在的评价信息");
            if (!yhid.equals(str(e.get("yhid")))) throw new Fail("12", "这个预约不是当前用户的预约记录");
            s.table("evaluations").remove(e);
            for (Map<String, Object> r : s.select("reservations", "orderobjectid", str(e.get("orderobjectid")))) {
                r.put("commentstate", "0");
                r.put("commentmodif", "1");
            }
            return null;
        });
    }

    static Map<String, Object> list(List<Map<String, Object>> list) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("list", list);
        return r;
    }
}
