package stubserver;

import static stubserver.Store.str;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the app's backend: the symptom-based self-diagnosis (SM0101..SM0701) from the
 * "triage_parts" (a sub-part's code starts with its part's), "triage_symptoms", "triage_diseases"
 * and "triage_departments" records: parts, their classes and symptoms, the diseases the chosen
 * symptoms point to and their departments, and the hospitals that have a department.
 */
public class AdvancedHandlers {

    public static void register(Map<String, Handler> h) {
        h.put("SM0101", (head, b, u, s) -> {
            Map<String, Object> part = part(s, b), row = new LinkedHashMap<>();
            List<Map<String, Object>> subs = new ArrayList<>();
            for (Map<String, Object> p : parts(s, str(part.get("partcode"))))
                if (p != part) subs.add(fields(p, "partname", "partcode"));
            row.putAll(fields(part, "partname", "partcode"));
            row.put("subpart", subs);
            return list(List.of(row));
        });
        h.put("SM0201", (head, b, u, s) -> {
            part(s, b);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> p : parts(s, str(b.get("partcode")))) {
                Map<String, Object> row = fields(p, "partname", "partcode");
                row.put("classifics", p.get("classifics") == null ? new ArrayList<>() : p.get("classifics"));
                out.add(row);
            }
            return list(out);
        });
        h.put("SM0301", (head, b, u, s) -> {
            Map<String, Object> part = part(s, b);
            String cname = classific(part, b), sex = str(b.get("sex"));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> y : s.select("triage_symptoms", "partcode", str(part.get("partcode"))))
                if (str(y.get("classificcode")).equals(str(b.get("classificcode"))) && (str(y.get("sex")).isEmpty() || str(y.get("sex")).equals(sex))) {
                    Map<String, Object> row = fields(y, "symptomcode", "symptomname", "alias", "partcode", "classificcode");
                    row.put("partname", part.get("partname"));
                    row.put("classificname", cname);
                    out.add(row);
                }
            int size = Integer.parseInt(str(b.get("pagesize"))), from = (Integer.parseInt(str(b.get("pageindex"))) - 1) * size;
            return list(out.subList(Math.min(from, out.size()), Math.min(from + size, out.size())));
        });
        h.put("SM0501", (head, b, u, s) -> {
            List<Object> out = new ArrayList<>();
            for (Object code : (List<?>) symptom(s, b).get("others")) {
                Map<String, Object> y = s.find("triage_symptoms", "symptomcode", str(code));
                if (str(y.get("sex")).isEmpty() || str(y.get("sex")).equals(str(b.get("sex")))) out.add(fields(y, "symptomname", "symptomcode"));
            }
            return list(out);
        });
        h.put("SM0601", (head, b, u, s) -> {
            String main = str(symptom(s, b).get("symptomcode"));
            List<?> chosen = b.get("correlate_codes") instanceof List ? (List<?>) b.get("correlate_codes") : List.of();
            List<Map<String, Object>> hits = new ArrayList<>();
            Map<Map<String, Object>, Integer> score = new LinkedHashMap<>();
            for (Map<String, Object> d : s.table("triage_diseases")) {
                List<?> has = (List<?>) d.get("symptoms");
                if (!has.contains(main)) continue;
                int n = 0;
                for (Object c : chosen) if (has.contains(str(c))) n++;
                score.put(d, n);
                hits.add(d);
            }
            hits.sort((x, y) -> score.get(y) - score.get(x));
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> d : hits) out.add(fields(d, "name", "departments"));
            return list(out);
        });
        h.put("SM0701", (head, b, u, s) -> {
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> d : s.select("triage_departments", "departmentname", str(b.get("visitdepart")))) {
                Map<String, Object> hosp = s.find("hospitals", "hospitalobjectid", str(d.get("hospitalobjectid"))), row = fields(d, "departmentcode", "departmentname");
                row.put("hospitalobjid", d.get("hospitalobjectid"));
                row.put("hospitalname", hosp == null ? "" : hosp.get("hospitalname"));
                out.add(row);
            }
            if (out.isEmpty()) throw new Fail("11", "没有对应的可预约科室");
            return list(out);
        });
    }

    /** The part the request names. */
    static Map<String, Object> part(Store s, Map<String, Object> b) throws Fail {
        Map<String, Object> p = s.find("triage_parts", "partcode", str(b.get("partcode")));
        if (p == null) throw new Fail("11", "不存在的部位代码");
        return p;
    }

    /** The name of the request's class of the part. */
    static String classific(Map<String, Object> part, Map<String, Object> b) throws Fail {
        if (part.get("classifics") != null)
            for (Object c : (List<?>) part.get("classifics"))
                if (str(((Map<?, ?>) c).get("code")).equals(str(b.get("classificcode")))) return str(((Map<?, ?>) c).get("name"));
        throw new Fail("12", "不存在的分类代码");
    }

    /** The request's symptom, of its part and class. */
    static Map<String, Object> symptom(Store s, Map<String, Object> b) throws Fail {
        classific(part(s, b), b);
        for (Map<String, Object> y : s.select("triage_symptoms", "symptomcode", str(b.get("symptomcode"))))
            if (str(y.get("partcode")).equals(str(b.get("partcode")))) return y;
        throw new Fail("13", "不存在的症状代码");
    }

    /** The part of this code and its sub-parts, the sub-parts first. */
    static List<Map<String, Object>> parts(Store s, String code) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> p : s.table("triage_parts")) if (str(p.get("partcode")).startsWith(code)) out.add(p);
        out.sort((x, y) -> str(y.get("partcode")).length() - str(x.get("partcode")).length());
        return out;
    }

    static Map<String, Object> fields(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, row.get(k));
        return out;
    }

    static Map<String, Object> list(List<?> rows) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("list", rows);
        return out;
    }
}
